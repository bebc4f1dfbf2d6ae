/*
 * User entity: the inherited id, a username and a nested Role, which Jackson binds from the role
 * object in the same JSON.
 */
package com.selvara.okhttp.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user with his role.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BasePojo {

    private String username;
    private Role role;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
