package com.evrovan.teemo.r1.custom.widgit;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() methods are called when:
 * <li>Wheel view is scrolled by touch gesture
 * <li>Wheel view stopped after scrolling and automatically adjusted its position
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started
     *
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling finished
     *
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
