/*
 * Declares the presenter and view pair for the video call screen. The presenter type also extends
 * the call SDK's ILVCallListener, the video view's first-frame listener and MyAVRootView's room
 * listener. One presenter object therefore receives call, video and room view callbacks along with
 * the user actions listed here. The view side exposes the UI refresh and state methods the
 * presenter drives.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.videocall.base.CallDirection;
import com.evrovan.teemo.r1.bean.videocall.base.CallState;
import com.evrovan.teemo.r1.custom.videocall.MyAVRootView;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.ilivesdk.view.AVVideoView;

public interface VideoCallContract {
	/**
	 * Implementers must supply every callback of the three extended listener interfaces in
	 * addition to the methods declared here.
	 */
	interface Presenter extends BasePresenter,ILVCallListener, AVVideoView.RecvFirstFrameListener,MyAVRootView.IMyAVRoomViewListener {
        void takePhoto();
        void doCancelCall();
        void doAcceptCall();
        void doRejectCall();
        void initVideoViewSetting();
        void initBunde(Bundle bundle);
        void convert2VideoCall();
        void exitDelay(int id);
        void hideSmallVideo();
        void doSwitchCamera();
        void sendVideoCallCancelRequest();
        void cancelDelayCallOut();
        void doEndCall();
        void refreshView();
        void doAcceptOfflineCall();
        void doAudioAcceptCall();
	}
	
	interface View extends BaseView {
		void toggleVideoControlView();
		void updateInviteViewLayout();
        void updateCameraMicState(String user_id);
        void disableMicState();
        void enableMicState();
        void switchMicState();
        void refreshMicState();
        void refreshView(CallState state, CallDirection direction);
        void updateSpendTime(String time);
        void onCallEstablish(int result);
        void onMicEvent(String id, boolean enable);
		void back();
        void onMemberEvent(String userId, boolean exit);
        void showPhotoPreView(Bitmap bitmap);
        void onCameraEvent(String userId, boolean enable);
    }
}
