/*
 * Holds the values for one prefix-based code request: three strings that name the company,
 * category and prefix, a numeric start/end range, and a generation type. The setters do no range
 * checking. The class can be extended, and FixedLengthParamModel adds a length to it.
 */
package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeUpLoadHttpClientSync.codePrefix; sent as company_idcode, category_reg_id,
 * prefix_str, start_num, end_num and generate_type.
 */
public class CodePrefixParamModel {

    private String companyIdcode;
    private String categoryRegId;
    /**
     * The prefix is kept exactly as given; no trimming or length check is done here.
     */
    private String prefixStr;
    /**
     * startNum and endNum are primitive longs, so an unset bound reads as 0, never null. A caller
     * cannot tell "not set" from zero, and nothing here checks that startNum is no greater than
     * endNum.
     */
    private long startNum;
    private long endNum;
    private String generateType;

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

    public String getPrefixStr() {
        return prefixStr;
    }

    public void setPrefixStr(String prefixStr) {
        this.prefixStr = prefixStr;
    }

    public long getStartNum() {
        return startNum;
    }

    public void setStartNum(long startNum) {
        this.startNum = startNum;
    }

    public long getEndNum() {
        return endNum;
    }

    public void setEndNum(long endNum) {
        this.endNum = endNum;
    }

    public String getGenerateType() {
        return generateType;
    }

    public void setGenerateType(String generateType) {
        this.generateType = generateType;
    }
}
