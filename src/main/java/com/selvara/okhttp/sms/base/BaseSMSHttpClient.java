/*
 * Base for SMS clients that keeps the account name and password in protected fields for subclasses
 * to put into request URLs, and passes the base URI and callback to BaseHttpClient.
 */
package com.selvara.okhttp.sms.base;

import com.selvara.okhttp.base.BaseHttpClient;
import com.selvara.okhttp.base.HttpClientCallback;

public class BaseSMSHttpClient extends BaseHttpClient {
	
	protected String account;
	protected String password;

	public BaseSMSHttpClient(String baseUri, String account, String password, HttpClientCallback httpClientCallback) {
		super(baseUri, httpClientCallback);
		this.account = account;
		this.password = password;
	}
}
