// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk.core;

import android.text.TextUtils;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

/**
 * Login to the SDK. A login succeeds at once when both the id and the signature are non-empty;
 * the id then becomes the SDK's login user.
 */
public class ILiveLoginManager {

    /**
     * User status events.
     */
    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    private static final String MODULE = "ILiveSDK";
    private static final int ERR_INVALID_PARAM = -1;

    private static final ILiveLoginManager instance = new ILiveLoginManager();
    private volatile String myUserId;
    private volatile TILVBStatusListener userStatusListener;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        this.userStatusListener = listener;
    }

    public TILVBStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(sig)) {
            callBack.onError(MODULE, ERR_INVALID_PARAM, "empty user id or signature");
            return;
        }
        // The real SDK checks the id and signature with its servers and reports the result later,
        // while this stub only tests that both are non-empty and calls the callback at once,
        // before iLiveLogin returns.
        myUserId = id;
        ILiveSDK.getInstance().getTIMManger().setLoginUser(id);
        callBack.onSuccess(null);
    }

    /** Logs out; the room the user is in, if any, is left. */
    public void iLiveLogout(ILiveCallBack callBack) {
        ILiveSDK.getInstance().getAVContext().exitRoom();
        myUserId = null;
        ILiveSDK.getInstance().getTIMManger().setLoginUser(null);
        callBack.onSuccess(null);
    }

    /** The logged-in user id, or null. */
    public String getMyUserId() {
        return myUserId;
    }
}
