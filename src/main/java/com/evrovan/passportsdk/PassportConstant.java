/*
 * Lists the error codes passed to IResponseUIListener.onFail. Callers can also receive other
 * codes, such as WeChat error codes or wap status values, which WeChatLoginManager and
 * WebViewLoginActivity pass through unchanged.
 */
package com.evrovan.passportsdk;

/**
 * Error codes the SDK reports through IResponseUIListener.onFail. ERR_CODE_OK is also the activity
 * result code of a successful QQ sign-in.
 */
public class PassportConstant {
    public static final int ERR_CODE_OK = 0;
    /** the user cancelled the sign-in */
    public static final int ERR_CODE_LOGIN_CANCEL = -2;
    /** a result or the stored user info is not valid JSON */
    public static final int ERR_CODE_RESULT_FORMAT = -3;
    /** QQ returned no sign-in data */
    public static final int ERR_CODE_QQ_INFO_NULL = -4;
    /** no user info is stored */
    public static final int ERR_CODE_USERINFO_NO_CONTENT = -5;
    /** the provider session is not valid */
    public static final int ERR_CODE_USERINFO_NOT_LOGIN = -6;
}
