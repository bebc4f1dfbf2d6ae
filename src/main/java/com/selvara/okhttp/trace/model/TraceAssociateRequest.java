package com.selvara.okhttp.trace.model;

/**
 * Body of POST /tracenumbers/associate: puts the codes in traceNumbers under the parent code
 * (TraceNumber.traceNumberParent on the server).
 */
public class TraceAssociateRequest extends TraceBaseModel {

    private String parentTraceNumber;

    public String getParentTraceNumber() {
        return parentTraceNumber;
    }

    public void setParentTraceNumber(String parentTraceNumber) {
        this.parentTraceNumber = parentTraceNumber;
    }
}
