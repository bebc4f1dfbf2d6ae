/*
 * Gson target for a WeChat user-info response. There are no setters, so fields are filled only by
 * parsing. With default settings Gson matches JSON keys to field names, so renaming a field stops
 * it from being filled.
 */
package com.selvara.bean.login;

/**
 * 微信 /sns/userinfo 接口返回的用户信息（Gson 解析，字段名与接口一致）。
 */
public class WechatUserBean {

    private String openid;
    private String nickname;
    /** 1 男，2 女，0 未知 */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
