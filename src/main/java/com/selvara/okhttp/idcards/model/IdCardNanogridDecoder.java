package com.selvara.okhttp.idcards.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvara.okhttp.nanogrid.model.NanogridDecoder;

/**
 * Reply of POST /idcards/idcardnanogriddecoders: the decode of an id-card nanogrid, with the
 * fields of the NanogridDecoder that was sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdCardNanogridDecoder extends NanogridDecoder {
}
