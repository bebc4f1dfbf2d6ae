/*
 * Plain holder for a third-party user profile, filled through setters and read through getters. No
 * field is checked, so each string stays null until set and sex stays 0.
 */
package com.selvara.bean.login;

/**
 * 第三方（微信）登录得到的用户信息，交给 S2iLoginActivity 走 type 2 登录。
 */
public class UserBean {

    /** 第三方账号 id（微信 openid） */
    private String id;
    private String nickname;
    /** 1 男，0 其他 */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headImageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * Stored unchanged, so a caller must map any other source code to 1 or 0 to keep the two
     * values the field allows.
     */
    public void setSex(int sex) {
        this.sex = sex;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }
}
