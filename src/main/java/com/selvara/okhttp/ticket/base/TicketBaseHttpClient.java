/*
 * Abstract base for the ticket clients that mostly forwards its constructors to S2iBaseHttpClient.
 * The token constructor rebuilds the header map after the superclass call, and the timeout
 * constructor sets the inherited timeOut field again.
 */
package com.selvara.okhttp.ticket.base;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.base.HttpHeader;
import com.selvara.okhttp.nanogrid.s2ibase.S2iBaseHttpClient;

public abstract class TicketBaseHttpClient extends S2iBaseHttpClient {

	public TicketBaseHttpClient(String host) {
		super(host);
	}

	/**
	 * Assigns timeOut again after passing it to the superclass, so the inherited field holds this
	 * value whatever that constructor does with it.
	 */
	public TicketBaseHttpClient(String host, int timeOut) {
		super(host, timeOut);
		this.timeOut = timeOut;
	}

	public TicketBaseHttpClient(String host, HttpClientCallback httpClientCallback) {
		super(host, httpClientCallback);
	}

	public TicketBaseHttpClient(String host, String clientId, String clientSecret) {
		super(host, clientId, clientSecret);

	}
	
	/**
	 * Replaces the superclass header map with a new one holding only the "Token " Authorization
	 * value. This is the same value the superclass set, but anything else put into the earlier map
	 * is lost.
	 */
	public TicketBaseHttpClient(String host,
			String token,
			HttpClientCallback httpClientCallback) {
		super(host, token, httpClientCallback);
		this.httpHeader = new HttpHeader();
        this.httpHeader.put(AUTHORIZATION,"Token "+token);
	}

	
	public TicketBaseHttpClient(String host, String username, String password, String authorization, String hashKey,
			HttpClientCallbackForAndroid httpCallback, boolean debug, long timeOut) {
		super(host, username, password, authorization, hashKey, httpCallback, debug, timeOut);
	}

	/**
	 * Same behavior as the inherited setter: it stores the callback for later requests.
	 */
	@Override
	public void setHttpClientCallback(HttpClientCallback callback) {
		this.httpClientCallback = callback;
	}

}
