/*
 * Shows DeviceUserInfoFragment as this screen's whole content and passes it the launching intent's
 * extras as its arguments.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evrovan.teemo.r1.base.BaseActivity;

public class DeviceUserInfoActivity extends BaseActivity {

    private static final String FRAGMENT_DEVICEINFO = "fragment_deviceinfo";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment that was already added, so
        // adding one here would create a second copy.
        if (savedInstanceState != null) {
            return;
        }
        DeviceUserInfoFragment deviceUserInfoFragment = new DeviceUserInfoFragment();

        deviceUserInfoFragment.setArguments(this.getIntent().getExtras());

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, deviceUserInfoFragment, FRAGMENT_DEVICEINFO)
                .commitAllowingStateLoss();
    }
}
