// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.av.internal;

import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.ilivesdk.ILiveSDK;

/**
 * Extension point over the current room.
 */
public class AVRoomMultiExtend {

    /** The room the user is in, or null outside a room. */
    public AVRoomMulti getRoom() {
        return ILiveSDK.getInstance().getAVContext().getRoom();
    }
}
