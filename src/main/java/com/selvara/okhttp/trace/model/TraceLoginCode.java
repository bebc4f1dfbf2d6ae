package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of GET /login/code: the code that a following TraceLogin sends back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceLoginCode {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
