/*
 * Opens the app store list in a StoreFragment built from the launch extras. showInstallApplication
 * then replaces it with an AppInstalledFragment for one device and its app list, recorded on the
 * back stack so back returns to the store list.
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.devicemanager.appstore.applist.StoreFragment;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devicemanager.appstore.installedapp.AppInstalledFragment;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceBean;

import java.util.ArrayList;

public class StoreActivity extends BaseActivity {
    private static final String FRAGMENT_STORE = "store";
    private static final String FRAGMENT_APPLICATION = "application";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        StoreFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_STORE)
                .commit();
    }

    /**
     * The device and list go straight to AppInstalledFragment.newInstance. replace removes the
     * store fragment's view, while the back-stack entry keeps enough to restore it on back.
     */
    public void showInstallApplication(DeviceBean device, ArrayList<R1AppInfo> appList){
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        AppInstalledFragment.newInstance(device, appList),
                        FRAGMENT_APPLICATION)
                .addToBackStack(null)
                .commit();
    }
}
