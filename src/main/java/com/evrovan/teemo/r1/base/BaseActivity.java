/*
 * Common FragmentActivity base. On every create it records the display size in static fields and
 * registers the activity with MyActivityManager and PushActionManager. On destroy it undoes both
 * registrations in reverse order before the superclass runs.
 */
package com.evrovan.teemo.r1.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.manager.MyActivityManager;

public class BaseActivity extends FragmentActivity {

    /**
     * Shared by all activities and overwritten by each onCreate, so they hold the size in the
     * orientation of the last created activity.
     */
    public static int screenWidth;
    public static int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        MyActivityManager.getInstance().push(this);
        PushActionManager.getInstance().onCreate(this);
    }

    @Override
    protected void onDestroy() {
        PushActionManager.getInstance().onDestroy(this);
        MyActivityManager.getInstance().pop(this);
        super.onDestroy();
    }
}
