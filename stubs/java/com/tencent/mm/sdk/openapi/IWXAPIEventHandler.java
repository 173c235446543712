// Stand-in for the WeChat share/sign-in SDK (com.tencent.mm.sdk), which cannot be obtained for this build.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives the requests and responses WeChat sends back to the app (the wxapi.WXEntryActivity).
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
