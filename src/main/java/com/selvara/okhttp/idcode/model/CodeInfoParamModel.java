/*
 * A plain holder for two string request values, with a getter and setter for each. Nothing is
 * checked or defaulted, so an unset field stays null and reaches the caller unchanged.
 */
package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeUpLoadHttpClientSync.codeInfo; sent as company_idcode and uploadcode_id.
 */
public class CodeInfoParamModel {

    private String companyIdcode;
    private String uploadcodeId;

    public String getCompanyIdcode() {
        return companyIdcode;
    }

    public void setCompanyIdcode(String companyIdcode) {
        this.companyIdcode = companyIdcode;
    }

    public String getUploadcodeId() {
        return uploadcodeId;
    }

    public void setUploadcodeId(String uploadcodeId) {
        this.uploadcodeId = uploadcodeId;
    }
}
