// Stand-in for the NiceVideoPlayer library: remembers the player that started last, so that a screen can
// suspend, resume or release it.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager instance;

    /** Whether the mobile-data warning was already shown in this process. */
    public boolean hasShowMobileNetTips;

    private NiceVideoPlayer mCurrentPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (instance == null) {
            instance = new NiceVideoPlayerManager();
        }
        return instance;
    }

    void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (mCurrentPlayer != player) {
            releaseNiceVideoPlayer();
            mCurrentPlayer = player;
        }
    }

    /** Pauses the current player if it is playing. */
    public void suspendNiceVideoPlayer() {
        if (mCurrentPlayer != null && mCurrentPlayer.isPlaying()) {
            mCurrentPlayer.pause();
        }
    }

    /** Plays on a current player that suspendNiceVideoPlayer (or anything else) paused. */
    public void resumeNiceVideoPlayer() {
        if (mCurrentPlayer != null && mCurrentPlayer.isPaused()) {
            mCurrentPlayer.restart();
        }
    }

    public void releaseNiceVideoPlayer() {
        if (mCurrentPlayer != null) {
            NiceVideoPlayer player = mCurrentPlayer;
            mCurrentPlayer = null;
            player.release();
        }
    }
}
