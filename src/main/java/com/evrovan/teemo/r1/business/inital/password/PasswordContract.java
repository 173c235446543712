/*
 * Declares the password-login screen contract: the view moves on to the next screen, and the
 * presenter logs in with a phone number and password.
 */
package com.evrovan.teemo.r1.business.inital.password;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

public interface PasswordContract {

  interface View extends BaseView {
      void jumpActivity();
  }

  interface Presenter extends BasePresenter {
      void login(final String phoneNumber,final String password);
  }

}
