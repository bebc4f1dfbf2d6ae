package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A shooting (scan) mode: id 1 macro, 2 loupe, 3 QR, 5 document, 6 hidden QR, 7 S2i QR, 9 QR
 * only; name e.g. "OTG".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShootingMode implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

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
}
