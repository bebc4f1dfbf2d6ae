/*
 * A mutable holder for four string values of one code-generation request. Each is stored as given,
 * with null and empty strings allowed.
 */
package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeUpLoadHttpClientSync.uploadCode / uploadCodeSync; sent as company_idcode,
 * uploadcode_id, password and code_type (uploadCodeSync leaves out an empty password).
 */
public class UploadCodeParamModel {

    private String companyIdcode;
    /**
     * The upload id is kept as a string even if it looks numeric, so leading zeros survive.
     */
    private String uploadcodeId;
    /**
     * No check happens here: null, empty and non-empty values are all stored as given. Whether an
     * empty value is sent is decided by the code that builds the request.
     */
    private String password;
    /**
     * Stored as a free string; this class does not restrict it to a fixed set of values.
     */
    private String codeType;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }
}
