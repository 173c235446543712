/*
 * Holds a token and a udId string, exposed only through getters.
 */
package com.evrovan.plus.model.payload;

public class AuthInfo {

    private String token;
    private String udId;

    public String getToken() {
        return token;
    }

    public String getUdId() {
        return udId;
    }

}
