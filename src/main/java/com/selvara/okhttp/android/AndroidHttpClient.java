/*
 * Android HTTP client that issues three requests through its base class: a document-detail GET
 * built from company, software and user ids, a GET for an access token using client credentials,
 * and a face-match POST whose URL carries that token. Each call passes the class the response is
 * parsed into: DocumentDetail, a plain Object and FaceBack. The token constructor adds an
 * Authorization header and a 30-second timeout, while the callback-only one uses an empty base
 * path and the base class defaults.
 */
package com.selvara.okhttp.android;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.android.base.AndroidBaseHttpClient;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.okhttp.android.base.model.FaceBack;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.util.GlobInfo;

/**
 * Android 端网络请求
 */
public class AndroidHttpClient extends AndroidBaseHttpClient {

    /**
     * Milliseconds, so 30000 is 30 seconds; only the token constructor passes it.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 30000; // 默认超时时间

    //人脸对比
    private static final String FACE_VALID_PATH = "/rest/2.0/face/v3/match?access_token=";

    public AndroidHttpClient(HttpClientCallback callback) {
        super("", callback);
    }

    public AndroidHttpClient(String basePath, String token, HttpClientCallback callback) {

        super(basePath, token, MY_SOCKET_TIMEOUT_MS, callback);
    }


    /**
     * 获取相应的协议或法规文件的内容
     *
     * @param companyId  公司Id
     * @param softwareId 协议Id
     * @param userId     用户id
     */
    public void getDocumentDetail(int companyId, String softwareId, int userId) {
        try {
            // Relative path of the form companyId/softwareId/userId, e.g. 3, "abc", 7 gives
            // "3/abc/7". Any exception, including one from get, is printed and swallowed, so the
            // caller sees no error from this method.
            StringBuilder requestUrl = new StringBuilder();
            requestUrl.append(companyId);
            requestUrl.append("/");
            requestUrl.append(softwareId);
            requestUrl.append("/");
            requestUrl.append(userId);

            get(requestUrl.toString(), DocumentDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取baidu的API Access token
     * @param clientId
     * @param clientSecret
     */
    public void getBaiduFaceAuth(String clientId, String clientSecret) {
        StringBuilder requestUrl = new StringBuilder();
        // Host comes from the FACE_API_HOST config value or its default; clientId and clientSecret
        // are appended unencoded as query parameters, and the response is parsed into a plain
        // Object with no typed model.
        requestUrl.append(GlobInfo.getConfigValue("FACE_API_HOST", "https://aip.baidubce.com")).append("/oauth/2.0/token?grant_type=client_credentials&client_id=");
        requestUrl.append(clientId);
        requestUrl.append("&client_secret=");
        requestUrl.append(clientSecret);
        get(requestUrl.toString(), Object.class);
    }

    /**
     * 百度人脸对比
     * @param accessToken
     * @param body
     */
    @Override
    public void validFaceByBaidu(String accessToken, String body){
        try {
            StringBuilder requestUrl = new StringBuilder();
            // FACE_VALID_PATH ends with "access_token=", so the token must follow it directly.
            requestUrl.append(GlobInfo.getConfigValue("FACE_API_HOST", "https://aip.baidubce.com")).append(FACE_VALID_PATH);
            requestUrl.append(accessToken);
            // A JsonProcessingException from post is printed and not rethrown.
            post(requestUrl.toString(), body,FaceBack.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

    }
}
