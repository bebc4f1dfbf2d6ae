/*
 * Posts a datagrid decoder request for one id card, with the numeric id in the URL path. The
 * constructors forward to IdCardBaseHttpClient, and the Android one fixes the timeout argument at
 * 30000. Any exception inside post is printed and swallowed, so the caller learns of results only
 * through the callback configured at construction.
 */
package com.selvara.okhttp.idcards;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.idcards.base.IdCardBaseHttpClient;
import com.selvara.okhttp.idcards.model.IdCardDatagridDecoder;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.ticket.model.TicketNanogridDecoder;

public class IdCardDatagridDecoderHttpClient extends IdCardBaseHttpClient {
    /**
     * Base path; datagridDecoders appends the card id after a slash.
     */
    private static final String IDCARD_DATAGRIDDECODERS = "/idcards/datagriddecoders";

    public IdCardDatagridDecoderHttpClient(String url, String token,  String appId) {
        super(url, token,appId);
    }

    public IdCardDatagridDecoderHttpClient(String url, int timeOut) {
        super(url, timeOut);
    }

    public IdCardDatagridDecoderHttpClient(String url, HttpClientCallback<TicketNanogridDecoder> callback) {
        super(url, callback);
    }

    public IdCardDatagridDecoderHttpClient(String url, String token, HttpClientCallback<TicketNanogridDecoder> callback) {
        super(url, token, callback);
    }

    /**
     * This constructor has no timeout parameter, so 30000L is always passed to the base.
     */
    public IdCardDatagridDecoderHttpClient(String url, String token, String appId, String appKey, String version, HttpClientCallbackForAndroid callbackForAndroid, boolean autoTimeout) {
        super(url, token, appId, appKey, version, callbackForAndroid, autoTimeout, 30000L);
    }

    public void datagridDecoders(long idcard61851Id, DatagridDecoder msg) {
        try {
            // Long.valueOf(...).toString() renders the id in decimal, so id 42 posts to
            // /idcards/datagriddecoders/42. A negative id keeps its minus sign in the path.
            post(IDCARD_DATAGRIDDECODERS+"/"+Long.valueOf(idcard61851Id).toString(), msg, IdCardDatagridDecoder.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
