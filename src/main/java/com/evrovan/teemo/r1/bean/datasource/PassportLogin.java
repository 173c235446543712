package com.evrovan.teemo.r1.bean.datasource;

/**
 * Login response: user token plus binding and profile-completion flags.
 */
public class PassportLogin {
    /**
     * user_id : 1
     * token : xxxxxx
     * timo_binded : 1   //0->not binded,  ep: timo_code is invalid (<-1)
     * profile_completed : 1  //0-->false, 1-->true: phone tm_name tm_gender tm_photo relationships timocode_code
     */
    public long user_id;
    public String token;
    public int timo_binded;
    public int profile_completed;
}
