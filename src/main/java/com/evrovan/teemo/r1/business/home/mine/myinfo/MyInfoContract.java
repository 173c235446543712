/*
 * Pairs the my-info screen with its presenter: the Presenter loads and updates the profile,
 * uploads a file and leaves a family, and each outcome comes back through the matching View
 * callback.
 */
package com.evrovan.teemo.r1.business.home.mine.myinfo;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;

import java.io.File;
import java.util.Map;

public interface MyInfoContract {

    interface View extends BaseView {
        void showUserInfo(UserInfo info);

        void setUploadImageResult(boolean isSuccess,String url);

        void updateInfoSuccess();

        void exitFamily(boolean isSuccess);

        void showLoadingBar(boolean show);
    }

    interface Presenter extends BasePresenter {
        void getUserInfo();
        void uploadProfile(File file);

        void exitFamily(String family);
        void updateUserProfile(Map<String, String> updateMap);

    }

}
