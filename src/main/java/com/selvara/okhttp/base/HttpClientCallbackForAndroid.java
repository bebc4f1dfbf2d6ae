package com.selvara.okhttp.base;

/**
 * android版请求回调接口，成功时连同发起请求时传入的对象一起返回
 *
 * @param <T> 解析后的响应类型
 */
public interface HttpClientCallbackForAndroid<T> {

    /**
     * 请求成功
     *
     * @param requestTag 发起请求时传入的对象
     * @param response   解析后的响应
     */
    void onSuccess(Object requestTag, T response);

    /**
     * 请求失败
     *
     * @param statusCode   HTTP状态码，网络异常时为-1
     * @param errorMessage HTTP状态说明或异常信息
     */
    void onFailure(int statusCode, String errorMessage);
}
