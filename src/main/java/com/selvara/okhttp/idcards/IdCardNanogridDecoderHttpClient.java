/*
 * Sends id-card decoding requests: nanogrid decoding at a fixed path, and datagrid decoders with a
 * card id appended to the path. The constructors mirror those of IdCardDatagridDecoderHttpClient
 * and forward to IdCardBaseHttpClient. Both request methods print and swallow any exception from
 * post, so results reach the caller only through the configured callback.
 */
package com.selvara.okhttp.idcards;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.idcards.base.IdCardBaseHttpClient;
import com.selvara.okhttp.idcards.model.IdCardDatagridDecoder;
import com.selvara.okhttp.idcards.model.IdCardNanogridDecoder;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.model.NanogridDecoder;
import com.selvara.okhttp.ticket.model.TicketNanogridDecoder;

public class IdCardNanogridDecoderHttpClient extends IdCardBaseHttpClient {
    /**
     * This datagrid path differs from the one IdCardDatagridDecoderHttpClient uses
     * (/idcards/datagriddecoders), so the two classes reach different endpoints.
     */
    private static final String IDCARD_DATAGRIDDECODERS = "/idcards/idcardsdatagriddecoders";
    private static final String IDCARD_NANOGRIDDECODERS = "/idcards/idcardnanogriddecoders";

    public IdCardNanogridDecoderHttpClient(String url, String token,  String appId) {
        super(url, token,appId);
    }

    public IdCardNanogridDecoderHttpClient(String url, int timeOut) {
        super(url, timeOut);
    }

    public IdCardNanogridDecoderHttpClient(String url, HttpClientCallback<TicketNanogridDecoder> callback) {
        super(url, callback);
    }

    public IdCardNanogridDecoderHttpClient(String url, String token, HttpClientCallback<TicketNanogridDecoder> callback) {
        super(url, token, callback);
    }

    /**
     * The timeout is fixed at 30000L for this Android-callback constructor.
     */
    public IdCardNanogridDecoderHttpClient(String url, String token, String appId, String appKey, String version, HttpClientCallbackForAndroid callbackForAndroid, boolean autoTimeout) {
        super(url, token, appId, appKey, version, callbackForAndroid, autoTimeout, 30000L);
    }

    public void decode(NanogridDecoder msg) {
        try {
            // A NanogridDecoder goes out, and the reply is read as IdCardNanogridDecoder.
            post(IDCARD_NANOGRIDDECODERS, msg, IdCardNanogridDecoder.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void datagridDecoders(long idcard6877Id, DatagridDecoder msg) {
        try {
            // String concatenation writes the long in decimal, so id 7 gives
            // /idcards/idcardsdatagriddecoders/7.
            post(IDCARD_DATAGRIDDECODERS+"/"+idcard6877Id, msg, IdCardDatagridDecoder.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
