// Stand-in for the WeChat share/sign-in SDK (com.tencent.mm.sdk), which cannot be obtained for this build.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Share a message to a WeChat chat (WXSceneSession) or to Moments (WXSceneTimeline).
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;
    }

    public static class Resp extends BaseResp {
    }
}
