package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

/**
 * One step in a trace code's history: when (createTime), where (province, city), what
 * (traceNumberStatus), by whom (wonUser) and its blockchain entry. The scan timeline also builds
 * these locally from decode records, with an empty status.
 */
@JsonIdentityInfo(generator = JSOGGenerator.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceNumberRecord extends BaseEntity {

    private String province;
    private String city;
    private TraceNumberStatus traceNumberStatus;
    private TraceUser wonUser;
    private TraceNumberRecordBlockchain traceNumberRecordBlockchain;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public TraceNumberStatus getTraceNumberStatus() {
        return traceNumberStatus;
    }

    public void setTraceNumberStatus(TraceNumberStatus traceNumberStatus) {
        this.traceNumberStatus = traceNumberStatus;
    }

    public TraceUser getWonUser() {
        return wonUser;
    }

    public void setWonUser(TraceUser wonUser) {
        this.wonUser = wonUser;
    }

    public TraceNumberRecordBlockchain getTraceNumberRecordBlockchain() {
        return traceNumberRecordBlockchain;
    }

    public void setTraceNumberRecordBlockchain(TraceNumberRecordBlockchain traceNumberRecordBlockchain) {
        this.traceNumberRecordBlockchain = traceNumberRecordBlockchain;
    }
}
