/*
 * Starts on the settings fragment, built from the launch extras, and when showSafeTime is called
 * stacks the screen-saver time fragment over it in the same content area. Back pops that screen
 * and shows the settings again.
 */
package com.evrovan.teemo.r1.business.devmanager.settings;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;

/**
 * Hosts the settings screen of one device; the launch extras (the "device" DeviceBean) go to the
 * fragment as its arguments. The screen-saver time screen can be stacked over it.
 */
public class SettingsActivity extends BaseActivity {

    private static final String FRAGMENT_SETTINGS = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the settings and any stacked screen itself,
        // so nothing is added again.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        SettingsFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_SETTINGS)
                .commit();
    }

    /** Stacks the screen-saver time screen of the device over the settings; Back returns. */
    public void showSafeTime(String userId, DeviceConfig deviceConfig) {
        // replace plus addToBackStack hides the settings while this screen shows; each call adds
        // an entry that one Back removes.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        SafeTimeFragment.newInstance(userId, deviceConfig),
                        FRAGMENT_SETTINGS)
                .addToBackStack(null)
                .commit();
    }
}
