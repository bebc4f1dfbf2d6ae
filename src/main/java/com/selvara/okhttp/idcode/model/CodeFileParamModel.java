package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeUpLoadHttpClientSync.codeFile; sent as company_idcode, category_reg_id and
 * generate_type, with the file at path codeFile as the part code_file.
 */
public class CodeFileParamModel {

    private String companyIdcode;
    private String categoryRegId;
    private String generateType;
    /**
     * Local path of the code table file; empty or null means no file, and codeFile() returns null.
     */
    private String codeFile;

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

    public String getGenerateType() {
        return generateType;
    }

    public void setGenerateType(String generateType) {
        this.generateType = generateType;
    }

    public String getCodeFile() {
        return codeFile;
    }

    public void setCodeFile(String codeFile) {
        this.codeFile = codeFile;
    }
}
