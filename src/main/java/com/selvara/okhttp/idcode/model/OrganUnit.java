package com.selvara.okhttp.idcode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of /sp/idcode/companyinfo/base (a company's base data).
 * Only the status fields of BaseEntity are read by the clients; the rest of the reply is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrganUnit extends BaseEntity {
}
