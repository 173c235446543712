/*
 * Activity shell for the multi-image publish screen. On a fresh start it creates the fragment from
 * the launch extras under a fixed tag. After recreation it finds the restored fragment by that
 * tag. Every touch reaches the fragment before normal dispatch.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.publishfeed;

import android.os.Bundle;
import android.view.MotionEvent;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the multi-image publish screen. The launch extras (the picked MediaItem list under
 * MutiImagePublishFragment.Param_Key) become the fragment's arguments.
 */
public class MutiImagePublishActivity extends BaseActivity {

    private static final String FRAGMENT_MUTI_IMAGE_PUBLISH = "fragment_muti_image_publish";

    private MutiImagePublishFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment; after recreation the fragment manager has already
        // restored it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            fragment = MutiImagePublishFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment, FRAGMENT_MUTI_IMAGE_PUBLISH)
                    .commit();
        } else {
            fragment = (MutiImagePublishFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_MUTI_IMAGE_PUBLISH);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment closes the soft keyboard when a press lands above the edit text in use.
        if (fragment != null) {
            // The fragment only watches the event: its return value is ignored, and normal
            // dispatch below always runs.
            fragment.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
