/*
 * Defines the two sides of the first-time profile screen. The view shows the picture dialog, the
 * loading state and upload results, and handles navigation and logout outcomes. The presenter
 * receives clicks, image uploads, profile saves and logout requests.
 */
package com.evrovan.teemo.r1.business.inital.profile;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

import java.io.File;

public interface InitProfileContract {

    interface View extends BaseView {
        void showLogoutSuccess();

        void showLogoutFailed();

        void ShowPicImageDialog();

        void jumpActivity();

        void showLoadingBar(boolean show);

        void setUploadImageResult(boolean result, String bkurl);
    }

    interface Presenter extends BasePresenter {
        void headpicClicked();

        void roleNameClicked();

        void nickNameClicked();

        void uploadProfle(File file);

        void updateProfile(String name, String profileImageUrl);

        void logout();
    }
}
