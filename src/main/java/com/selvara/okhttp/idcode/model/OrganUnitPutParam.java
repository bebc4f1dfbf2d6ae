/*
 * Holds one company's profile values for an update request: names and addresses in two language
 * forms, contact data, and several numeric ids. A jump address and a logo string are also held.
 * Boxed Integer and Double fields let "not given" be null, so code that reads them must check for
 * null before unboxing or calling toString.
 */
package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeCompanyInfoHttpClientSync.modify (company profile). tradeId, unitSizeType and
 * unittypeId must be set (the client calls toString on them); registeredCapital is optional.
 */
public class OrganUnitPutParam {

    /**
     * The company code names which record the other fields update; the setters do not check
     * whether it is set.
     */
    private String companyIdcode;
    /**
     * tradeId is a boxed Integer that defaults to null. Calling toString on it without a set value
     * throws.
     */
    private Integer tradeId;
    private String organunitName;
    private String organunitNameEn;
    /**
     * The address fields come in pairs, one plain and one with an En suffix, and each is stored
     * independently.
     */
    private String organunitAddress;
    private String organunitAddressEn;
    private String email;
    private String linkman;
    private String linkmanEn;
    private String linkphone;
    private String fax;
    private String unitWorkaddress;
    private String unitWorkaddressEn;
    /**
     * unitSizeType and unittypeId are boxed Integer values, so they are null until set. Unboxing
     * or calling toString on them without a check fails.
     */
    private Integer unitSizeType;
    /**
     * registeredCapital is a boxed Double, so "not given" is null and stays distinct from 0.0.
     * Code that reads it must check for null before unboxing.
     */
    private Double registeredCapital;
    private Integer unittypeId;
    /**
     * A plain string held as given; no URL format check happens here.
     */
    private String gotourl;
    /**
     * Base64 image of the company logo; the client writes it to a file and uploads it as unit_logo.
     */
    private String unit_logo;

    public String getCompanyIdcode() {
        return companyIdcode;
    }

    public void setCompanyIdcode(String companyIdcode) {
        this.companyIdcode = companyIdcode;
    }

    public Integer getTradeId() {
        return tradeId;
    }

    public void setTradeId(Integer tradeId) {
        this.tradeId = tradeId;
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

    public String getOrganunitAddress() {
        return organunitAddress;
    }

    public void setOrganunitAddress(String organunitAddress) {
        this.organunitAddress = organunitAddress;
    }

    public String getOrganunitAddressEn() {
        return organunitAddressEn;
    }

    public void setOrganunitAddressEn(String organunitAddressEn) {
        this.organunitAddressEn = organunitAddressEn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getUnitWorkaddress() {
        return unitWorkaddress;
    }

    public void setUnitWorkaddress(String unitWorkaddress) {
        this.unitWorkaddress = unitWorkaddress;
    }

    public String getUnitWorkaddressEn() {
        return unitWorkaddressEn;
    }

    public void setUnitWorkaddressEn(String unitWorkaddressEn) {
        this.unitWorkaddressEn = unitWorkaddressEn;
    }

    public Integer getUnitSizeType() {
        return unitSizeType;
    }

    public void setUnitSizeType(Integer unitSizeType) {
        this.unitSizeType = unitSizeType;
    }

    public Double getRegisteredCapital() {
        return registeredCapital;
    }

    public void setRegisteredCapital(Double registeredCapital) {
        this.registeredCapital = registeredCapital;
    }

    public Integer getUnittypeId() {
        return unittypeId;
    }

    public void setUnittypeId(Integer unittypeId) {
        this.unittypeId = unittypeId;
    }

    public String getGotourl() {
        return gotourl;
    }

    public void setGotourl(String gotourl) {
        this.gotourl = gotourl;
    }

    /**
     * The underscore in the field name carries into getUnit_logo/setUnit_logo. A bean-based mapper
     * therefore sees the property as unit_logo, unlike the camelCase names of the other fields.
     */
    public String getUnit_logo() {
        return unit_logo;
    }

    public void setUnit_logo(String unit_logo) {
        this.unit_logo = unit_logo;
    }
}
