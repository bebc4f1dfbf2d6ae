package com.selvara.okhttp.api.model.module;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user GET /users/validate/{name} returns; the same fields as pojo.User.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends com.selvara.okhttp.api.pojo.User {
}
