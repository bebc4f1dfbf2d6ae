/*
 * Jackson-filled row of a production report, holding plain getters and setters with no logic;
 * unknown JSON properties are ignored.
 */
package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of GET /products/userproducereport: how many trace codes the user produced for a
 * product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceUserProduceReport {

    /**
     * The id and count are primitive longs, so a property missing from the JSON reads as 0 rather
     * than null.
     */
    private long productId;
    private String productName;
    private long traceNumberCount;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getTraceNumberCount() {
        return traceNumberCount;
    }

    public void setTraceNumberCount(long traceNumberCount) {
        this.traceNumberCount = traceNumberCount;
    }
}
