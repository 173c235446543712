/*
 * Pairs the password screen with its presenter. The view asks for a fetch or an update of a
 * password config by user id. The presenter answers through the View callbacks and echoes the
 * opType it was given, so the view knows which update finished.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.r1password;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;

public class R1PasswordContact {

    public interface Presenter extends BasePresenter{
        void getPassword(String user_id);
        void updatePassword(String user_id, DeviceConfig.Baby_Protect_Config.Password_config password_config, String opType);
    }

    public interface View extends BaseView {
        void showPassword(DeviceConfig.Baby_Protect_Config.Password_config password_config);
        void showUpdateSuccess(String opType,DeviceConfig.Baby_Protect_Config.Password_config password_config);
        void showUpdateFailed(String opType,int code, String msg);
    }
}
