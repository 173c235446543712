/*
 * Hosts device settings in a SettingsFragment built from the launch extras and added only on first
 * creation. showSafeTime pushes a SafeTimeFragment for one device and its config onto the back
 * stack, so back returns to settings.
 */
package com.evrovan.teemo.r1.business.devicemanager.settings;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;

public class SettingsActivity extends BaseActivity{
    private static final String SETTINGS = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // When there is saved state, the fragment manager restores the settings fragment itself,
        // so adding one again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content,
                    SettingsFragment.newInstance(getIntent().getExtras()),
                    SETTINGS)
                    .commit();
        }
    }

    public void showSafeTime(String deviceId, DeviceConfig deviceConfig) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        SafeTimeFragment.newInstance(deviceId, deviceConfig),
                        SETTINGS)
                .addToBackStack(null)
                .commit();
    }
}
