/*
 * Records a blockchain entry as a Jackson-bound, Java-serializable bean: a data hash with its data
 * text, a creation time and a transaction hash. Unknown JSON properties are skipped, and no field
 * is checked or filled in here.
 */
package com.selvara.okhttp.nanogrid.model.decodeldBlockchain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The blockchain entry of a decode or a product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LDBlockchain implements Serializable {

    /**
     * Fixed so saved instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String dataHash;
    private String dataInfo;
    /**
     * java.sql.Timestamp, which Jackson reads from epoch milliseconds; it stays null when absent.
     */
    private Timestamp createTime;
    /**
     * Plain text, kept exactly as sent; an entry that has not yet been written to the chain can
     * leave it null.
     */
    private String txHash;

    public String getDataHash() {
        return dataHash;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getTxHash() {
        return txHash;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }
}
