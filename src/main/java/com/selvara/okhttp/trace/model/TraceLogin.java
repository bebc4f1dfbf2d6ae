package com.selvara.okhttp.trace.model;

/**
 * Body of POST /login and POST /login/smslogincode on the trace platform: user name and password
 * with the code from GET /login/code, or a mobile number when asking for an SMS code.
 */
public class TraceLogin {

    private String username;
    private String password;
    private String code;
    private String mobileNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
