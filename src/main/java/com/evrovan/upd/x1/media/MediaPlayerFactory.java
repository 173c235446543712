/*
 * Hands every caller one shared MediaPlayer, and collects AnimationDrawables so that all of them
 * can be stopped at once.
 */
package com.evrovan.upd.x1.media;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 单例：共用一个 MediaPlayer
 *
 */
public class MediaPlayerFactory {
    private MediaPlayerFactory() {
    }

    private static MediaPlayer mMediaPlayer = null;

    private static List<AnimationDrawable> animationList;

    public static boolean canPlay = false;

    public synchronized static MediaPlayer getInstance() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // Later calls reset the shared player to idle, so each caller must set its data source
            // again.
            mMediaPlayer.reset();
        }
        return mMediaPlayer;
    }

    public static void addAnimationDrawable(AnimationDrawable drawable) {
        if (animationList == null)
            animationList = new ArrayList<AnimationDrawable>();
        animationList.add(drawable);
    }

    public static void stopAnimationDrawable() {
        // canPlay is set to true on every call, even when no animations were added.
        canPlay = true;
        if (animationList != null && animationList.size() > 0) {
            for (Iterator<AnimationDrawable> iter = animationList.iterator(); iter
                    .hasNext(); ) {
                iter.next().stop();
            }
            animationList.clear();
            // Nulling the list makes the next add start a new one.
            animationList = null;
        }
    }
}
