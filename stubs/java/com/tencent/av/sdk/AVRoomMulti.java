// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.av.sdk;

/**
 * A multi-user audio/video room, known by its id.
 */
public class AVRoomMulti {
    /**
     * Room events.
     */
    public interface EventListener {
    }

    private final int roomId;

    public AVRoomMulti(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomId() {
        return roomId;
    }
}
