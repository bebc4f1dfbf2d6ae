package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Reply of POST /client/tracenumbers/web, and the traceExtensionModel of a decode response that
 * the trace screens read: the trace code with its batch, product and records, and the cross-region
 * check. Serializable because it is saved with the decode response in the screen's instance state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceNumberSharingResponse implements Serializable {

    /**
     * Null when the code is unknown to the trace platform.
     */
    private TraceNumber traceNumber;
    private TraceTransregionalModel traceTransregionalModel;

    public TraceNumber getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(TraceNumber traceNumber) {
        this.traceNumber = traceNumber;
    }

    public TraceTransregionalModel getTraceTransregionalModel() {
        return traceTransregionalModel;
    }

    public void setTraceTransregionalModel(TraceTransregionalModel traceTransregionalModel) {
        this.traceTransregionalModel = traceTransregionalModel;
    }
}
