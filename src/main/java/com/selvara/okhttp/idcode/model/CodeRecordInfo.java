package com.selvara.okhttp.idcode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of /sp/idcode/upload/coderecord and /sp/idcode/upload/codeinfo (code segments).
 * Only the status fields of BaseEntity are read by the clients; the rest of the reply is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeRecordInfo extends BaseEntity {
}
