/*
 * Sends mail-message models as POST requests to a fixed "/mail/send" path under a caller-supplied
 * base URL, attaching an Authorization header built from the token given at construction.
 */
package com.selvara.okhttp.monitor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.base.BaseHttpClient;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpHeader;
import com.selvara.okhttp.monitor.model.MailMessageModel;

public class MailHttpClient extends BaseHttpClient{
    private static final String MAIL_SEND = "/mail/send"  ;
    private final String AUTHORIZATION="Authorization";


    public MailHttpClient(String apiUrl, String token, HttpClientCallback httpClientCallback) {
        super(httpClientCallback);
        this.baseUrl=apiUrl;
        this.httpHeader=new HttpHeader();
        // The header value is "Token " followed by the raw token, so token "abc" becomes "Token
        // abc".
        this.httpHeader.put(AUTHORIZATION,"Token "+token);
    }
    public void mailSend(MailMessageModel model){
        try {
            this.post(MAIL_SEND,model,null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
