package com.selvara.callback;

import java.io.Serializable;

/**
 * Outcome of the SDK's client init as handed to S2iClientInitInterface: result 1 on success, 0 on
 * failure, with the HTTP status code and message of a failed request.
 */
public class S2iClientInitBase implements Serializable {

    private int result;
    private int code;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
