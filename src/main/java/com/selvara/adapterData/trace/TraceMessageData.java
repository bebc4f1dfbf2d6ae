/*
 * Gson target for one scan-count message. Both fields stay strings, so count must be parsed into a
 * number before it is compared with a scan count.
 */
package com.selvara.adapterData.trace;

/**
 * 溯源扫码次数提示：Gson 从 recordMessageJson 解析，例如 [{"count":"1","message":"..."}]。
 * count 是该提示生效的最小扫码次数。
 */
public class TraceMessageData {

    private String count;
    private String message;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
