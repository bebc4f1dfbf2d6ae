package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Common part of the trace platform's entities: the database id and the creation time.
 * Serializable because a trace result travels inside the decode response, which the trace screen
 * saves in its instance state (S2iNewDecTraceAllActivity.onSaveInstanceState).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseEntity implements Serializable {

    /**
     * A primitive long, so a missing id reads 0. Status ids are compared with plain numbers
     * (6 is a scan record).
     */
    private long id;
    /**
     * java.sql.Timestamp, epoch milliseconds on the wire. Screens print it with toString and cut
     * the fraction after the last '.'.
     */
    private Timestamp createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
