// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent;

/**
 * Kind of an IM conversation.
 */
public enum TIMConversationType {
    C2C
}
