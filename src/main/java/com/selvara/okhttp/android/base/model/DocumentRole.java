/*
 * The user part nested in a DocumentDetail, holding a company name and an email; it is
 * Serializable so that the enclosing document can be serialized.
 */
package com.selvara.okhttp.android.base.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The user a contract document belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private String companyName;
    private String email;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
