/*
 * SMS sender that checks each comma-separated phone number, fills a fixed query template with the
 * URL-encoded account, password and message, and sends it as a GET through BaseHttpClient, with
 * the account fields coming from BaseSMSHttpClient.
 */
package com.selvara.okhttp.sms;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.sms.base.BaseSMSHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSHttpClient extends BaseSMSHttpClient {
	/**
	 * Matches exactly 11 digits starting with 1: "13800000000" passes, while "+8613800000000" and
	 * "1380000000" fail.
	 */
	private static Pattern PHONENUMBER_PATTERN = Pattern.compile("^1\\d{10}$");

	private static final String SEND_SMS = "/sms.aspx?action=send&userid=YOUR_USER_ID&account={0}&password={1}&mobile={2}&content={3}&sendTime=&extno=";

	public SMSHttpClient(String baseUri, String account, String password, HttpClientCallback httpClientCallback) {
		super(baseUri, account, password, httpClientCallback);
	}

	/**
	 * Returns false before anything is sent if any number fails the pattern. Returns true once the
	 * GET has been issued, whatever the server replies.
	 */
	public boolean send(String phones, String content) throws UnsupportedEncodingException {
		String[] mobileNos = phones.split(",");
		for (int i = 0; i < mobileNos.length; i++) {
			if (!isMobileNo(mobileNos[i])) {
				return false;
			}
		}
		// Placeholders are replaced as plain text. The phone list goes in unencoded, and the
		// content gets a fixed bracketed prefix before UTF-8 URL encoding.
		String request = SEND_SMS.replace("{0}", URLEncoder.encode(account, "UTF-8"))
				.replace("{1}", URLEncoder.encode(password, "UTF-8")).replace("{2}", phones)
				.replace("{3}", URLEncoder.encode("【示例公司】"+content, "UTF-8"));
		get(request, null);

		return true;
	}

	private static boolean isMobileNo(String phone) {
		Matcher matcher = PHONENUMBER_PATTERN.matcher(phone);
		return matcher.matches();
	}
}
