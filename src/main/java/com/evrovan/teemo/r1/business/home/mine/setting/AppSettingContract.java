/*
 * Pairs a settings presenter that starts logout and update checks with a view that receives each
 * outcome: logout success or failure, an offered update, or already current.
 */
package com.evrovan.teemo.r1.business.home.mine.setting;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;

public interface AppSettingContract {
    interface Presenter extends BasePresenter {
        void logout();
        void checkUpdate();
    }
    interface View extends BaseView {
        void showLogoutSuccess();

        void showLogoutFail();

        void showUpdate(ConfigInfo config);

        void showNew();
    }
}
