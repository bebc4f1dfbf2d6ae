package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

import java.util.List;

/**
 * Reply of GET /companies/producers/batches: the producing company and its batches. The batches
 * use JSOG identity too, so this class carries it as well.
 */
@JsonIdentityInfo(generator = JSOGGenerator.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceProducer extends BaseEntity {

    private String name;
    private List<TraceBatch> batches;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TraceBatch> getBatches() {
        return batches;
    }

    public void setBatches(List<TraceBatch> batches) {
        this.batches = batches;
    }
}
