/*
 * Holds one batch as a Jackson bean of private fields with plain getters and setters, and no
 * checks or derived values. It is read from and written to the client batches path by
 * TraceHttpClient. JSOGGenerator identity info lets a batch that holds its product and trace
 * numbers serialize even though TraceProduct lists batches and TraceNumber points back to its
 * batch. An object that repeats in one graph is written once, and later uses refer back to it.
 */
package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

import java.util.List;

@JsonIdentityInfo(generator = JSOGGenerator.class)
public class TraceBatch extends BaseEntity {

    /**
     * Boxed Integer, so a missing value stays null, unlike the primitive boolean and long fields
     * below, which default to false and 0.
     */
    private Integer traceNumberType;
    private Integer traceNumberSize;
    private String name;
    private String information;//批次信息
    private boolean showBatchInformation;
    /**
     * Both JSON fields hold text as received; this class never parses them.
     */
    private String recordMessageJson;
    private String batchJson;
    private boolean exported;
    /**
     * Primitive long, so an absent value reads as 0.
     */
    private long maxCrossRegionSale;
    private String remark;
    /**
     * Boxed Long, so null means no activity id was set; the encrypted id beside it is a separate
     * string.
     */
    private Long lotteryActivityId;
    private String lotteryActivityEncryptId;//抽奖加密ID

    /**
     * product is one end of a cycle with TraceProduct.batches; the trace numbers are another,
     * through TraceNumber.batch.
     */
    private TraceProduct product;
    private List<TraceNumber> traceNumbers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public boolean isShowBatchInformation() {
        return showBatchInformation;
    }

    public void setShowBatchInformation(boolean showBatchInformation) {
        this.showBatchInformation = showBatchInformation;
    }

    public String getRecordMessageJson() {
        return recordMessageJson;
    }

    public void setRecordMessageJson(String recordMessageJson) {
        this.recordMessageJson = recordMessageJson;
    }

    public String getBatchJson() {
        return batchJson;
    }

    public void setBatchJson(String batchJson) {
        this.batchJson = batchJson;
    }

    public boolean isExported() {
        return exported;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }

    public long getMaxCrossRegionSale() {
        return maxCrossRegionSale;
    }

    public void setMaxCrossRegionSale(long maxCrossRegionSale) {
        this.maxCrossRegionSale = maxCrossRegionSale;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getLotteryActivityId() {
        return lotteryActivityId;
    }

    public void setLotteryActivityId(Long lotteryActivityId) {
        this.lotteryActivityId = lotteryActivityId;
    }

    public String getLotteryActivityEncryptId() {
        return lotteryActivityEncryptId;
    }

    public void setLotteryActivityEncryptId(String lotteryActivityEncryptId) {
        this.lotteryActivityEncryptId = lotteryActivityEncryptId;
    }

    public TraceProduct getProduct() {
        return product;
    }

    public void setProduct(TraceProduct product) {
        this.product = product;
    }

    public Integer getTraceNumberType() {
        return traceNumberType;
    }

    public void setTraceNumberType(Integer traceNumberType) {
        this.traceNumberType = traceNumberType;
    }

    public Integer getTraceNumberSize() {
        return traceNumberSize;
    }

    public void setTraceNumberSize(Integer traceNumberSize) {
        this.traceNumberSize = traceNumberSize;
    }

    public List<TraceNumber> getTraceNumbers() {
        return traceNumbers;
    }

    public void setTraceNumbers(List<TraceNumber> traceNumbers) {
        this.traceNumbers = traceNumbers;
    }
}
