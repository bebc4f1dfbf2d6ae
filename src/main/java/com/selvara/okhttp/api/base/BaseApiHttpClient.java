/*
 * Base for synchronous clients of the local API: subclasses set baseUrl and then call get,
 * postSync or query, which all go through newBuilder and execute on the shared OkHttp client and
 * bind the body with a lenient Jackson mapper. Every call blocks the calling thread.
 */
package com.selvara.okhttp.api.base;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvara.okhttp.base.OkHttpUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 本地API同步请求基类。路径直接拼在baseUrl之后；带令牌时发送 Authorization: Token &lt;token&gt;。
 * 非2xx响应抛出IOException。
 */
public abstract class BaseApiHttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 网络请求根地址
     */
    protected String baseUrl;

    protected final ObjectMapper objectMapper;

    private final OkHttpClient okHttpClient;

    public BaseApiHttpClient() {
        objectMapper = new ObjectMapper();
        // With this feature off, replies may carry fields that the models don't declare.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        okHttpClient = OkHttpUtil.getInstance().getOkHttpClient();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * GET请求，rspClass为空或String时返回原始内容
     */
    @SuppressWarnings("unchecked")
    protected <T> T get(String path, String token, Class<T> rspClass) throws IOException {
        String body = execute(newBuilder(path, token).get().build());
        // Null or String.class returns the raw text unparsed, so an empty body from execute comes
        // back as "".
        if (rspClass == null || rspClass == String.class) {
            return (T) body;
        }
        return objectMapper.readValue(body, rspClass);
    }

    /**
     * POST请求，请求体为JSON
     */
    @SuppressWarnings("unchecked")
    protected <T> T postSync(String path, Object obj, Class<T> rspClass) throws IOException {
        // A String is sent as is; any other object is written as JSON by Jackson.
        String json = obj instanceof String ? (String) obj : objectMapper.writeValueAsString(obj);
        // postSync passes no token, so it never sends an Authorization header.
        String body = execute(newBuilder(path, null).post(RequestBody.create(JSON, json)).build());
        if (rspClass == null || rspClass == String.class) {
            return (T) body;
        }
        return objectMapper.readValue(body, rspClass);
    }

    /**
     * GET请求，响应为JSON数组
     */
    protected <T> List<T> query(String path, String token, Class<T> itemClass) throws IOException {
        String body = execute(newBuilder(path, token).get().build());
        // The type is built as List<itemClass> so that Jackson creates itemClass elements rather
        // than maps.
        JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, itemClass);
        return objectMapper.readValue(body, type);
    }

    private Request.Builder newBuilder(String path, String token) {
        // The path is appended as is, so baseUrl must be set before any call and must join cleanly
        // with the path.
        Request.Builder builder = new Request.Builder().url(baseUrl + path);
        if (token != null) {
            builder.header("Authorization", "Token " + token);
        }
        return builder;
    }

    private String execute(Request request) throws IOException {
        // try-with-resources closes the response on every path, including the thrown error.
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            ResponseBody responseBody = response.body();
            // A missing body reads as an empty string.
            return responseBody == null ? "" : responseBody.string();
        }
    }
}
