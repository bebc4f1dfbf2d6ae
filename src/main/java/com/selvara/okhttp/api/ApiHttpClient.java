/*
 * Synchronous client for a local API: each method builds a path from the constants below,
 * optionally adds the stored token, and returns the response parsed into the given class, with
 * IOException passed on to the caller. Login takes two steps: getCode fetches a code with GET
 * /login/code, then userLogin POSTs the LoginModel to /login and returns the resulting
 * LoginRecord. Only queryUserList and getUser send the stored token; every other call passes null.
 */
package com.selvara.okhttp.api;

import com.selvara.okhttp.api.base.BaseApiHttpClient;
import com.selvara.okhttp.api.dto.UserDTO;
import com.selvara.okhttp.api.model.LoginModel;
import com.selvara.okhttp.api.pojo.User;
import com.selvara.okhttp.nanogrid.model.LoginRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ApiHttpClient
 * @Description: 本地API请求
 */
public class ApiHttpClient extends BaseApiHttpClient {


    private static final String LOGIN = "/login";
    private static final String LOGIN_CODE = "/login/code";
    private static final String USERS = "/users/";
    private static final String USERS_LIST = "/users/list";
    private static final String USERS_VALIDATE = "/users/validate/";
    private static final String USERS_Token_EXPIRED = "/users/tokenexpired/";
    private static final String VERSION = "/version";


    /**
     * Null when built with the public constructor; only the package-private constructor sets it,
     * and only queryUserList and getUser read it.
     */
    private String token;

    public ApiHttpClient(String uri) {
        baseUrl = uri;
        token = null;
    }

    ApiHttpClient(String uri, String token) {
        this.baseUrl = uri;
        this.token = token;
    }


    public Object getVersion() throws IOException {

        return get(VERSION, null, HashMap.class);
    }

    /**
     * 本地接口登录
     * 1. 通过GET /login/code方法，获取验证code，用于前台显示
     * 2. 通过POST /login方法，提交deivceId、username、code、password信息，进行验证。
     * 3. 返回登录TOKEN
     *
     * @return 登录记录
     * @throws IOException
     */

    public LoginRecord getCode() throws IOException {
        return get(LOGIN_CODE, null, LoginRecord.class);
    }


    public LoginRecord userLogin(LoginModel loginModel) throws IOException {
        return postSync(LOGIN, loginModel, LoginRecord.class);
    }


    /**
     * 用户列表查询
     */
    List<UserDTO> queryUserList() throws IOException {
        List<UserDTO> users = new ArrayList<>();
        // The results are copied into a new ArrayList, so the caller gets a separate list from the
        // one query returned.
        List<UserDTO> list = query(USERS_LIST, token, UserDTO.class);
        for (UserDTO u : list) {
            users.add(u);
        }

        return users;
    }

    /**
     * 获取用户信息
     *
     * @param id
     */
    User getUser(Long id) throws IOException {
        // Example: id 42 gives "/users/42"; a null id gives "/users/null" because
        // String.valueOf(Object) returns "null".
        return get(USERS + String.valueOf(id), token, User.class);
    }

    /**
     * 验证令牌
     *
     * @param usrName
     */
    public com.selvara.okhttp.api.model.module.User validateToken(String usrName) throws IOException {
        // The name is appended as is, e.g. "u1" gives "/users/validate/u1", and no token is sent.
        StringBuilder path = new StringBuilder().append(USERS_VALIDATE).append(usrName);
        return get(path.toString(), null, com.selvara.okhttp.api.model.module.User.class);
    }

    /**
     * 修改令牌有效因子
     *
     * @param userId id
     * @param digest digest
     */
    void changeTokenExpired(String userId, String digest) throws IOException {

        // Example: userId "5" and digest "d" give "/users/tokenexpired/5/d". The result is
        // discarded, so a thrown IOException is the only failure the caller can see.
        StringBuilder path = new StringBuilder().append(USERS_Token_EXPIRED).append(userId).append("/").append(digest);
        get(path.toString(), null, null);
    }


}
