/*
 * Declares the home screen's MVP contract: the presenter fetches devices and refreshes user info,
 * and the View shows the device list or empty state, sends the user to login, and reacts to
 * bus-driven updates such as red point, navigation bar and call-delay changes.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bus.message.MakeCallDelay;
import com.evrovan.teemo.r1.bus.message.TeemoScrollUp;

import java.util.List;

/**
 * 首页
 */
public interface TeemoHomeContract {
	interface View extends BaseView {
		void showDevices(List<DeviceBean> devices);
		void showEmpty();
		void toLogin();
		void checkRedpoint();
		void refreshHomeVideoRegion();
		void makeCallDelay(MakeCallDelay makeCallDelay);
		void updateNarBarState(TeemoScrollUp isScrollUp);
		void loginUserKillOff();
		void cancelOnekeyHomeTcp();
	}
	
	interface Presenter extends BasePresenter{
		void getDevices();
		void updateUserInfo();
	}
}
