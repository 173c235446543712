/*
 * Contract between the light filter screen and its presenter. The presenter loads or saves a
 * Light_Filter for a user id, and the result comes back through the view's callbacks.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.lightfilter;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;

public class LightFilterContact {
    public interface View extends BaseView{
        void showLightFilter(DeviceConfig.Baby_Protect_Config.Light_Filter lightFilter);
        void showUpdateSuccess(DeviceConfig.Baby_Protect_Config.Light_Filter lightFilter);
        /**
         * Called when saving fails, with an error code and a message the view can show.
         */
        void showUpdateFailed(int code, String message);
    }

    public interface Presenter extends BasePresenter {
        void getLightFilter(String userId);
        void updateLightFilter(String userId, DeviceConfig.Baby_Protect_Config.Light_Filter lightFilter);

    }
}
