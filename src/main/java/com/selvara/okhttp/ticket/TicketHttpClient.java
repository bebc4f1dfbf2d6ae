/*
 * Ticket client that reads the ticket data list from a fixed path, asking BaseHttpClient's getList
 * to deserialize the body as a list of TicketData. The constructors only forward host, timeout,
 * token and callback to TicketBaseHttpClient.
 */
package com.selvara.okhttp.ticket;

import com.fasterxml.jackson.core.type.TypeReference;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.ticket.base.TicketBaseHttpClient;
import com.selvara.okhttp.ticket.model.TicketData;

import java.util.List;

public class TicketHttpClient extends TicketBaseHttpClient {

	@SuppressWarnings("unused")
	private static final String TICKET_IDCARD = "/tickets/idcards";
	
	private static final String TICKET_TICKETDATA = "/tickets/ticketdata";

	public TicketHttpClient(String host) {
		super(host);
	}

	public TicketHttpClient(String host, int timeOut) {
		super(host, timeOut);
	}

	public TicketHttpClient(String host, HttpClientCallback httpClientCallback) {
		super(host, httpClientCallback);
	}

	public TicketHttpClient(String host, String token, HttpClientCallback httpClientCallback) {
		super( host, token, httpClientCallback);
	}
	
	/**
	 * The anonymous TypeReference subclass keeps the full generic type List<TicketData> for
	 * Jackson at runtime. Exceptions are printed and not rethrown, so the caller cannot see a
	 * failure from this method.
	 */
	public void getTicketData() {
		try {
			super.getList(TICKET_TICKETDATA, new TypeReference<List<TicketData>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
