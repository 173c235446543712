// Stand-in for the QQ (Tencent Connect) sign-in SDK (com.tencent.tauth), which cannot be obtained for this build.
package com.tencent.tauth;

/**
 * The outcome of a QQ sign-in: onComplete gets the result JSONObject.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
