/*
 * Shows the app settings fragment in the content root. showVolume swaps in the volume fragment on
 * the back stack, so Back returns to the settings.
 */
package com.evrovan.teemo.r1.business.home.mine.setting;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

public class AppSettingActivity extends BaseActivity {

    private static final String FRAGMENT_APP_SETTING = "app_settings";
    private static final String FRAGMENT_VOLUME = "volume";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so no duplicate is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new com.evrovan.teemo.r1.business.home.mine.setting.AppSettingFragment(), FRAGMENT_APP_SETTING)
                    .commit();
        }
    }

    public void showVolume() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new com.evrovan.teemo.r1.business.home.mine.setting.VolumeFragment(), FRAGMENT_VOLUME)
                .addToBackStack(null)
                .commit();
    }
}
