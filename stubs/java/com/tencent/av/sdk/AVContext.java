// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.av.sdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The audio/video context: holds the room the user is in, if any, and whose video is coming in
 * that room (the members with their camera on).
 */
public class AVContext {
    private volatile AVRoomMulti room;
    private final Set<String> videos = new HashSet<>();

    /** The room the user is in, or null outside a room. */
    public AVRoomMulti getRoom() {
        return room;
    }

    /**
     * Entering takes effect at once here, where the SDK enters a room asynchronously and reports
     * the result to the room's event listener.
     */
    public void enterRoom(int roomId) {
        room = new AVRoomMulti(roomId);
    }

    /** Leaves the room; its videos stop. */
    public synchronized void exitRoom() {
        room = null;
        videos.clear();
    }

    /** Starts or stops the video of member id in the room (the SDK does this on camera events). */
    public synchronized void setVideo(String id, boolean on) {
        if (on && room != null) {
            videos.add(id);
        } else {
            videos.remove(id);
        }
    }

    /** Whether member id's video is coming in the room. */
    public synchronized boolean hasVideo(String id) {
        return id != null && videos.contains(id);
    }

    /** The ids whose video is coming in the room. */
    public synchronized List<String> getVideoIds() {
        return new ArrayList<>(videos);
    }
}
