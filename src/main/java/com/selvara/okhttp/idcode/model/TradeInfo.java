package com.selvara.okhttp.idcode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of /sp/idcode/trades and /sp/idcode/trades/parent/id (trades).
 * Only the status fields of BaseEntity are read by the clients; the rest of the reply is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeInfo extends BaseEntity {
}
