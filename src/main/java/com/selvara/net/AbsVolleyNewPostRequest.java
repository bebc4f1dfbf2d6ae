/*
 * Supplies the HTTP clients that request subclasses use to call the backend. Each factory builds a
 * fresh client from values read at call time: the configured web URL, the tokens and package name
 * from GlobInfo, and the signature state and gzip flag from Constants, plus the caller's callback.
 * A subclass calls a factory, keeps the client in one of the package fields, and then issues its
 * request on it. The public getters return whatever was last stored, or null before any request.
 */
package com.selvara.net;

import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.android.AndroidHttpClient;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.NanogridApiHtttpClient;
import com.selvara.okhttp.nanogrid.NanogridHttpClient;
import com.selvara.okhttp.nanogrid.epic.EpicHttpClient;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

/**
 * post请求基类
 */
public class AbsVolleyNewPostRequest {
    /**
     * Assigned by subclasses when they start a request, so getNanogridHttpClient() returns null
     * until then.
     */
    NanogridHttpClient nanogridHttpClient;
    NanogridApiHtttpClient nanogridApiHtttpClient;
    AndroidHttpClient androidHttpClient;
    protected EpicHttpClient epicHttpClient;

    /**
     * Defaults to 30000 (30 * 1000), and subclasses may overwrite it. Only the HttpClientCallback
     * Nanogrid factory and the two NanogridApi factories pass it on; the Android-callback and Epic
     * factories do not.
     */
    long timeOut = 30 * 1000l;

    NanogridHttpClient getNanogridHttpClient(HttpClientCallback callback) {
        return new NanogridHttpClient(getWebUrl(),
                GlobInfo.getWebServiceToken(S2iClientManager.ThisApplication),
                GlobInfo.getPackageName(S2iClientManager.ThisApplication),
                GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, ""),
                Constants.getSHA1WithState(),
                callback,
                Constants.isGzipOpen(), timeOut);
    }

    NanogridHttpClient getNanogridHttpClient(HttpClientCallbackForAndroid callback) {
        return new NanogridHttpClient(getWebUrl(),
                GlobInfo.getWebServiceToken(S2iClientManager.ThisApplication),
                GlobInfo.getPackageName(S2iClientManager.ThisApplication),
                GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, ""),
                Constants.getSHA1WithState(),
                callback,
                Constants.isGzipOpen());
    }

    NanogridApiHtttpClient getNanogridApiHttpClient(HttpClientCallback callback) {
        return new NanogridApiHtttpClient(getWebUrl(),
                GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, ""), timeOut, callback, Constants.isGzipOpen());
    }

    /**
     * Passes selvaraApiToken as the first constructor argument, the slot where the one-argument
     * overload passes getWebUrl().
     */
    NanogridApiHtttpClient getNanogridApiHttpClient(String selvaraApiToken, HttpClientCallback callback) {
        return new NanogridApiHtttpClient(selvaraApiToken,
                GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, ""), timeOut, callback, Constants.isGzipOpen());
    }

    AndroidHttpClient getAndroidHttpClient(String publicToken, HttpClientCallback callback) {
        return new AndroidHttpClient(publicToken, GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, ""), callback);
    }

    /**
     * Takes the same inputs as the Nanogrid factory, except that the user token is read from
     * EPIC_USER_TOKEN and no timeout is passed.
     */
    protected EpicHttpClient getEpicHttpClient(HttpClientCallback callback) {
        return new EpicHttpClient(getWebUrl(),
                GlobInfo.getWebServiceToken(S2iClientManager.ThisApplication),
                GlobInfo.getPackageName(S2iClientManager.ThisApplication),
                GlobInfo.getConfigValue(GlobInfo.EPIC_USER_TOKEN, ""),
                Constants.getSHA1WithState(),
                callback,
                Constants.isGzipOpen());
    }

    protected String getWebUrl() {
        // A WEB_URL config value overrides the application's web service URL. Because Java
        // evaluates arguments first, the fallback is computed on every call, even when the
        // override exists.
        return GlobInfo.getConfigValue("WEB_URL", GlobInfo.getWebServiceUrl(S2iClientManager.ThisApplication));
    }

    public NanogridHttpClient getNanogridHttpClient() {
        return nanogridHttpClient;
    }

    public NanogridApiHtttpClient getNanogridApiHtttpClient() {
        return nanogridApiHtttpClient;
    }

    public AndroidHttpClient getAndroidHttpClient() {
        return androidHttpClient;
    }
}
