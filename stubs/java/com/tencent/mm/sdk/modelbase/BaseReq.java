// Stand-in for the WeChat share/sign-in SDK (com.tencent.mm.sdk), which cannot be obtained for this build.
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat. transaction identifies the request.
 */
public abstract class BaseReq {

    public String transaction;
}
