// Stand-in for the QQ (Tencent Connect) sign-in SDK (com.tencent.tauth), which cannot be obtained for this build.
package com.tencent.tauth;

/**
 * A failed QQ sign-in.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
