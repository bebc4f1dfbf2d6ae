/*
 * Both calls follow one pattern: each builds a fresh AndroidHttpClient from its callback and
 * replaces the one held in the inherited field, and the token that getUrl fetches must be passed
 * back into post by the caller.
 */
package com.selvara.net;

import com.selvara.okhttp.android.AndroidHttpClient;
import com.selvara.okhttp.base.HttpClientCallback;

/**
 * 百度人脸对比相关请求（地址为完整的百度API地址，不带Authorization头）
 */
public class ValidateFaceRequest extends AbsVolleyNewPostRequest {

    /**
     * 获取百度API的access token，成功时返回包含"access_token"的Map
     */
    public void getUrl(String clientId, String clientSecret, HttpClientCallback callback) {
        androidHttpClient = new AndroidHttpClient(callback);
        androidHttpClient.getBaiduFaceAuth(clientId, clientSecret);
    }

    /**
     * 人脸对比，成功时返回FaceBack
     *
     * @param accessToken 百度API的access token
     * @param body        对比请求内容（JSON数组）
     */
    public void post(String accessToken, String body, HttpClientCallback callback) {
        androidHttpClient = new AndroidHttpClient(callback);
        androidHttpClient.validFaceByBaidu(accessToken, body);
    }
}
