/*
 * Root of the API entities: it supplies a long id, 0 by default, and Serializable, which Company,
 * Role and User inherit.
 */
package com.selvara.okhttp.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Common part of the API entities: the id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
