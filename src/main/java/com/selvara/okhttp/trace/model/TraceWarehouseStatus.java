/*
 * Jackson-filled row of a per-batch warehouse report; it has only getters and setters, and JSON
 * properties it does not declare are ignored.
 */
package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of GET /products/warehousestatus: how many codes of a batch went into and out of the
 * warehouse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceWarehouseStatus {

    private long batchId;
    private String batchName;
    /**
     * Both counts are primitive longs, so a missing property gives 0; the class keeps the two
     * counts independent and computes no balance between them.
     */
    private long warehouseInCount;
    private long warehouseOutCount;

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public long getWarehouseInCount() {
        return warehouseInCount;
    }

    public void setWarehouseInCount(long warehouseInCount) {
        this.warehouseInCount = warehouseInCount;
    }

    public long getWarehouseOutCount() {
        return warehouseOutCount;
    }

    public void setWarehouseOutCount(long warehouseOutCount) {
        this.warehouseOutCount = warehouseOutCount;
    }
}
