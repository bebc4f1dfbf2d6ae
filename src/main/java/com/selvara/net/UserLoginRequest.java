/*
 * Sends a login: the Login given at construction is passed to the nanogrid client, which is
 * created with the caller's callback and reports the result through it.
 */
package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Login;

/**
 * 用户登陆相关操作
 */
public class UserLoginRequest extends AbsVolleyNewPostRequest {


    private final Login login;

    public UserLoginRequest(Login login) {
        this.login = login;
    }


    /***
     * 执行用户登录请求操作
     * @param callback 请求回调
     */
    public void login(HttpClientCallback callback) {

        nanogridHttpClient = getNanogridHttpClient(callback);
        nanogridHttpClient.login(login);

    }


}
