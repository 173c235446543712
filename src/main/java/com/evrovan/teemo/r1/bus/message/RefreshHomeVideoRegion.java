/*
 * Bus message with an optional user id, built through two factory methods.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * 刷新视频区域
 *
 */
public class RefreshHomeVideoRegion {
    public String userId;

    /**
     * Stores the given id unchanged; null is not checked.
     */
    public static RefreshHomeVideoRegion create(String userId) {
        RefreshHomeVideoRegion message = new RefreshHomeVideoRegion();
        message.userId = userId;
        return message;
    }

    /**
     * Leaves userId null.
     */
    public static RefreshHomeVideoRegion create() {
        return new RefreshHomeVideoRegion();
    }

}
