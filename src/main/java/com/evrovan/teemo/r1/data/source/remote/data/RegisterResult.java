/*
 * Holds the token and numeric user_id of a registration reply.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

public class RegisterResult  {

    public String token;
    public long user_id;
}
