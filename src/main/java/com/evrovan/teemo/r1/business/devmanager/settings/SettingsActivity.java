package com.evrovan.teemo.r1.business.devmanager.settings;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the settings screen of one device; the launch extras (the "device" DeviceBean) go to the
 * fragment as its arguments.
 */
public class SettingsActivity extends BaseActivity {

    private static final String FRAGMENT_SETTINGS = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        SettingsFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_SETTINGS)
                .commit();
    }
}
