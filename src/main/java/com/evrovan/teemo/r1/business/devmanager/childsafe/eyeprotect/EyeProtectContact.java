/*
 * Declares the contract between the eye-protection screen and its presenter: the presenter loads
 * or saves the eye-protection config for a user id, and the view is called back with the loaded
 * config, a successful save, or a failure code and message.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.eyeprotect;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;

public class EyeProtectContact {
    public interface View extends BaseView{
        void showEyeProtect(DeviceConfig.Baby_Protect_Config.Eye_Protect eyeProtect);
        void showUpdateSuccess(DeviceConfig.Baby_Protect_Config.Eye_Protect eyeProtect);
        void showUpdateFailed(int code,String msg);
    }
    public interface Presenter extends BasePresenter{
        void getEyeProtect(String user_id);
        void updateEyeProtect(String user_id, DeviceConfig.Baby_Protect_Config.Eye_Protect eyeProtect);
    }
}
