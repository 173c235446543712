/*
 * Pairs the single time span editor screen with its presenter: the presenter sends an updated
 * agreement for a user id, and the view learns of success with the sent config, or of failure with
 * a code and a message.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement.settimespan;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;

public class SetTimeSpanContact {
    public interface View extends BaseView {
        void showUpdateSuccess(DeviceConfig.Baby_Protect_Config.Time_App_Config timeAppConfig);
        void showUpdateFailed(int code, String msg);
    }

    public interface Presenter extends BasePresenter {
        void updateTimeAgreement(String userId, DeviceConfig.Baby_Protect_Config.Time_App_Config config);
    }
}
