/*
 * Groups three string keys for one query, each with a getter and setter. All three start as null,
 * and no combination of them is required or checked here.
 */
package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeUpLoadHttpClientSync.codeRecord (the code segments a company holds);
 * sent as company_idcode, idcode_of_category and model_number_code.
 */
public class CodeRecordParamModel {

    private String companyIdcode;
    /**
     * Stored as given; this object does no format check on the category code.
     */
    private String idcodeOfCategory;
    private String modelNumberCode;

    public String getCompanyIdcode() {
        return companyIdcode;
    }

    public void setCompanyIdcode(String companyIdcode) {
        this.companyIdcode = companyIdcode;
    }

    public String getIdcodeOfCategory() {
        return idcodeOfCategory;
    }

    public void setIdcodeOfCategory(String idcodeOfCategory) {
        this.idcodeOfCategory = idcodeOfCategory;
    }

    public String getModelNumberCode() {
        return modelNumberCode;
    }

    public void setModelNumberCode(String modelNumberCode) {
        this.modelNumberCode = modelNumberCode;
    }
}
