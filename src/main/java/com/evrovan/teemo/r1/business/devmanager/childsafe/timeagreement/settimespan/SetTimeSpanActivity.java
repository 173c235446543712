/*
 * Single-fragment host that places SetTimeSpanFragment over the whole content area and passes the
 * intent's extras through unchanged as its arguments.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement.settimespan;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the time-span editor. The launch extras ("device", "time_app_config", "index") go to the
 * fragment as its arguments.
 */
public class SetTimeSpanActivity extends BaseActivity {

    private static final String FRAGMENT_SET_TIME_SPAN = "set_time_span";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace in android.R.id.content fills the window without a layout of its own.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        SetTimeSpanFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_SET_TIME_SPAN)
                .commit();
    }
}
