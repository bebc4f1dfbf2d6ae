/*
 * A lazy singleton through a holder class: the JVM builds INSTANCE, and with it one default
 * OkHttpClient, on the first getInstance call, and class initialization keeps that thread-safe.
 */
package com.selvara.okhttp.base;

import okhttp3.OkHttpClient;

/**
 * 持有全局共享的OkHttpClient，各客户端通过newBuilder()派生，共用连接池和调度器
 */
public class OkHttpUtil {

    private final OkHttpClient okHttpClient;

    private static class OkHttpUtilHolder {
        static final OkHttpUtil INSTANCE = new OkHttpUtil();
    }

    private OkHttpUtil() {
        okHttpClient = new OkHttpClient();
    }

    public static OkHttpUtil getInstance() {
        return OkHttpUtilHolder.INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
