package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

/**
 * A trace platform user: the operator of a trace record (TraceNumberRecord.wonUser), the result of
 * validating a token, and the user in a login response.
 */
@JsonIdentityInfo(generator = JSOGGenerator.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceUser extends BaseEntity {

    private String username;
    /**
     * Null when not sent.
     */
    private TraceCompany company;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public TraceCompany getCompany() {
        return company;
    }

    public void setCompany(TraceCompany company) {
        this.company = company;
    }
}
