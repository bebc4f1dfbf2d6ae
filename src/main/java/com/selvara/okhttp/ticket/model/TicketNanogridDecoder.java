package com.selvara.okhttp.ticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvara.okhttp.nanogrid.model.NanogridDecoder;

/**
 * Reply of POST /tickets/ticketnanogriddecoders: the decode of a ticket's nanogrid, with the
 * fields of the NanogridDecoder that was sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketNanogridDecoder extends NanogridDecoder {
}
