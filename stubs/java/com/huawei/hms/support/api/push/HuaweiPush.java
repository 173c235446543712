// Stand-in for Huawei push: no network. getToken returns the token in the static field token and, like
// the real service, also delivers it to the app's PushReceiver as a broadcast.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");

    /** The token that getToken hands out; a test sets it. While null, getToken fails with a non-zero code. */
    public static String token;

    /** The return code of a token request when no token is set. */
    public static final int RET_CODE_NO_TOKEN = -1;

    private HuaweiPush() {
    }

    public static class HuaweiPushApi {

        private HuaweiPushApi() {
        }

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            String current = token;
            if (current == null) {
                return new PendingResult<>(new TokenResult(new Status(RET_CODE_NO_TOKEN),
                        new TokenResp(RET_CODE_NO_TOKEN, null)));
            }
            Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
            intent.putExtra(PushReceiver.EXTRA_TOKEN, current);
            send(client.getContext(), intent);
            return new PendingResult<>(new TokenResult(new Status(0), new TokenResp(0, current)));
        }

        /** Delivers the connection state (connected or not) to the app's PushReceiver. */
        public static void getPushState(HuaweiApiClient client) {
            Intent intent = new Intent(PushReceiver.ACTION_PUSH_STATE);
            intent.putExtra(PushReceiver.EXTRA_PUSH_STATE, client.isConnected());
            send(client.getContext(), intent);
        }

        /**
         * An empty body here, so the setting has no effect. The real call switches delivery of
         * pass-through messages on or off.
         */
        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
        }

        private static void send(Context context, Intent intent) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
