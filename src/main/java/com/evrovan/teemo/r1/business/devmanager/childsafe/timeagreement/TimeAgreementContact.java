/*
 * Declares the contract between the time-agreement screen and its presenter. The presenter loads
 * or saves a Time_App_Config for a given id string; the view receives the loaded config, the saved
 * config on success, or an error code and message.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;

public class TimeAgreementContact {
    public interface Presenter extends BasePresenter{
        void getTimeAgreement(String tranceid);
        void updateTimeAgreement(String tranceid,DeviceConfig.Baby_Protect_Config.Time_App_Config time_app_config);

    }

    public interface View extends BaseView{
        void showTimeAgreement(DeviceConfig.Baby_Protect_Config.Time_App_Config mTimeAgreement,String tranceid);
        void showUpdateSuccess(DeviceConfig.Baby_Protect_Config.Time_App_Config mTimeAgreement);
        void showUpdateFailed(int errorCode, String errmsg);
    }
}
