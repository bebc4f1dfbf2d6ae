package com.selvara.okhttp.android.base;

import com.selvara.okhttp.base.BaseHttpClient;
import com.selvara.okhttp.base.HttpClientCallback;

/**
 * Android 端Http请求基类
 */
public abstract class AndroidBaseHttpClient extends BaseHttpClient {

    private final String AUTHORIZATION = "Authorization";


    public AndroidBaseHttpClient(String basePath, HttpClientCallback callback) {
        super(callback);
        // This constructor adds no Authorization header.
        baseUrl = basePath;

    }

    /**
     * 构造Android请求基类
     * @param basePath 基础地址
     * @param Token 令牌
     * @param time_out 超时时间
     * @param callback 请求回调
     */
    public AndroidBaseHttpClient(String basePath, String Token, int time_out, HttpClientCallback callback) {

        super(callback, false, time_out);
        baseUrl = basePath;
        // The header value is "Token " plus the token, e.g. "Token abc". A null token yields
        // "Token null".
        httpHeader.put(AUTHORIZATION, "Token " + Token);


    }
}
