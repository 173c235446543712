/*
 * Wraps a dynamically registered receiver: startWatch registers it, stopWatch unregisters it, and
 * in between each matching broadcast is forwarded to whatever listener is set at that moment. The
 * listener can be set or replaced at any time, before or after watching starts.
 */
package com.evrovan.teemo.r1.business.autorecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key is pressed, through the system's close-dialogs broadcast
 * whose reason is "homekey".
 */
public class HomeKeyWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();
    }

    private final Context mContext;
    private OnHomePressedListener mListener;
    /**
     * Tracks registration so repeated startWatch or stopWatch calls do nothing; unregistering a
     * receiver that is not registered throws.
     */
    private boolean mWatching;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other reason are ignored, and so is a Home press while no
            // listener is set.
            if ("homekey".equals(intent.getStringExtra("reason")) && mListener != null) {
                mListener.onHomePressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mWatching) {
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mWatching = true;
        }
    }

    public void stopWatch() {
        if (mWatching) {
            mContext.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }
}
