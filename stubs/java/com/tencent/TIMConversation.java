// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent;

/**
 * An IM conversation with one peer.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    public TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }
}
