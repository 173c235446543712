// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk.core;

import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;

/**
 * The room the user is in (entered and left by ILVCallManager) and the current camera.
 */
public class ILiveRoomManager {
    private static final ILiveRoomManager instance = new ILiveRoomManager();
    private volatile int curCameraId = 0;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public boolean isEnterRoom() {
        return ILiveSDK.getInstance().getAVContext().getRoom() != null;
    }

    /** The current room id, 0 outside a room. */
    public int getRoomId() {
        AVRoomMulti room = ILiveSDK.getInstance().getAVContext().getRoom();
        return room == null ? 0 : room.getRoomId();
    }

    /** Quality of the current room, or null outside a room. */
    public ILiveQualityData getQualityData() {
        return isEnterRoom() ? new ILiveQualityData() : null;
    }

    /**
     * Makes cameraId the current camera (0 front, 1 back). The second argument is not used here.
     */
    public int switchCamera(int cameraId, int param) {
        // Only the id is recorded here and 0 is always returned; unlike the real SDK, no device
        // camera is opened or switched.
        curCameraId = cameraId;
        return 0;
    }

    public int getCurCameraId() {
        return curCameraId;
    }
}
