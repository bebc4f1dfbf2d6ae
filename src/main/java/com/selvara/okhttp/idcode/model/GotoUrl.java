package com.selvara.okhttp.idcode.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON body of IDcodeCompanyInfoHttpClientSync.gotourl: the company code and its new jump address,
 * under the same names the registry's form calls use (company_idcode, gotourl).
 */
public class GotoUrl {

    @JsonProperty("company_idcode")
    private String companyIdcode;
    @JsonProperty("gotourl")
    private String gotourl;

    public String getCompanyIdcode() {
        return companyIdcode;
    }

    public void setCompanyIdcode(String companyIdcode) {
        this.companyIdcode = companyIdcode;
    }

    public String getGotourl() {
        return gotourl;
    }

    public void setGotourl(String gotourl) {
        this.gotourl = gotourl;
    }
}
