/*
 * Shared base for the id-card clients, built on S2iBaseHttpClient. Most constructors just forward
 * their arguments. Two adjust inherited state after the super call: the int-timeout constructor
 * writes the timeOut field again, and the token-with-callback constructor replaces the header
 * object with one holding an Authorization entry.
 */
package com.selvara.okhttp.idcards.base;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.base.HttpHeader;
import com.selvara.okhttp.nanogrid.s2ibase.S2iBaseHttpClient;

public class IdCardBaseHttpClient extends S2iBaseHttpClient {

    public IdCardBaseHttpClient(String url) {
        super(url);
    }

    public IdCardBaseHttpClient(String url, int timeOut) {
        super(url, timeOut);
        // Assigns the inherited timeOut field again after super, so the field holds the caller's
        // value whatever the base constructor stored.
        this.timeOut = timeOut;
    }

    public IdCardBaseHttpClient(String url, HttpClientCallback callback) {
        super(url, callback);
    }

    public IdCardBaseHttpClient(String url, String token, String appId) {
        super(url, token,appId);
    }

    public IdCardBaseHttpClient(String url, String token, HttpClientCallback callback) {
        super(url, token, callback);
        // Replaces the inherited httpHeader object, so entries the base constructor put in the
        // previous object are no longer used. For example, token abc gives Authorization: Token
        // abc.
        httpHeader = new HttpHeader();
        httpHeader.put("Authorization","Token "+token);
    }
    // the timeout passed in is handed on to the super constructor
    public IdCardBaseHttpClient(String url, String token, String appId, String appKey, String version, HttpClientCallbackForAndroid callbackForAndroid, boolean autoTimeout, long timeOut) {
        super(url, token, appId, appKey, version, callbackForAndroid, autoTimeout, timeOut);
    }
}
