// Stand-in for the NiceVideoPlayer library: the base of a controller view laid over a NiceVideoPlayer.
// The player calls the hooks below; a subclass overrides the ones it needs and drives the player
// through mNiceVideoPlayer.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {

    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    /** Called with one of the NiceVideoPlayer.STATE_* values whenever the play state changes. */
    protected void onPlayStateChanged(int playState) {
    }

    /** Called with NiceVideoPlayer.MODE_NORMAL or MODE_FULL_SCREEN whenever the mode changes. */
    protected void onPlayModeChanged(int playMode) {
    }
}
