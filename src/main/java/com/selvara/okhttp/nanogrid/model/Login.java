/*
 * Serves as both the login request body and the login reply. One instance carries the credentials
 * for whichever type is chosen, plus the token and User that the server sends back. Fields that do
 * not belong to the chosen type stay null or 0.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvara.okhttp.api.pojo.User;

/**
 * Body and reply of POST /login and /login/smslogincode. type: 0 user name and password, 1 phone and
 * SMS code, 2 WeChat. The reply carries the token and the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Login {

    /**
     * An unset type is 0, so a request built without calling setType is sent with type 0.
     */
    private int type;
    private String username;
    /**
     * The password is held as a plain String and goes into the JSON body as given, and nothing in
     * this class transforms or clears it.
     */
    private String password;
    private String mobileNumber;
    private String wechatOpenid;
    private String nickname;
    /**
     * sex is a raw int with no values defined here, and it is 0 when unset.
     */
    private int sex;
    private String country;
    private String province;
    private String city;
    /**
     * Jackson fills token and user from the reply, with User nested as its own object.
     */
    private String token;
    private User user;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getWechatOpenid() {
        return wechatOpenid;
    }

    public void setWechatOpenid(String wechatOpenid) {
        this.wechatOpenid = wechatOpenid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
