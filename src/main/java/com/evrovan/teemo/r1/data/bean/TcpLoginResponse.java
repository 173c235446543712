/*
 * Plain public-field holder for a TCP login reply, with no behaviour of its own.
 */
package com.evrovan.teemo.r1.data.bean;

public class TcpLoginResponse {
    public int error_code;
    public String msg;
    public int status;
    public int profile_completed;
    public int family_id;
    public int timo_binded;
    public String permission;
}
