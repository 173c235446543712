/*
 * Read-only holder: both fields have getters and no setters.
 */
package com.evrovan.teemo.r1.bean.datasource;

/**
 * Data of /login/mobile/login.do: the user's id and token.
 */
public class LogInResult {
    private long user_id;
    private String token;

    public long getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }
}
