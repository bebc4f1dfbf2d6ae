package com.selvara.okhttp.idcode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of /sp/idcode/unittypes (unit types).
 * Only the status fields of BaseEntity are read by the clients; the rest of the reply is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnitTypeInfo extends BaseEntity {
}
