/*
 * Role entity: the inherited id plus a name; User holds one of these as its role.
 */
package com.selvara.okhttp.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user role.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Role extends BasePojo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
