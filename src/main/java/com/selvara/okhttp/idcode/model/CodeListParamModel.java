/*
 * Carries three string values for one request, with no validation. Each setter stores what it is
 * given, null or empty included.
 */
package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeUpLoadHttpClientSync.codeList; sent as company_idcode, category_reg_id and
 * code_list_str.
 */
public class CodeListParamModel {

    private String companyIdcode;
    private String categoryRegId;
    /**
     * The lowercase "s" in codeListstr carries into getCodeListstr/setCodeListstr, so a bean-based
     * mapper sees the property as codeListstr.
     */
    private String codeListstr;

    public String getCompanyIdcode() {
        return companyIdcode;
    }

    public void setCompanyIdcode(String companyIdcode) {
        this.companyIdcode = companyIdcode;
    }

    public String getCategoryRegId() {
        return categoryRegId;
    }

    public void setCategoryRegId(String categoryRegId) {
        this.categoryRegId = categoryRegId;
    }

    public String getCodeListstr() {
        return codeListstr;
    }

    public void setCodeListstr(String codeListstr) {
        this.codeListstr = codeListstr;
    }
}
