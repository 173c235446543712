/*
 * Holds the fields of a login reply as public fields, all 0 or null until filled in.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class TcpLoginResponse {

    /**
     * 登录状态
     */
    public int status;
    public int profile_completed;
    public int timo_binded;
    public int family_id;
    /**
     * 错误码
     */
    public int error_code;
    public String msg;
    /**
     * 权限
     */
    public String permission;


}
