/*
 * Wraps four datagrid services (text encoding, encoding, decoding and a decoder list), each sent
 * through the post method inherited from S2iBaseHttpClient. The constructors only forward url,
 * token, app id, app key, version, timeout and callback settings to the base class. A caller
 * builds the client, usually with a callback, then calls one request method per request. Because
 * these methods return nothing, any reply has to be picked up through the callback handling of the
 * base class.
 */
package com.selvara.okhttp.datagrid;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.datagrid.model.DecoderRequest;
import com.selvara.okhttp.datagrid.model.DecoderResponse;
import com.selvara.okhttp.datagrid.model.EncoderRequest;
import com.selvara.okhttp.datagrid.model.EncoderResponse;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.s2ibase.S2iBaseHttpClient;

/**
 * Client for the datagrid endpoints. Each request method posts to one fixed path and returns
 * nothing. A JsonProcessingException from post is reported through the callback's onFailure
 * with code -1.
 */
public class DatagridHttpClient extends S2iBaseHttpClient {
    /**
     * These paths are passed to post, one per service. The decoder-list path sits under /svc
     * rather than /datagrid.
     */
    private static final String RESTFULAPI_PATH_DATAGRID_DECODER = "/datagrid/decoder";
    private static final String RESTFULAPI_PATH_DATAGRID_ENCODER = "/datagrid/encoder";
    private static final String RESTFULAPI_PATH_DATAGRID_TEXTENCODING = "/datagrid/textencoding";
    private static final String RESTFULAPI_PATH_DATAGRIDDECODERS="/svc/datagriddecoders";

    public DatagridHttpClient(String url) {
        super(url);
    }

    public DatagridHttpClient(String url, HttpClientCallback callback) {
        super(url, callback);
    }

    public DatagridHttpClient(String url, String token, HttpClientCallback callback) {
        super(url, token, callback);
    }

    public DatagridHttpClient(String url, String token) {
        super(url, token);
    }

    public DatagridHttpClient(String url, String token, String appId) {
        super(url, token, appId);
    }

    public DatagridHttpClient(String url, String token, String appId, String appKey) {
        super(url, token, appId, appKey);
    }

    /**
     * The timeout and the autoTimeout flag pass through unchanged. Here timeOut comes before the
     * callback, while the eight-argument constructors below take autoTimeout and then timeOut
     * last.
     */
    public DatagridHttpClient(String url, String token, long timeOut, HttpClientCallback callback, boolean autoTimeout) {
        super(url, token, timeOut, callback, autoTimeout);
    }

    public DatagridHttpClient(String url, String token, String appId, HttpClientCallback callback) {
        super(url, token, appId, callback);
    }

    public DatagridHttpClient(String url, String token, String appId, String appKey, HttpClientCallback callback) {
        super(url, token, appId, appKey, callback);
    }

    public DatagridHttpClient(String url, String token, String appId, String appKey, String version, HttpClientCallback callback, boolean autoTimeout, long timeOut) {
        super(url, token, appId, appKey, version, callback, autoTimeout, timeOut);
    }

    /**
     * Variant of the constructor above that takes the Android callback type. Its arguments reach
     * the base in the same order.
     */
    public DatagridHttpClient(String url, String token, String appId, String appKey, String version, HttpClientCallbackForAndroid callbackForAndroid, boolean autoTimeout, long timeOut) {
        super(url, token, appId, appKey, version, callbackForAndroid, autoTimeout, timeOut);
    }

    /**
     * Sends an EncoderRequest to the text-encoding path and names DecoderResponse as the reply
     * type, the same type decoder uses.
     */
    public void textEncoding(EncoderRequest msg){
        try {
            post(RESTFULAPI_PATH_DATAGRID_TEXTENCODING,msg, DecoderResponse.class);
        } catch (JsonProcessingException e) {
            // Only the checked JsonProcessingException is caught here. Any unchecked exception
            // from post propagates to the caller.
            httpClientCallback.onFailure(-1, e.getMessage());
        }
    }

    public void encoder(EncoderRequest msg){
        try {
            // The reply type here is EncoderResponse, unlike textEncoding.
            post(RESTFULAPI_PATH_DATAGRID_ENCODER,msg, EncoderResponse.class);
        } catch (JsonProcessingException e) {
            httpClientCallback.onFailure(-1, e.getMessage());
        }
    }

    public void decoder(DecoderRequest msg) {
        try {
            post(RESTFULAPI_PATH_DATAGRID_DECODER,msg, DecoderResponse.class);
        } catch (JsonProcessingException e) {
            httpClientCallback.onFailure(-1, e.getMessage());
        }
    }

    /**
     * DatagridDecoder serves as both the request body and the expected reply type.
     */
    public void datagridDecoders(DatagridDecoder msg) {
        try {
            post(RESTFULAPI_PATH_DATAGRIDDECODERS, msg, DatagridDecoder.class);
        } catch (JsonProcessingException e) {
            httpClientCallback.onFailure(-1, e.getMessage());
        }
    }
}
