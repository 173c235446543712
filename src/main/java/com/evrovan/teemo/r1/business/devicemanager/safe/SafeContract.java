/*
 * Declares the baby-protect settings screen's two sides: the view shows a loaded config, errors
 * and save results, and the presenter loads a config by id and sends a changed one.
 */
package com.evrovan.teemo.r1.business.devicemanager.safe;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;

public interface SafeContract {

    interface View extends BaseView {
        void showError(String msg);
        void showBabyProtect(DeviceConfig.BabyProtect babyProtect);
        void showSetSuccess(String msg);
        void showSetFailed(String opType, int code, String msg);
    }

    interface Presenter extends BasePresenter {
        void getConfigure(String user_id);
        void changeConfigure(String sn, String opType, DeviceConfig.BabyProtect babyProtect);
    }
}
