package com.selvara.callback;

/**
 * Outcome of a nanogrid decode as reported to the host: the server's result code 2 is a success,
 * 1 a suspicion and anything else a failure.
 */
public enum S2iDecodeResultType {
    ENUM_RESULT_SUCCESS, ENUM_RESULT_SUSPICION, ENUM_RESULT_FAILURE
}
