/*
 * Holds one trace code as a Jackson bean: its serial numbers, captcha, export time, logistics
 * number, key and records, through plain getters and setters. It keeps object links to its batch
 * and parent code, and also flat copies of their ids and names. No setter keeps the links and
 * copies in step, so each holds only what was last read or set. JSOG identity info lets a code
 * that refers to its parent code, or to a batch that lists codes, serialize without repeating the
 * same object.
 */
package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

import java.sql.Timestamp;
import java.util.List;

@JsonIdentityInfo(generator = JSOGGenerator.class)
public class TraceNumber extends BaseEntity {

    private String traceNumber;
    private String lotterySerialNumber;
    private String productSerialnumber;
    private String captcha;
    private Timestamp exportTime;
    private String logisticsNumber;
    private String md5Key;
    private TraceBatch batch;
    /**
     * Self-reference to another TraceNumber, so codes can form a parent chain.
     */
    private TraceNumber traceNumberParent;
    private String nanogridSerialNumber;
    private String barcodeSerialNumber;

    private List<TraceNumberRecord> traceNumberRecords;

    /**
     * These primitive longs read as 0 when no value is sent, so 0 cannot be told apart from an
     * unset id.
     */
    private long batchId;
    private String batchName;
    private long productId;
    private String productName;
    /**
     * A stored number, not computed from traceNumberRecords or any other list in this class.
     */
    private long childTraceNumberCount;
    private long traceNumberParentId;
    /**
     * Text copy of the parent's code, set on its own, apart from traceNumberParent.
     */
    private String traceNumberParentTraceNumber;


    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public Timestamp getExportTime() {
        return exportTime;
    }

    public void setExportTime(Timestamp exportTime) {
        this.exportTime = exportTime;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public void setLogisticsNumber(String logisticsNumber) {
        this.logisticsNumber = logisticsNumber;
    }

    public String getMd5Key() {
        return md5Key;
    }

    public void setMd5Key(String md5Key) {
        this.md5Key = md5Key;
    }

    public String getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(String traceNumber) {
        this.traceNumber = traceNumber;
    }

    public String getLotterySerialNumber() {
        return lotterySerialNumber;
    }

    public void setLotterySerialNumber(String lotterySerialNumber) {
        this.lotterySerialNumber = lotterySerialNumber;
    }

    public String getProductSerialnumber() {
        return productSerialnumber;
    }

    public void setProductSerialnumber(String productSerialnumber) {
        this.productSerialnumber = productSerialnumber;
    }

    public TraceBatch getBatch() {
        return batch;
    }

    public void setBatch(TraceBatch batch) {
        this.batch = batch;
    }

    public TraceNumber getTraceNumberParent() {
        return traceNumberParent;
    }

    public void setTraceNumberParent(TraceNumber traceNumberParent) {
        this.traceNumberParent = traceNumberParent;
    }

    public String getNanogridSerialNumber() {
        return nanogridSerialNumber;
    }

    public void setNanogridSerialNumber(String nanogridSerialNumber) {
        this.nanogridSerialNumber = nanogridSerialNumber;
    }

    public String getBarcodeSerialNumber() {
        return barcodeSerialNumber;
    }

    public void setBarcodeSerialNumber(String barcodeSerialNumber) {
        this.barcodeSerialNumber = barcodeSerialNumber;
    }

    /**
     * Returns the list itself, not a copy, so a caller that edits it changes this object.
     */
    public List<TraceNumberRecord> getTraceNumberRecords() {
        return traceNumberRecords;
    }

    public void setTraceNumberRecords(List<TraceNumberRecord> traceNumberRecords) {
        this.traceNumberRecords = traceNumberRecords;
    }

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

    public long getChildTraceNumberCount() {
        return childTraceNumberCount;
    }

    public void setChildTraceNumberCount(long childTraceNumberCount) {
        this.childTraceNumberCount = childTraceNumberCount;
    }

    /**
     * Reads 0 when no parent id was set.
     */
    public long getTraceNumberParentId() {
        return traceNumberParentId;
    }

    public void setTraceNumberParentId(long traceNumberParentId) {
        this.traceNumberParentId = traceNumberParentId;
    }

    public String getTraceNumberParentTraceNumber() {
        return traceNumberParentTraceNumber;
    }

    public void setTraceNumberParentTraceNumber(String traceNumberParentTraceNumber) {
        this.traceNumberParentTraceNumber = traceNumberParentTraceNumber;
    }
}
