package com.selvara.okhttp.trace.base;

import com.selvara.okhttp.base.BaseHttpClient;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpHeader;

/**
 * Base of the trace platform client. Sets the server address and, when a token is given, the
 * header "Authorization: Token <token>".
 */
public abstract class TraceBaseHttpClient extends BaseHttpClient {

    protected static final String AUTHORIZATION = "Authorization";

    /**
     * No callback: only the synchronous calls (getSync, postSync) can be used.
     */
    public TraceBaseHttpClient(String baseUrl) {
        super();
        this.baseUrl = baseUrl;
        this.httpHeader = new HttpHeader();
    }

    /**
     * connectTimeout is the read timeout in milliseconds.
     */
    public TraceBaseHttpClient(String baseUrl, int connectTimeout) {
        super(connectTimeout);
        this.baseUrl = baseUrl;
        this.httpHeader = new HttpHeader();
    }

    public TraceBaseHttpClient(String baseUrl, HttpClientCallback callback) {
        super(baseUrl, callback);
    }

    public TraceBaseHttpClient(String baseUrl, String token, HttpClientCallback callback) {
        super(baseUrl, callback);
        this.httpHeader.put(AUTHORIZATION, "Token " + token);
    }

    /**
     * connectTimeout is the read timeout in milliseconds, 0 meaning the 30 s default. Requests are
     * not gzipped. enablePrint changes nothing: BaseHttpClient prints the request URLs anyway.
     */
    public TraceBaseHttpClient(String baseUrl, String token, int connectTimeout, boolean enablePrint, HttpClientCallback callback) {
        super(callback, false, connectTimeout);
        this.baseUrl = baseUrl;
        this.httpHeader.put(AUTHORIZATION, "Token " + token);
    }
}
