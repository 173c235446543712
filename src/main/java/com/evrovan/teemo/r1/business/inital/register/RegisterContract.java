/*
 * The fragment implements View and creates the Presenter, which answers through these callbacks on
 * the main thread.
 */
package com.evrovan.teemo.r1.business.inital.register;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

/**
 * Contract between the register screen and its presenter: the SMS captcha for the phone number,
 * then registration with captcha and password.
 */
public interface RegisterContract {

    interface View extends BaseView {

        void showError(String msg);

        /**
         * The captcha was sent; the view counts down before it may be requested again.
         */
        void startCountDown();

        /**
         * Turned off while a captcha request is running, and back on when it fails or the
         * countdown ends.
         */
        void enableCaptchaBtn(boolean enable);

        void jumpActivity();
    }

    interface Presenter extends BasePresenter {

        void getCaptcha(String phoneNumber);

        void register(String phoneNumber, String password, String captcha);
    }
}
