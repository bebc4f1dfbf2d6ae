package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A nanogrid decode as the id-card and ticket decoder servers take it: the fields of the main
 * server's decode request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanogridDecoder extends NanogridDecodersRequestModel {
}
