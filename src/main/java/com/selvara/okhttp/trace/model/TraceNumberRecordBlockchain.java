/*
 * Jackson-bound holder of one trace record's blockchain entry: four strings set from the JSON by
 * their setters, with unknown properties skipped and JSOG identity letting one entry be sent once
 * and then referenced.
 */
package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

/**
 * The blockchain entry written for one trace record. The screens show the card only when dataHash
 * is non-empty; createTime comes from BaseEntity.
 */
@JsonIdentityInfo(generator = JSOGGenerator.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceNumberRecordBlockchain extends BaseEntity {

    /**
     * Each field stays null when the reply leaves it out; nothing here checks or trims them.
     */
    private String title;
    private String dataHash;
    private String dataInfo;
    private String txHash;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public String getTxHash() {
        return txHash;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }
}
