/*
 * Defines the login screen's presenter and view pair. The presenter starts QQ, Weibo, WeChat or
 * phone-number login, and the view shows errors, toggles the phone button and navigates to the
 * password, registration or post-login pages.
 */
package com.evrovan.teemo.r1.business.inital.login;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

import java.util.HashMap;

public interface LoginContract {

    interface Presenter extends BasePresenter {

        void loginQQ();

        void loginWebo();

        void loginWeixin();

        void clickEnter(String s);

    }

    interface View extends BaseView {

        void showError(String s);

        void enablePhoneBtn(boolean enable);

        void showLoginException(Throwable e);

        void jumpPasswordPage();

        void jumpRegisterPage();

        void jumpActivity_afterLogin3rdpart(HashMap<String, String> info);

    }
}
