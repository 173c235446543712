/*
 * Pairs a presenter that uploads a profile image file, updates profile fields and confirms binding
 * with a view that receives upload results, toggles a loading bar and moves to the finish page.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

import java.io.File;
import java.util.Map;

/**
 * DeviceUesrInfo Contract
 *
 */

public interface DeviceUserInfoContract {

    interface Presenter extends BasePresenter {
        void uploadProfle(File file);
        void updateBabyProfile(Map<String, String> params);
        void bindDeviceConfirm(Map<String, String> params);
    }

    interface View extends BaseView {
        void setUploadImageResult(boolean result,String msg);
        void showLoadingBar(boolean show);
        void jump2BindFinishPage();
    }
}
