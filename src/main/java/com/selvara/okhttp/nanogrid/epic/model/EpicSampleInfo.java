package com.selvara.okhttp.nanogrid.epic.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A texture (epic) rule: reply of GET /nanoepicrules/{id}, and body and reply of PUT
 * /nanoepicrules/epicsetting. threshold is the match value a sample must reach.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EpicSampleInfo {

    private long id;
    private String name;
    private double threshold;
    private boolean enable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
