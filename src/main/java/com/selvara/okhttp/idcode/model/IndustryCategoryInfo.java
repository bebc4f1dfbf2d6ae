package com.selvara.okhttp.idcode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of /sp/idcode/industrycategory, its product and parent-id variants.
 * Only the status fields of BaseEntity are read by the clients; the rest of the reply is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndustryCategoryInfo extends BaseEntity {
}
