/*
 * Company entity: the inherited id plus a name, with unknown JSON fields ignored.
 */
package com.selvara.okhttp.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A company.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Company extends BasePojo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
