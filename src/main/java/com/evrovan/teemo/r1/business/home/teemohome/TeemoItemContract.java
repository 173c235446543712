/*
 * Declares the MVP contract for one home-screen device item: the presenter loads config, videos
 * and app store info by device user id, and friend-apply info without one; the View shows these
 * plus the last frame, one-key-home state and red point.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.bus.message.TakePhoto;

import java.util.List;

/**
 * 首页item
 */
public class TeemoItemContract {
	interface View extends BaseView{
		void showDeviceConfig(DeviceConfig deviceConfig);
		void showVideos(List<VideoItem> videoItemList);
		void setLastFramePic(TakePhoto lastFrame);
		void updateOneKeyHomeState(String jobId);
		void showEmpty();
		void updateRedPoint();
	}

	interface Presenter extends BasePresenter{
		void getDeviceConfig(String deviceUserId);
		void loadVideos(String deviceUserId);
		void updateAppStoreInfo(String deviceUserId);
		void updateFriendApplyInfo();
	}
}
