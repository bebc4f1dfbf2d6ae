/*
 * One user from the user list reply, bound by Jackson to an id and a username, with any other
 * fields skipped.
 */
package com.selvara.okhttp.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entry of GET /users/list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDTO {

    private long id;
    private String username;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
