/*
 * Holds the add-device fragment and sends the Back key to it. onCreate reuses the fragment the
 * manager restored under its tag, or adds a new one carrying the launch extras, so the field
 * always points at the fragment on screen.
 */
package com.evrovan.teemo.r1.business.inital.adddevice;

import android.os.Bundle;
import android.view.KeyEvent;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the add-device screen; the launch extras ("backLogout", "hideInviteCode", and the
 * "result" of a scan made elsewhere) become the fragment's arguments.
 */
public class AddDeviceActivity extends BaseActivity {

    private static final String FRAGMENT_ADD_DEVICE = "fragment_adddevice";

    private AddDeviceFragment addDeviceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up first because after recreation the fragment already exists and only the field
        // has to be set again.
        addDeviceFragment = (AddDeviceFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_ADD_DEVICE);
        if (addDeviceFragment == null) {
            addDeviceFragment = new AddDeviceFragment();
            addDeviceFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, addDeviceFragment, FRAGMENT_ADD_DEVICE)
                    .commit();
        }
    }

    /**
     * Back behaves like the title bar's back arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over only while the fragment is attached; otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && addDeviceFragment != null && addDeviceFragment.isAdded()) {
            addDeviceFragment.back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
