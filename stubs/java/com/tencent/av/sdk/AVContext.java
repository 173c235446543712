// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.av.sdk;

/**
 * The audio/video context: holds the room the user is in, if any.
 */
public class AVContext {
    private volatile AVRoomMulti room;

    /** The room the user is in, or null outside a room. */
    public AVRoomMulti getRoom() {
        return room;
    }

    public void enterRoom(int roomId) {
        room = new AVRoomMulti(roomId);
    }

    public void exitRoom() {
        room = null;
    }
}
