/*
 * Abstract HTTP client base that stores a base URL and builds a new HttpHeader whose Authorization
 * value comes from whatever credentials the chosen constructor receives: "Token " plus a token, an
 * id and secret joined by a colon, or a colon-joined username, password and token. Constructors
 * that take a callback, debug flag or timeout pass them to BaseHttpClient, and the others use its
 * no-argument constructor. The Android constructors can also add a keystore hash header.
 * Subclasses inherit the header map and the replaceable callback.
 */
package com.selvara.okhttp.nanogrid.s2ibase;

import com.selvara.okhttp.base.BaseHttpClient;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.base.HttpHeader;

public abstract class S2iBaseHttpClient extends BaseHttpClient {

	/**
	 * Header name shared with subclasses, which use it when they rebuild the header map
	 * themselves.
	 */
	protected final String AUTHORIZATION = "Authorization";

	public S2iBaseHttpClient(String host) {
		httpHeader = new HttpHeader();
		this.baseUrl = host;
	}

	public S2iBaseHttpClient(String host, int timeOut) {
		super(timeOut);
		httpHeader = new HttpHeader();
		this.baseUrl = host;
	}

	public S2iBaseHttpClient(String host, HttpClientCallback httpCallback) {
		super(httpCallback);
		this.baseUrl = host;
		httpHeader = new HttpHeader();
	}

	public S2iBaseHttpClient(String host, String token) {
		this.baseUrl = host;
		httpHeader = new HttpHeader();
		httpHeader.put(AUTHORIZATION, "Token " + token);
	}

	public S2iBaseHttpClient(String host, String clientId, String clientSecret) {
		this.baseUrl = host;
		httpHeader = new HttpHeader();
		httpHeader.put(AUTHORIZATION, clientId + ":" + clientSecret);
	}

	public S2iBaseHttpClient(String host, String username, String password, String token) {
		this.baseUrl = host;
		httpHeader = new HttpHeader();
		httpHeader.put(AUTHORIZATION, username + ":" + password + ":" + token);
	}

	public S2iBaseHttpClient(String host, String token, HttpClientCallback httpCallback) {
		super(httpCallback);
		this.baseUrl = host;
		httpHeader = new HttpHeader();
		httpHeader.put(AUTHORIZATION, "Token " + token);

	}

	public S2iBaseHttpClient(String host, String token, long timeOut, HttpClientCallback httpCallback, boolean debug) {
		super(httpCallback, debug, timeOut);
		this.baseUrl = host;
		httpHeader = new HttpHeader();
		httpHeader.put(AUTHORIZATION, "Token " + token);
	}

	/**
	 * The parameter named password is written first, so the header reads password:token, for
	 * example "p:t", with no username part.
	 */
	public S2iBaseHttpClient(String uri, String password, String token, HttpClientCallback httpCallback) {
		super(httpCallback);
		this.baseUrl = uri;
		httpHeader = new HttpHeader();
		httpHeader.put(AUTHORIZATION, password + ":" + token);
	}

	public S2iBaseHttpClient(String host, String username, String password, String token, HttpClientCallback httpCallback) {
		super(httpCallback);
		this.baseUrl = host;
		httpHeader = new HttpHeader();

		httpHeader.put(AUTHORIZATION, username + ":" + password + ":" + token);
	}

	public S2iBaseHttpClient(String host, String username, String password, String token, String hashKey,
			HttpClientCallback httpCallback, boolean debug, long timeOut) {
		super(httpCallback, debug, timeOut);
		this.baseUrl = host;
		httpHeader = new HttpHeader();
		// The keystore hash header is added only for a non-null, non-empty hash, so passing "" or
		// null leaves it out.
		if (hashKey != null && !"".equals(hashKey)) {
			httpHeader.put("Android-Keystore-Sha1", hashKey);
		}
		// The colon form without a token is written first, and a second put for the same key
		// follows when a token is present: with "u", "p" and "t" the value becomes "u:p:t", and
		// with an empty token it stays "u:p".
		httpHeader.put(AUTHORIZATION, username + ":" + password);
		if (token != null && !"".equals(token)) {
			httpHeader.put(AUTHORIZATION, username + ":" + password + ":" + token);

		}
	}

	/**
	 * Same header logic as the constructor above, but it takes the Android callback type and
	 * passes it to the matching BaseHttpClient constructor.
	 */
	public S2iBaseHttpClient(String host, String username, String password, String token, String hashKey,
			HttpClientCallbackForAndroid httpCallback, boolean debug, long timeOut) {
		super(httpCallback, debug, timeOut);
		this.baseUrl = host;
		httpHeader = new HttpHeader();
		if (hashKey != null && !"".equals(hashKey)) {
			httpHeader.put("Android-Keystore-Sha1", hashKey);
		}

		httpHeader.put(AUTHORIZATION, username + ":" + password);
		if (token != null && !"".equals(token)) {
			httpHeader.put(AUTHORIZATION, username + ":" + password + ":" + token);
		}
	}

	/**
	 * Lets a caller swap the callback after construction, for example to reuse one client across
	 * screens.
	 */
	public void setHttpClientCallback(HttpClientCallback callback) {

		this.httpClientCallback = callback;

	}
}
