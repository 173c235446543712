/*
 * Defines the callbacks a settings screen implements and the requests its presenter accepts:
 * unbinding a device, loading its config, and saving a config string, each keyed by a user id.
 */
package com.evrovan.teemo.r1.business.devmanager.settings;

import android.graphics.Bitmap;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.Member;

public interface SettingsContract {
    interface View extends BaseView {
        void showQRCode(Bitmap value);

        void showUnbindSuccess();

        void showDeviceConfig(DeviceConfig data);

        void showMember(Member member);

        void refreshSwitches();

        void updateRedPoint();

        void showError(String msg);
    }

    interface Presenter extends BasePresenter {
        void unbind(String userId);

        void getConfig(String userId);

        void setConfig(String userId,String config);
    }
}
