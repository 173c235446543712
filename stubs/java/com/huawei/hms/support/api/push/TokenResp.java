// Stand-in for Huawei Mobile Services: the body of a token request (0 = accepted).
package com.huawei.hms.support.api.push;

public class TokenResp {

    private final int retCode;
    private final String token;

    public TokenResp(int retCode, String token) {
        this.retCode = retCode;
        this.token = token;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getToken() {
        return token;
    }
}
