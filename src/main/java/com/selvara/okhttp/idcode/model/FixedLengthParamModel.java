package com.selvara.okhttp.idcode.model;

/**
 * Parameters of IDcodeUpLoadHttpClientSync.fixedLength, sent as a JSON body with the keys
 * company_idcode, category_reg_id, prefix_str, start_num, end_num, length and generate_type:
 * the code-prefix parameters plus the code length.
 */
public class FixedLengthParamModel extends CodePrefixParamModel {

    private int length;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
