/*
 * Declares the presenter and view pair for the welcome screen; the presenter adds a Bundle-taking
 * init step and an update check.
 */
package com.evrovan.teemo.r1.business.inital.welcome;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

public interface WelcomeContract {
	interface Presenter extends BasePresenter {
        void init(Bundle bundle);
        void checkupdate();
	}
	
	interface View extends BaseView {

	}
}
