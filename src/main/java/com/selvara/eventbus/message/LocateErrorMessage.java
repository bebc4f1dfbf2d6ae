package com.selvara.eventbus.message;

/**
 * Posted sticky after every AMap location callback with its error code; 0 means the fix
 * succeeded.
 */
public class LocateErrorMessage {

    private final int errorCode;

    public LocateErrorMessage(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
