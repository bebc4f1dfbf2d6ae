/*
 * Carries the device id, username, code and password of a local API login as a Jackson-bound bean;
 * the four fields are independent, are not checked here and stay null until set.
 */
package com.selvara.okhttp.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the local API POST /login.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginModel {

    private String deviceId;
    private String username;
    private String code;
    private String password;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
