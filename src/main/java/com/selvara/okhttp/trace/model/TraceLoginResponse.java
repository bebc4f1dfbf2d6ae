package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the trace platform's login calls: the token for the "Authorization: Token" header and
 * the user it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceLoginResponse {

    private String token;
    private TraceUser user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TraceUser getUser() {
        return user;
    }

    public void setUser(TraceUser user) {
        this.user = user;
    }
}
