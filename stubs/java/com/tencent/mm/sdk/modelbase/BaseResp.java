// Stand-in for the WeChat share/sign-in SDK (com.tencent.mm.sdk), which cannot be obtained for this build.
package com.tencent.mm.sdk.modelbase;

/**
 * The answer WeChat gives to a request. errCode holds one of the ErrCode values.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
