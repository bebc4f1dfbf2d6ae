/*
 * Payload for a scan-history event that bundles a type code, a trace number, a decode record, a
 * global serial number and an activation time. Unlike the sibling message classes, it does not
 * implement Serializable, so it cannot be put into an Intent or Bundle as a Serializable extra.
 */
package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.DecodeRecord;
import com.selvara.okhttp.trace.model.TraceNumber;

public class S2iScanHistoryMessage {

    /**
     * A raw int; this class gives its values no meaning and reads 0 when unset.
     */
    private int type;
    private TraceNumber traceNumber;
    private DecodeRecord decodeRecordDto;
    private String serialNumber; //全局 id
    /**
     * Kept as a String; this class does not parse or check it.
     */
    private String activationTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TraceNumber getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(TraceNumber traceNumber) {
        this.traceNumber = traceNumber;
    }

    public DecodeRecord getDecodeRecordDto() {
        return decodeRecordDto;
    }

    public void setDecodeRecordDto(DecodeRecord decodeRecordDto) {
        this.decodeRecordDto = decodeRecordDto;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }
}
