/*
 * Single-fragment host that, on first creation, places AutoRecordFragment over the whole content
 * area with the intent's extras as its arguments.
 */
package com.evrovan.teemo.r1.business.autorecord;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the auto-recorded video list of one device. The launch extras ("device", and the optional
 * "videoItem" to play first) become the fragment's arguments.
 */
public class AutoRecordActivity extends BaseActivity {

    private static final String FRAGMENT_AUTO_RECORD = "fragment_auto_record";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would put a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content,
                            AutoRecordFragment.newInstance(getIntent().getExtras()),
                            FRAGMENT_AUTO_RECORD)
                    .commit();
        }
    }
}
