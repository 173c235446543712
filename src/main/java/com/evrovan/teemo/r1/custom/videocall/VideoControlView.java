/*
 * Holds video-call controls that fade in or out over 800 ms by animating alpha, and fade out by
 * themselves 10 s after being shown. toggle chooses show or hide from the current visibility. show
 * fades in and posts a delayed SIDE_MOVE_OUT message, which the handler turns into hide(true).
 * isAnim is set by both animator listeners and makes show and hide do nothing while either fade
 * runs. The optional listener is told before each animated fade.
 */
package com.evrovan.teemo.r1.custom.videocall;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evrovan.teemo.r1.utils.LogUtils;

public class VideoControlView extends RelativeLayout {

    private final static String TAG = VideoControlView.class.getSimpleName();

    private final static int SIDE_MOVE_OUT = 100;
    /**
     * Delay in milliseconds before the auto-hide message is handled.
     */
    private final static int SIDE_MOVE_OUT_DELAY = 10000;
    private ObjectAnimator animatorMoveIn;
    private ObjectAnimator animatorMoveOut;
    /**
     * True from the start of either fade until its end or cancel.
     */
    private boolean isAnim;

    public VideoControlView(Context context) {
        super(context);
        init();
    }

    public VideoControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A Handler built with no Looper argument uses the constructing thread's looper, normally the
     * UI thread for a view, so hide runs there.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case SIDE_MOVE_OUT:
                    hide(true);
                    break;
                default:
                    break;
            }
        }
    };

    private void init() {
        animatorMoveIn = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        animatorMoveIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made VISIBLE at start so a view that was GONE can be seen while its alpha rises
                // from 0.
                VideoControlView.this.setVisibility(VISIBLE);
                isAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is made VISIBLE when the fade-in starts. The view stays VISIBLE at alpha 0
                // during fade-out until GONE is set, and toggle reads that visibility.
                VideoControlView.this.setVisibility(VISIBLE);
                isAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorMoveIn.setDuration(800);

        animatorMoveOut = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        animatorMoveOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The GONE set at the end of the fade-out is what toggle and isShown read next.
                VideoControlView.this.setVisibility(GONE);
                isAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorMoveOut.setDuration(800);
    }

    private void startMoveIn() {
        animatorMoveIn.start();
    }

    public void startMoveOut() {
        animatorMoveOut.start();
    }

    /**
     * show(false) skips the fade and the listener but still restarts the 10 s timer. While a fade
     * runs, even the timer is left alone.
     */
    private void show(boolean animation) {
        if (isAnim) {
            LogUtils.d(TAG, "is anim");
        } else {
            if (animation) {
                if (viewControlsLisener != null) {
                    viewControlsLisener.viewControlShow(true);
                }
                startMoveIn();
            }
            // Removing before sending keeps at most one pending hide, so each call moves the
            // deadline to 10 s from now.
            mHander.removeMessages(SIDE_MOVE_OUT);
            mHander.sendEmptyMessageDelayed(SIDE_MOVE_OUT, SIDE_MOVE_OUT_DELAY);
        }
    }

    /**
     * hide(false) has no effect, and a hide requested during a fade is dropped rather than queued.
     */
    private void hide(boolean animation) {
        if (isAnim) {
        } else {
            if (animation) {
                if (viewControlsLisener != null) {
                    viewControlsLisener.viewControlShow(false);
                }
                startMoveOut();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtils.i(TAG, ""+ev.getAction());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Restarts the timer whatever the visibility, unlike delayHide, so a later hide can still fire
     * after the view is already GONE.
     */
    public void sendDelayHideView() {
        mHander.removeMessages(SIDE_MOVE_OUT);
        mHander.sendEmptyMessageDelayed(SIDE_MOVE_OUT, SIDE_MOVE_OUT_DELAY);
    }

    /**
     * Only GONE leads to show. While a fade-out is still running the view is VISIBLE, so toggle
     * calls hide, and isAnim makes that call do nothing.
     */
    public void toggle() {
        LogUtils.i(TAG, "" + getVisibility());
        if (getVisibility() == GONE) {
            show(true);
        } else {
            hide(true);
        }
    }

    /**
     * Overridden to check only this view's own visibility, ignoring ancestors and alpha.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE ? true : false;
    }

    /**
     * Extends the auto-hide only while VISIBLE, so touches on hidden controls do not schedule a
     * hide.
     */
    public void delayHide() {
        if (isShown()) {
            mHander.removeMessages(SIDE_MOVE_OUT);
            mHander.sendEmptyMessageDelayed(SIDE_MOVE_OUT, SIDE_MOVE_OUT_DELAY);
        }
    }

    public void hideControlBtns(boolean animation) {
        hide(animation);
    }
    public void showControlBtns(boolean animation) {
        show(animation);
    }

    public interface ViewControlsLisener {
        void viewControlShow(boolean show);
    }

    public ViewControlsLisener getViewControlsLisener() {
        return viewControlsLisener;
    }

    public void setViewControlsLisener(ViewControlsLisener viewControlsLisener) {
        this.viewControlsLisener = viewControlsLisener;
    }

    private ViewControlsLisener viewControlsLisener;
}
