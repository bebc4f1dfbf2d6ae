/*
 * Maps one JSON reply onto four fields, ignoring unknown keys. Primitive fields mean that a key
 * missing from the reply leaves its default: 0 for the ids and false for enable.
 */
package com.selvara.okhttp.nanogrid.epic.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of GET /nanogridepicsamplegroups/{id}: a group of texture samples of one nanogrid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanogridEpicSampleGroup {

    /**
     * A primitive long, so a reply without an id gives 0, not null.
     */
    private long id;
    private String name;
    /**
     * Links the group to its nanogrid; 0 means the key was missing from the reply.
     */
    private long nanogridId;
    /**
     * A primitive boolean, so a reply without the key reads as false (off).
     */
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

    public long getNanogridId() {
        return nanogridId;
    }

    public void setNanogridId(long nanogridId) {
        this.nanogridId = nanogridId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
