/*
 * Pairs the device-settings presenter, which reads and writes a device's config and unbinds the
 * device by user id, with the view callbacks it reports results to: QR code, member, config,
 * errors, unbind success, and switch and red-point refreshes.
 */
package com.evrovan.teemo.r1.business.devicemanager.settings;

import android.graphics.Bitmap;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.data.source.remote.data.Member;

public interface SettingsContract {
    interface Presenter extends BasePresenter {

        void getConfig(String userId);

        /**
         * Both fragments pass a single-field config string built by a DeviceConfig create helper,
         * not a whole config.
         */
        void setConfig(String userId, String config);

        void unbind(String userId);

    }

    interface View extends BaseView {

        void showQRCode(Bitmap bitmap);

        void showError(String msg);

        void showUnbindSuccess();

        void showMember(Member member);

        void showDeviceConfig(DeviceConfig deviceConfig);

        void refreshSwitches();

        void updateRedPoint();
    }
}
