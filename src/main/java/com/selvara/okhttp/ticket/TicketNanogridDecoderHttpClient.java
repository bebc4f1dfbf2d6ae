/*
 * Client that posts a NanogridDecoder to a fixed decoder path and asks for the reply as
 * TicketNanogridDecoder. Its constructors forward credentials, callbacks and timeouts to
 * TicketBaseHttpClient, which builds the Authorization header.
 */
package com.selvara.okhttp.ticket;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.NanogridDecoder;
import com.selvara.okhttp.ticket.base.TicketBaseHttpClient;
import com.selvara.okhttp.ticket.model.TicketNanogridDecoder;

public class TicketNanogridDecoderHttpClient extends TicketBaseHttpClient {

	private static final String TICKET_NANOGRIDDECODERS = "/tickets/ticketnanogriddecoders";

	public TicketNanogridDecoderHttpClient(String host, int timeOut) {
		super(host, timeOut);
	}

	public TicketNanogridDecoderHttpClient(String host, String token,
			HttpClientCallback<TicketNanogridDecoder> httpClientCallback) {
		super(host, token, httpClientCallback);
	}

	public TicketNanogridDecoderHttpClient(String host,
			HttpClientCallback<TicketNanogridDecoder> httpClientCallback) {
		super(host, httpClientCallback);
	}

	public TicketNanogridDecoderHttpClient(String host, String clientId, String clientSecret) {
		super(host, clientId, clientSecret);
	}
	
	/**
	 * Always passes a 30000L timeout, which is not configurable through this constructor, together
	 * with the Android callback and the keystore hash.
	 */
	public TicketNanogridDecoderHttpClient(String host, String username, String password, String token, String hashKey,
			HttpClientCallbackForAndroid httpCallback, boolean debug) {
		super(host, username, password, token, hashKey, httpCallback, debug, 30000L);
		
	}

	/**
	 * Posts the decoder as the request body, with TicketNanogridDecoder.class as the response
	 * type. Exceptions are printed and swallowed, so the method returns normally even when the
	 * post fails.
	 */
	public void decode(NanogridDecoder nanogridDecoder) {
		try {
			super.post(TICKET_NANOGRIDDECODERS, nanogridDecoder, TicketNanogridDecoder.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
}
