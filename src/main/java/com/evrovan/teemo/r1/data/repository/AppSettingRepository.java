/*
 * Keeps two app settings, a handset flag and a volume level, in shared preferences through
 * SharePreferenceUtils, behind one lazily created instance. Each getter reads storage on every
 * call, so no copy is held in memory.
 */
package com.evrovan.teemo.r1.data.repository;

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
        return SharePreferenceUtils.getInstance().getBooleanSP(HAND_SET, false);
    }

    public void setHandset(boolean handset) {
        SharePreferenceUtils.getInstance().setBooleanSP(HAND_SET, handset);
    }

    public int getProgress() {
        // Returns 50 until setProgress has stored a value.
        return SharePreferenceUtils.getInstance().getIntSP(VOLUME_VALUE, 50);
    }

    public void setProgress(int progress) {
        SharePreferenceUtils.getInstance().setIntSP(VOLUME_VALUE, progress);
    }

}
