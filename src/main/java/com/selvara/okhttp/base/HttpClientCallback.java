package com.selvara.okhttp.base;

/**
 * 网络请求回调接口
 *
 * @param <T> 解析后的响应类型
 */
public interface HttpClientCallback<T> {

    /**
     * 请求成功
     *
     * @param response 解析后的响应（响应类型为空或String时为原始内容）
     */
    void onSuccess(T response);

    /**
     * 请求失败
     *
     * @param statusCode   HTTP状态码，网络异常时为-1
     * @param errorMessage HTTP状态说明或异常信息
     */
    void onFailure(int statusCode, String errorMessage);
}
