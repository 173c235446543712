/*
 * Persists two app settings, a handset flag and a volume value, through the shared-preference
 * helper. A single lazily created instance is reached via getInstance, and each getter supplies
 * its own default when nothing has been stored yet.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.utils.SharePreferenceUtils;

public class AppSettingRepository {
    private static AppSettingRepository INSTANCE;
    private static final String HAND_SET = "hand_set";
    private static final String VOLUME_VALUE = "volume_value";
    public static AppSettingRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppSettingRepository();
        }
        return INSTANCE;
    }

    public boolean getHandset() {
        // Reads false until setHandset has stored a value.
        return SharePreferenceUtils.getInstance().getBooleanSP(HAND_SET,false);
    }

    public void setHandset(boolean value) {
        SharePreferenceUtils.getInstance().setBooleanSP(HAND_SET,value);
    }

    public int getProgress() {
        // Reads 50 until setProgress has stored a value.
        return SharePreferenceUtils.getInstance().getIntSP(VOLUME_VALUE,50);
    }

    public void setProgress(int progress) {
        SharePreferenceUtils.getInstance().setIntSP(VOLUME_VALUE,progress);
    }


}
