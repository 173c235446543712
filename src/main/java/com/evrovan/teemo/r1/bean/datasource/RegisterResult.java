/*
 * Registration response carrying the new user_id and its token.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class RegisterResult {
    /**
     * user_id : 3
     * token : xxxxxxxxxxxxxxxxxxx
     */
    public long user_id;
    public String token;
}
