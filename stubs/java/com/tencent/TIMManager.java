// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM side of the SDK: who is logged in and the open conversations.
 * ILiveLoginManager sets the login user; there is no IM traffic, so the conversation list stays
 * empty.
 */
public class TIMManager {
    private volatile String loginUser;
    private final List<TIMConversation> conversations = new ArrayList<>();

    /** The logged-in user id, or null when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public List<TIMConversation> getConversionList() {
        return new ArrayList<>(conversations);
    }
}
