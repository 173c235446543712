/*
 * Login result: session token, user id, and two int flags for device binding and profile
 * completion.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

public class PassportLogin{

    public String token;

    public long user_id;

    public int timo_binded;

    public int profile_completed;
}
