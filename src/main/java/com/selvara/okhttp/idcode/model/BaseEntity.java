package com.selvara.okhttp.idcode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status part of every reply of the code registry (api.idcode.org.cn). A normal reply carries
 * result_code (1 = success) and result_msg; a rejected call carries ResultCode and ResultMsg
 * instead. IDcodeBaseHttpClient.handSuccess reads these public fields directly, so there are no
 * accessors (a getter such as getResultCode would add a second JSON name, "resultCode").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseEntity {

    /**
     * Null unless the registry rejected the call.
     */
    @JsonProperty("ResultCode")
    public Integer ResultCode;

    @JsonProperty("ResultMsg")
    public String ResultMsg;

    /**
     * 0 when absent, which handSuccess reports as a failure.
     */
    @JsonProperty("result_code")
    public int result_code;

    @JsonProperty("result_msg")
    public String result_msg;
}
