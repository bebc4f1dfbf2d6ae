/*
 * A mutable bundle of account, contact and region values for one registration request. Strings are
 * stored as given, and four boxed Integer ids can be null. Reading code must treat those ids as
 * possibly null.
 */
package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeCompanyInfoHttpClientSync.reg (company registration). The client turns
 * areaId, cityId, code and provinceId into text with toString, so they must be set.
 */
public class OrganUnitParam {

    /**
     * The login name and password are plain strings; nothing here checks their length or format.
     */
    private String loginName;
    private String loginPassword;
    private String email;
    private String organunitName;
    private String organunitNameEn;
    /**
     * provinceId, cityId, areaId and code are boxed Integer values, so they start as null. Any
     * code that calls toString on them gets a NullPointerException unless the matching setter was
     * called first.
     */
    private Integer provinceId;
    private Integer cityId;
    private Integer areaId;
    /**
     * The field named code is an Integer region value, kept next to the three region ids; its
     * meaning is not fixed by this class.
     */
    private Integer code;
    private String linkman;
    private String linkmanEn;
    private String linkphone;
    /**
     * Stored only until the request is built; this object does not check its length or format.
     */
    private String smsVerifyCode;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrganunitName() {
        return organunitName;
    }

    public void setOrganunitName(String organunitName) {
        this.organunitName = organunitName;
    }

    public String getOrganunitNameEn() {
        return organunitNameEn;
    }

    public void setOrganunitNameEn(String organunitNameEn) {
        this.organunitNameEn = organunitNameEn;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getLinkmanEn() {
        return linkmanEn;
    }

    public void setLinkmanEn(String linkmanEn) {
        this.linkmanEn = linkmanEn;
    }

    public String getLinkphone() {
        return linkphone;
    }

    public void setLinkphone(String linkphone) {
        this.linkphone = linkphone;
    }

    public String getSmsVerifyCode() {
        return smsVerifyCode;
    }

    public void setSmsVerifyCode(String smsVerifyCode) {
        this.smsVerifyCode = smsVerifyCode;
    }
}
