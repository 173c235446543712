/*
 * Holds FramesSequenceAnimation, a loop that shows drawable resources one by one on an ImageView.
 * start posts a runnable to the main thread; it shows the next frame and posts itself again after
 * 1000 / fps ms. stop only clears a flag, and the runnable ends the loop at its next tick and
 * tells the listener.
 */
package com.evrovan.teemo.r1.custom.animutils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Frame-by-frame image animations played on an ImageView one drawable resource at a time, so that
 * long sequences do not load every frame at once as an AnimationDrawable would.
 */
public class AnimationsContainer {

    /** Told when a running sequence is stopped. */
    public interface OnAnimationStoppedListener {
        void AnimationStopped();
    }

    /**
     * Plays frames on an ImageView in a loop at a fixed rate until stop() is called. The view is
     * held softly, so a discarded view ends the animation.
     */
    public static class FramesSequenceAnimation {
        private final int[] mFrames;
        private final int mDelayMillis;
        private final SoftReference<ImageView> mImageView;
        /**
         * The main looper handler makes every frame change run on the UI thread, whichever thread
         * calls start.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Starting at -1 makes the first tick show frame 0, the frame the constructor already set.
         */
        private int mIndex = -1;
        private boolean mShouldRun;
        private boolean mIsRunning;
        private OnAnimationStoppedListener mOnAnimationStoppedListener;

        public FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            mFrames = frames;
            // Integer division: 24 fps gives 41 ms per frame. fps must be above 0, as 0 throws
            // ArithmeticException.
            mDelayMillis = 1000 / fps;
            mImageView = new SoftReference<>(imageView);
            if (frames.length > 0) {
                imageView.setImageResource(frames[0]);
            }
        }

        public void setOnAnimStopListener(OnAnimationStoppedListener listener) {
            mOnAnimationStoppedListener = listener;
        }

        public synchronized void start() {
            mShouldRun = true;
            // A loop already running is left alone and only the flag is set again. So stop
            // followed by start before the next tick keeps that loop going, and the listener is
            // not told.
            if (mIsRunning) {
                return;
            }
            mIsRunning = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mImageView.get();
                    // A cleared flag, a collected view or an empty frame array ends the loop and
                    // tells the listener, so an empty array stops at the first tick.
                    if (!mShouldRun || imageView == null || mFrames.length == 0) {
                        mIsRunning = false;
                        if (mOnAnimationStoppedListener != null) {
                            mOnAnimationStoppedListener.AnimationStopped();
                        }
                        return;
                    }
                    // The index wraps: with 3 frames it runs 0, 1, 2, 0, and so on.
                    mIndex = (mIndex + 1) % mFrames.length;
                    imageView.setImageResource(mFrames[mIndex]);
                    mHandler.postDelayed(this, mDelayMillis);
                }
            });
        }

        /** The listener hears the stop at the next frame. */
        public synchronized void stop() {
            mShouldRun = false;
        }
    }
}
