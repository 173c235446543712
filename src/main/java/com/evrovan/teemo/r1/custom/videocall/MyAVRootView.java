/*
 * Extends the SDK's video root view so each of its ten video slots has a matching user card
 * overlay showing a member's name, avatar, camera, mic and inviting state, and so rendering is
 * filtered by call mode. initVideoGroup creates the cards and hooks a listener on every video
 * view. renderVideoView passes only ids accepted by isShouldRender to the super class.
 * _updateUserCardView is the central step: it finds a user's slot, fills the card at that same
 * index from R1VideoCallManager and R1UserManager data, and sets card and GL view visibility by
 * mode. userJoin runs through the handler after checkUserJoin or checkUserJoinNow, re-syncs every
 * slot with the manager's member list, and resets cards whose users are gone.
 */
package com.evrovan.teemo.r1.custom.videocall;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.videocall.MyILVCallMemberInfo;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.UpdateInviteBtn;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.callsdk.ILVCallMemberInfo;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.VideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyAVRootView extends AVRootView {
    /**
     * Decides which members are rendered and how GL view visibility is set. It defaults to
     * VideoCall, where isShouldRender uses the member's index limit, until setRootViewMode
     * switches to OneKeyHome.
     */
    private AVRootViewMode rootViewMode = AVRootViewMode.VideoCall;
    /**
     * Called at the end of initVideoGroup and after every swapVideoView. A null listener is
     * skipped, so it has to be set before initVideoGroup for the first call to arrive.
     */
    private IMyAVRoomViewListener mIMyAVRoomViewListener;

    public void setMyAvListener(IMyAVRoomViewListener mIMyAVRoomViewListener) {
        this.mIMyAVRoomViewListener = mIMyAVRoomViewListener;
    }

    public interface IMyAVRoomViewListener {
        public void doSwapVideoView();
    }


    /**
     * Ten entries, matching the ten video views walked by initVideoGroup, closeAllOtherVideoView
     * and relayoutVideoLayout. The card at index i overlays getViewByIndex(i). Entries stay null
     * until initUsersCardView runs, which is why lookups check for null.
     */
    private VideoUserCard mUsersView[] = new VideoUserCard[10]; //用户名拓展视图
    /**
     * onFirstFrameRecved invokes this directly, so it must be set before any video view can report
     * a first frame.
     */
    private AVVideoView.RecvFirstFrameListener mRecvFirstFrameListener;
    /**
     * Parent that holds this view and every card view; assigned by setRootView.
     */
    private ViewGroup mRootView;
    /**
     * These fields and the five below copy the values passed to the super setters, so
     * relayoutVideoLayout can compute small window positions itself. A zero width or height is
     * replaced there by a quarter of the screen size.
     */
    private int mGravity;
    private int mMarginX;
    private int mMarginY;
    private int mWidth;
    private int mHeight;
    private int mPadding;
    /**
     * When false, _updateUserCardView hides a card even if its slot is within the shown limit.
     */
    private boolean userCardEnable = false;
    /**
     * Set by clearAll and only exposed through isWasDestroyed.
     */
    private boolean wasDestroyed = false;
    private static String TAG = MyAVRootView.class.getSimpleName();

    /**
     * Rebuilt on each userJoin pass with the members present in that pass, so cards holding any
     * other id can be reset afterwards.
     */
    HashMap<String, ILVCallMemberInfo> userList = new HashMap<String, ILVCallMemberInfo>();

    public MyAVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyAVRootView(Context context) {
        super(context);
        LogUtils.d(TAG, "Test Orientation MyAVRootView was create:"+hashCode());
    }

    /**
     * The view is removed from its previous parent first, because a View can have only one parent
     * and addView would throw otherwise. This must run before initVideoGroup, since the card views
     * are added to mRootView.
     */
    public void setRootView(ViewGroup rootView) {
        LogUtils.i(TAG, rootView + ",this:" + this);
        if (mRootView != null) {
            mRootView.removeView(this);
        }
        mRootView = rootView;
        rootView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置收到第一帧画面监听
     */
    public void setRecvFirstFrameListener(AVVideoView.RecvFirstFrameListener recvFirstFrameListener) {
        this.mRecvFirstFrameListener = recvFirstFrameListener;
    }

    @Override
    public AVVideoView[] initVideoGroup() {
        // The super class creates the GL video views first. Cards are made afterwards because
        // initUsersCardView reads each view's position through getViewByIndex.
        AVVideoView[] avVideoViews = super.initVideoGroup();
        initUsersCardView();
        for (int i = 0; i < 10; i++) {
            final AVVideoView videoView = getViewByIndex(i);
            // The listener captures the slot's view. onNoVideo therefore acts on whatever
            // identifier the slot holds at callback time, not on the identifier argument.
            videoView.setVideoListener(new VideoListener() {

                @Override
                public void onNoVideo(String identifier, int srcType) {
                    LogUtils.d(TAG + "_Video_Call", "onNoVideo getIdentifier:" + videoView.getIdentifier() + ",srcType:" + srcType);
                    // closeUserView is overridden below, so losing video only refreshes the card
                    // and the main background; the slot is not removed.
                    closeUserView(videoView.getIdentifier(), srcType, true);
                }

                @Override
                public void onHasVideo(String identifier, int srcType) {
                    LogUtils.d(TAG, "getIdentifier:" + videoView.getIdentifier() + ",srcType:" + srcType);
                }

                @Override
                public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
                    LogUtils.d(TAG, "width:" + width + ",height:" + height + ",angle:" + angle + ",identifier:" + identifier);
                    mRecvFirstFrameListener.onFirstFrameRecved(width, height, angle, identifier);
                    // Refreshes the card once frames arrive, so the slot's GL view visibility
                    // follows the member's current camera state.
                    _updateUserCardView(identifier);
                }
            });
        }
        this.setSurfaceCreateListener(new onSurfaceCreatedListener() {
            @Override
            public void onSurfaceCreated() {
                LogUtils.d(TAG, "onSurfaceCreated");
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                LogUtils.d(TAG, "onClick");
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if (mIMyAVRoomViewListener != null) {
            mIMyAVRoomViewListener.doSwapVideoView();
        }
        return avVideoViews;
    }


    /**
     * 渲染视频
     */
    @Override
    public boolean renderVideoView(boolean bHasVideo, String id, int videoSrcType, boolean bAutoRender) {
        // Ids rejected by isShouldRender never reach the super class. The method returns true in
        // both branches, so callers cannot tell a skipped render from a performed one.
        if (isShouldRender(id)) {
            super.renderVideoView(bHasVideo, id, videoSrcType, bAutoRender);
            LogUtils.d(TAG + "_Video_Call", "should  renderVideoView bHasVideo:" + bHasVideo + ",id;" + id + ",type:" + videoSrcType + ",bAutoRender:" + bAutoRender);
        } else {
            LogUtils.d(TAG + "_Video_Call", "should not renderVideoView bHasVideo:" + bHasVideo + ",id;" + id + ",type:" + videoSrcType + ",bAutoRender:" + bAutoRender);
        }
        return true;
    }

    /**
     * In OneKeyHome mode, membership in the one-key-home set decides. Otherwise the user's index
     * in the manager's member list is compared with maxShownVideoViewCount, and only a larger
     * index is refused. For example, if the limit were 3, index 3 would render and index 4 would
     * not.
     */
    public boolean isShouldRender(String userId) {
        boolean result = true;
        if (getRootViewMode() == AVRootViewMode.OneKeyHome) {
            return R1VideoCallManager.getInstance().isInOneKeyHomeMember(userId);
        } else {
            // count is only written to the log.
            int count = R1VideoCallManager.getInstance().getILVCallMembers().size();
            int index = R1VideoCallManager.getInstance().getIndexOfILVCallMember(userId);
            if (index > R1VideoCallManager.maxShownVideoViewCount) {
                result = false;
            } else {
                result = true;
            }
            LogUtils.d(TAG + "_Video_Call", "小视频窗口个数:" + count + ",isShouldRender(" + userId + "),index:" + index + ",result:" + result);
            return result;
        }
    }




    /**
     * Shorthand that re-renders with video on and auto render enabled.
     */
    public void reRenderVideoView(List<String> reRenderMember) {
        reRenderVideoView(true, reRenderMember, true);
    }

    /**
     * 按给定成员列表重新渲染视频
     *
     * @param bHasVideo
     * @param reRenderMember
     * @param bAutoRender
     */
    public void reRenderVideoView(boolean bHasVideo, List<String> reRenderMember, boolean bAutoRender) {
        // A null or empty list does nothing. Each id goes through the overridden renderVideoView
        // with source type 1, so the isShouldRender filter applies to every entry.
        if (reRenderMember != null && reRenderMember.size() > 0) {
            for (int i = 0; i < reRenderMember.size(); i++) {
                renderVideoView(bHasVideo, reRenderMember.get(i), 1, bAutoRender);
            }
        }
    }


    /**
     * 视频关闭时只更新用户名片，不移除视频窗口
     */
    @Override
    public void closeUserView(String id, int type, boolean bRemove) {
        // The super method is never called here, so the slot keeps its video view and only the
        // card state is refreshed.
        LogUtils.d(TAG, "id;" + id + ",type:" + type + ",bRemove:" + bRemove);
        int avIndex = _updateUserCardView(id);
        if (avIndex == 0) {
            showFirstBg();
        }
    }

    public void userExit(String id) {
        LogUtils.d(TAG, "id:" + id);
        // Unlike the override, this removes the user's video slot through the super class. The
        // card is then found by its stored user id rather than by slot, so the lookup still works
        // after the removal.
        super.closeUserView(id, 1, true);
        resetUserCardView(id);
    }

    /**
     * 基于AVRootView自身的更新
     *
     * @param id
     */
    private void updateUserVideo(String id) {
        LogUtils.d(TAG + "_Video_Call", "updateUserVideo:test renderVideoView - " + id);
        if (id.equals("" + R1VideoCallManager.getInstance().getCurrentUserId()) && rootViewMode == AVRootViewMode.OneKeyHome) {
            // 一键回家模式下不渲染自己
        } else {
            renderVideoView(true, id, 1, true);
            int avIndex = findUserViewIndex(id, 1);
            if (-1 == avIndex) {
                LogUtils.d(TAG + "_Video_Call", "updateUserVideoAVRootView|closeUserView not found:" + id);
            } else {
                final AVVideoView av = getViewByIndex(avIndex);
                ILiveSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        av.invalidate();
                    }
                },200);
            }
        }
    }

    /**
     * Work is posted to the main thread through the SDK with no delay. A nonzero res wins over the
     * bitmap; showFirstBg passes a null bitmap with a drawable. Nothing happens if the view has no
     * GL root view. After setting the background, the view is flushed and re-bound to its current
     * identifier and source type so the background is drawn.
     */
    private void setVideoViewBackgroud(final AVVideoView videoView, final Bitmap bitmap, final int res) {
        LogUtils.d(TAG, "主界面没有开摄像头:setVideoViewBackgroud ");
        ILiveSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "bitmap:" + bitmap + ",res:" + res);
                GLRootView glRootView = videoView.getGLRootView();
                if (glRootView != null) {
                    videoView.setVisibility(View.VISIBLE);
                    if (res != 0) {
                        videoView.setBackground(res);
                    } else {
                        LogUtils.d(TAG, "");
                        videoView.setBackground(bitmap);
                    }
                    videoView.flush();
                    videoView.setRendering(true);
                    videoView.setNeedRenderVideo(true);
                    videoView.setRender(videoView.getIdentifier(), videoView.getVideoSrcType());
                }
            }
        }, 0);
    }

    private void redefineViewSize() {
    }




    /**
     * Creates the ten cards, all hidden with every flag false. Cards for slots 1 to 9 take their
     * layout from the matching video view here. Slot 0 gets no layout at this point;
     * refreshUserCardViewLayout sets it. Requires mRootView to be set.
     */
    private void initUsersCardView() {
        LogUtils.d(TAG + "_Video_Call", "initUsersCardView ");
        int size = mUsersView.length;
        for (int i = 0; i < size; i++) {
            VideoUserCard v = new VideoUserCard(getContext());
            v.setIndex(i);
            AVVideoView av = getViewByIndex(i);
            if (i != 0) {
                v.setViewLayout((int) av.getPosWidth(), (int) av.getPosHeight(), (int) av.getPosLeft(), (int) av.getPosTop(), i);
            }
            v.setVisibility(View.GONE);
            v.updateValue(false, false, false);
            // Only the small windows are clickable, and a click swaps that window's slot with the
            // main slot 0.
            if (i != 0) {

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        TraceManager.getInstance().sendPing("videochat", "click", "videochatswitchrender");
                        // getIndex returns the fixed slot given by setIndex, so the click swaps
                        // positions rather than following the user shown in the card.
                        swapVideoView(0, ((VideoUserCard) view).getIndex());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            mUsersView[i] = v;
            mRootView.addView(v);
        }
    }

    /**
     * Reapplies every card's size and position from its video view, for example after
     * relayoutVideoLayout. It returns early if slot 0 has no view. It also requires
     * initUsersCardView to have filled mUsersView.
     */
    public void refreshUserCardViewLayout(){
        AVVideoView av = getViewByIndex(0);
        if (av == null ){
            LogUtils.d(TAG + "_Video_Call", "refreshUserCardViewLayout error:  AVVideoView was null!");
            return ;
        }
        int size = mUsersView.length;
        for (int i = 0; i < size; i++) {
            VideoUserCard v = mUsersView[i];
            AVVideoView avVideoView = getViewByIndex(i);
            if (i == 0) {
                v.setViewLayout((int) avVideoView.getPosWidth(), (int) avVideoView.getPosHeight(), (int) avVideoView.getPosLeft(), (int) avVideoView.getPosTop(), i);
            } else {
                v.setViewLayout((int) avVideoView.getPosWidth(), (int) avVideoView.getPosHeight(), (int) avVideoView.getPosLeft(), (int) avVideoView.getPosTop(), i);
            }
            if (i != 0) {
                // Replaces any earlier click listener on the card. This version sends no trace
                // ping.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        swapVideoView(0, ((VideoUserCard) view).getIndex());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            // Detaching first avoids the single-parent exception. Re-adding also places the card
            // last among mRootView's children, so it draws above the video view.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            mRootView.addView(v);
        }
    }

    /**
     * Linear scan by stored user id. A null id, or an id held by no card, gives null; when ids
     * repeat, the first match wins.
     */
    private VideoUserCard getUserCardView(String id) {
        if (id != null) {
            for (VideoUserCard v : mUsersView) {
                if (v != null && id.equals(v.getUserId())) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * The enable flag is not read. The refresh takes camera and mic state from the manager's
     * member info instead.
     */
    public void updateUserCardViewCamera(String id, boolean enable) {
        updateUserCardView(id);
    }

    public void updateUserCardViewMic(String id, boolean enable) {
        updateUserCardView(id);
    }

    /**
     * Message code that triggers userJoin. The delay is in milliseconds and is used by
     * checkUserJoin.
     */
    private static final int CHECK_SHOW_HEADER_IMAGE = 100;
    private static final int CHECK_SHOW_HEADER_IMAGE_DELAY = 200;

    /**
     * Posts the refresh to mHandler's thread and returns 0 at once, not the slot index that
     * _updateUserCardView computes.
     */
    private int updateUserCardView(final String id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "");
                _updateUserCardView(id);
            }
        });
        return 0;
    }




    /**
     * Finds the user's slot with source type 1 and returns it, or -1 if no slot holds the id. The
     * card is filled only when both call info and a Member record exist. GL view visibility is
     * still set whenever call info exists.
     */
    private int _updateUserCardView(String id) {
        int avIndex = findUserViewIndex(id, 1);
        if (-1 == avIndex) {
            LogUtils.d(TAG + "_Video_Call", "AVRootView|closeUserView not found:" + id);
            avIndex = -1;
        } else {
            MyILVCallMemberInfo info = getILVCallMembers(id);
            Member member = R1UserManager.getInstance().findMemberById(id);
            if (info != null && member != null) {
                VideoUserCard v = mUsersView[avIndex];
                v.setParams(id, member.getIconUrl(), member.name);
                v.updateValue(info.isCameraEnable(), info.isMicEnable(), info.isInviting());
                // Slots beyond maxShownVideoViewCount always hide their card; inside the limit,
                // userCardEnable decides.
                if (avIndex > R1VideoCallManager.maxShownVideoViewCount) {
                    v.clearAnimation();
                    v.setVisibility(View.GONE);
                    LogUtils.d(TAG + "_Video_Call", "_updateUserCardView (" + id + "),index:" + avIndex + ",hide this usercard ，因为视频窗口个数超过了4个");
                } else {
                    if (isUserCardEnable()) {
                        LogUtils.d(TAG + "_Video_Call", "_updateUserCardView show userCard withId:" + id + ",index:" + avIndex + ",CurrentThread:" + Thread.currentThread().getName() + ",this:" + this);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        LogUtils.d(TAG + "_Video_Call", "_updateUserCardView hide userCard withId:" + id + ",index:" + avIndex + ",CurrentThread:" + Thread.currentThread().getName() + ",this:" + this);
                        v.clearAnimation();
                        v.setVisibility(View.GONE);
                    }
                }
            }
            AVVideoView avVideoView = getViewByIndex(avIndex);
            if (info != null) {

                // AVVideoView 是 GL 视图，可见性取值 0 为可见、1 为不可见
                if (rootViewMode == AVRootViewMode.OneKeyHome) {
                    if (avIndex != 0) {
                        avVideoView.setVisibility(1);
                    } else {
                        avVideoView.setVisibility(View.VISIBLE);
                    }
                } else if (rootViewMode == AVRootViewMode.VideoCall) {
                    if (avIndex > R1VideoCallManager.maxShownVideoViewCount) {
                        avVideoView.setVisibility(1);
                    } else {
                        if (info.isCameraEnable()) {
                            avVideoView.setVisibility(View.VISIBLE);
                        } else {
                            avVideoView.setVisibility(1);
                        }
                    }
                }
            }

            if (info != null) {
                LogUtils.d(TAG + "_Video_Call", "info.userId:" + info.getId() + ",avVideoViewIndex:" + avIndex +
                        ",info.isCameralEnable():" + info.isCameraEnable() + ",info.isMicEnable():" + info.isMicEnable() + ",info.isJoin:" + info.isJoin() +
                        ",avVideoView.visible:" + (avVideoView.getVisibility() == View.VISIBLE));
            }

            // The main slot may need the default background when its occupant has no camera.
            if (avIndex == 0) {
                showFirstBg();
            }
        }
        return avIndex;
    }

    /**
     * Hides the GL views of slots 1 to 9 only. Slot 0 and all cards are left as they are.
     */
    public void closeAllOtherVideoView() {
        for (int avIndex = 1; avIndex < 10; avIndex++) {
            AVVideoView avVideoView = getViewByIndex(avIndex);
            avVideoView.setVisibility(1); // GL 视图不可见
        }
    }

    /**
     * Decided by the slot-0 card's own camera flag, not by member info. Requires mUsersView[0] to
     * exist, so initUsersCardView must have run.
     */
    private void showFirstBg() {
        VideoUserCard v = mUsersView[0];
        LogUtils.d(TAG, "," + v.isHasOpenCamera());
        if (!v.isHasOpenCamera()) {
            AVVideoView av = getViewByIndex(0);
            setVideoViewBackgroud(av, null, R.drawable.bg_default_video);
        }
    }

    /**
     * 摄像头数据到达的处理
     *
     * @param id
     * @return
     */
    public int cameraDataRecved(String id) {
        int avIndex = findUserViewIndex(id, 1);
        if (-1 == avIndex) {
            LogUtils.d(TAG, "AVRootView|closeUserView not found:" + id);
            avIndex = -1;
        } else {
            VideoUserCard v = mUsersView[avIndex];
            v.cameraDataRecved(true);
        }
        return avIndex;
    }

    /**
     * Clearing the id means getUserCardView and the cleanup loop in userJoin no longer match this
     * card. No card holding the id makes this a no-op.
     */
    private void resetUserCardView(String id) {
        VideoUserCard v = getUserCardView(id);
        LogUtils.d(TAG, "id:" + id + ",v:" + v);
        if (v != null) {
            v.setUserId(null);
            v.setVisibility(GONE);
        }
    }

    /**
     * Drops a pending userJoin and hides all cards. Runnables queued by updateUserCardView are
     * posted with post(), not as CHECK_SHOW_HEADER_IMAGE messages, so removeMessages leaves them
     * in the queue.
     */
    public void clearAll() {
        setWasDestroyed(true);
        mHandler.removeMessages(CHECK_SHOW_HEADER_IMAGE);
        closeAllUserCardView();
    }

    /**
     * 关闭所有人员窗口
     */
    private void closeAllUserCardView() {
        LogUtils.d(TAG, "");
        try {
            for (VideoUserCard v : mUsersView) {
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view.
     * userJoin and queued card refreshes run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case CHECK_SHOW_HEADER_IMAGE:
                    userJoin();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Debounce: any pending run is dropped and a new one is scheduled 200 ms out. Five calls
     * within 100 ms thus yield one userJoin, 200 ms after the last call.
     */
    public void checkUserJoin() {
        mHandler.removeMessages(CHECK_SHOW_HEADER_IMAGE);
        mHandler.sendEmptyMessageDelayed(CHECK_SHOW_HEADER_IMAGE, CHECK_SHOW_HEADER_IMAGE_DELAY);
    }

    /**
     * Runs without the delay, but still asynchronously through the message queue, and replaces any
     * pending delayed run.
     */
    public void checkUserJoinNow() {
        mHandler.removeMessages(CHECK_SHOW_HEADER_IMAGE);
        mHandler.sendEmptyMessage(CHECK_SHOW_HEADER_IMAGE);
    }

    /**
     * Rebuilds the slots from the manager's list for the current mode, then resets stale cards.
     * For example, if cards hold A, B and C and the manager lists A and C, userList becomes {A, C}
     * and B's card is reset.
     */
    private void userJoin() {
        userList.clear();
        if (getRootViewMode() == AVRootViewMode.OneKeyHome) {
            LogUtils.d(TAG + "_Video_Call", "userJoin AVRootViewMode.OneKeyHome");
            List<MyILVCallMemberInfo> oneKeyHomeILVMembers = R1VideoCallManager.getInstance().getOneKeyHomeILVMembers();
            if (oneKeyHomeILVMembers != null) {
                for (ILVCallMemberInfo userInfo : oneKeyHomeILVMembers) {
                    if (userInfo != null) {
                        // Renders only ids with no slot yet. renderVideoView still applies
                        // isShouldRender, so an id may stay slotless; _updateUserCardView then
                        // just logs that it was not found.
                        int avIndex = findUserViewIndex(userInfo.getId(), 1);
                        if (-1 == avIndex) {
                            renderVideoView(true, userInfo.getId(), 1, true);
                            LogUtils.d(TAG + "_Video_Call", "ILiveConstants.INVALID_INTETER_VALUE - test renderVideoView: " + userInfo.getId());
                        }
                        userList.put(userInfo.getId(), userInfo);
                        _updateUserCardView(userInfo.getId());
                    }
                }
            }
            // Members outside the one-key-home set keep their slots, but their card and GL view
            // are hidden.
            List<MyILVCallMemberInfo> exceptOneKeyHomeMembers = R1VideoCallManager.getInstance().getILVMemberExceptOneKeyHome();
            if (exceptOneKeyHomeMembers != null) {
                for (int i = 0; i < exceptOneKeyHomeMembers.size(); i++) {
                    hideUserCardView(exceptOneKeyHomeMembers.get(i).getId());
                }
            }

        } else {
            LogUtils.d(TAG + "_Video_Call", "userJoin AVRootViewMode.VideoCall");
            List<MyILVCallMemberInfo> videoCallILVMembers = R1VideoCallManager.getInstance().getVideoCallILVMembers();
            if (videoCallILVMembers != null) {
                for (ILVCallMemberInfo userInfo : videoCallILVMembers) {
                    int avIndex = findUserViewIndex(userInfo.getId(), 1);
                    if (-1 == avIndex) {
                        renderVideoView(true, userInfo.getId(), 1, true);
                        LogUtils.d(TAG + "_Video_Call", "test crash ILiveConstants.INVALID_INTETER_VALUE -  renderVideoView: " + userInfo.getId() + "this:" + this);
                    }
                    userList.put(userInfo.getId(), userInfo);
                    _updateUserCardView(userInfo.getId());
                }
            }
            // Posted only in VideoCall mode, after the cards are synced.
            RxBus.getDefault().post(new UpdateInviteBtn());
        }


        // Any card still holding an id that was not seen in this pass is cleared and hidden.
        for (VideoUserCard v : mUsersView) {
            if (v != null) {
                String id = v.getUserId();
                if (id != null && !userList.keySet().contains(id)) {
                    resetUserCardView(id);
                }
            }
        }


    }

    /**
     * Hides both the card and the GL view but keeps the card's user id, so later passes can show
     * it again.
     */
    public void hideUserCardView(String userId) {
        int avIndex = findUserViewIndex(userId, 1);
        LogUtils.d(TAG + "_Video_Call", "hideUserCardView userId:" + userId + ",avIndex:" + avIndex);
        if (-1 == avIndex) {
            LogUtils.d(TAG + "_Video_Call", "hideUserCardView AVRootView|closeUserView not found:" + userId);
        } else {
            mUsersView[avIndex].setVisibility(View.GONE);
            AVVideoView avVideoView = getViewByIndex(avIndex);
            avVideoView.setVisibility(1); // GL 视图不可见
        }
    }

    /**
     * Returns the first member whose id equals userId, or null if none does. Each listed member
     * must have a non-null id, because equals is called on it.
     */
    private MyILVCallMemberInfo getILVCallMembers(String userId) {
        List<MyILVCallMemberInfo> conversations = R1VideoCallManager.getInstance().getILVCallMembers();
        MyILVCallMemberInfo userILVMemberInfo = null;
        for (MyILVCallMemberInfo conversation : conversations) {
            if (conversation.getId().equals(userId)) {
                userILVMemberInfo = conversation;
                break;
            }
        }
        return userILVMemberInfo;
    }

    /**
     * 交换两个位置的用户名片，并隐藏未开摄像头的小窗口
     *
     * @param src
     * @param dest
     */
    private void switchUserCardView(int src, int dest) {
        VideoUserCard srcCard = mUsersView[src];
        VideoUserCard destCard = mUsersView[dest];
        srcCard.switchUserCardView(destCard);

        AVVideoView srcavView = getViewByIndex(src);
        AVVideoView destavView = getViewByIndex(dest);

        LogUtils.d(TAG, "switchUserCard - srcCard:" + srcCard.isHasOpenCamera() + ",destCard:" + destCard.isHasOpenCamera());
        if (!srcCard.isHasOpenCamera() && src != 0) {
            srcavView.setVisibility(1); // GL 视图不可见
        }
        if (!destCard.isHasOpenCamera() && dest != 0) {
            destavView.setVisibility(1); // GL 视图不可见
        }
        userJoin();
    }

    private List<String> getAllMembers() {
        List<String> members = new ArrayList<>();
        members.addAll(R1VideoCallManager.getInstance().getmCallMembers());
        members.add(R1VideoCallManager.getInstance().getCurrentUserId() + "");
        return members;
    }


    /**
     * 交换窗口
     * 主界面的交换
     *
     * @param src 原窗口
     * @param dst 目标窗口
     * @return 父类交换的返回值
     */
    @Override
    public int swapVideoView(int src, int dst) {
        // The super swap runs first, so that getViewByIndex and the card swap see the new
        // placement. The super result is returned unchanged.
        int result = super.swapVideoView(src, dst);
        LogUtils.d(TAG, "swapVideoView - src:" + src + ",dst:" + dst);
        if (mIMyAVRoomViewListener != null) {
            mIMyAVRoomViewListener.doSwapVideoView();
        }
        switchUserCardView(src, dst);  // reset the usercard view info
        // The default background is reapplied only when the main slot took part in the swap.
        if (src == 0 || dst == 0) {
            showFirstBg();
        }
        return result;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    /**
     * Removes the user's video slot through the super class without touching the cards, unlike
     * userExit.
     */
    public void superClearUserView(String id) {
        super.closeUserView(id, 1, true);
    }

    public ViewGroup.LayoutParams getLastUserCardLayout() {
        // The -1 and +1 cancel out, so the card index equals the manager's member count. With 3
        // members, card 3's params are returned; with 4 or more, null.
        int currentSubVideoNum = R1VideoCallManager.getInstance().getILVCallMembers().size() - 1 + 1; // 去掉自己，加上被呼通话
        if (currentSubVideoNum >= 4) {
            return null;
        }
        VideoUserCard userCard = mUsersView[currentSubVideoNum];
        return userCard == null ? null : userCard.getLayoutParams();
    }

    /**
     * Gives the main slot's card, or null before initUsersCardView.
     */
    public VideoUserCard getRootVideoUserCard() {
        VideoUserCard userCard = mUsersView[0];
        return userCard == null ? null : userCard;
    }

    public boolean isUserCardEnable() {
        LogUtils.d(TAG + "_Video_Call", "isUserCardEnable:" + userCardEnable);
        return userCardEnable;
    }

    /**
     * Takes effect on the next _updateUserCardView; cards already shown or hidden are not changed
     * here.
     */
    public void setUserCardEnable(boolean userCardEnable) {
        this.userCardEnable = userCardEnable;
        LogUtils.d(TAG + "_Video_Call", "test decorate setUserCardEnable:" + userCardEnable + " currentThread:" + Thread.currentThread().getName());
    }

    /**
     * Slot 0 fills the screen. Slots 1 to 9 form a strip: gravity 1 is a row at the top, 2 a
     * column at the right, 3 a row at the bottom, and any other value a column at the left. For
     * example, with gravity 1, marginX 10, width 270 and padding 5, the left edges are 10, 285,
     * 560 and so on.
     */
    public void relayoutVideoLayout(int screenWidth, int screenHeight) {
        int top = 0;
        int left = 0;
        // The quarter-screen default is written into the field, so it stays until a setter
        // overrides it. For example, screenWidth 1080 gives a width of 270.
        if (mWidth == 0) {
            mWidth = screenWidth / 4;
        }
        if (mHeight == 0) {
            mHeight = screenHeight / 4;
        }
        for (int i = 0; i < 10; i++) {
            AVVideoView avVideoView = getViewByIndex(i);
            if (avVideoView == null) {
                LogUtils.d(TAG + "_Video_Call", "relayoutVideoLayout error:avVideoView(" + i + ") was null");
                // Stops at the first missing view; earlier slots keep their new positions.
                return;
            }
            if (i == 0) {
                avVideoView.setPosLeft(0);
                avVideoView.setPosTop(0);
                avVideoView.setPosWidth(screenWidth);
                avVideoView.setPosHeight(screenHeight);
            } else {
                switch (mGravity) {
                    case 1:
                        avVideoView.setPosLeft(mMarginX + left);
                        avVideoView.setPosTop(mMarginY);
                        left += mWidth + mPadding;
                        break;
                    case 2:
                        avVideoView.setPosLeft(screenWidth - mWidth - mMarginX);
                        avVideoView.setPosTop(mMarginY + top);
                        top += mHeight + mPadding;
                        break;
                    case 3:
                        avVideoView.setPosLeft(mMarginX + left);
                        avVideoView.setPosTop(screenHeight - mHeight - mMarginY);
                        left += mWidth + mPadding;
                        break;
                    default:
                        avVideoView.setPosLeft(mMarginX);
                        avVideoView.setPosTop(mMarginY + top);
                        top += mHeight + mPadding;
                        break;
                }
                avVideoView.setPosWidth(mWidth);
                avVideoView.setPosHeight(mHeight);
            }
        }
    }

    /**
     * This and the setters below forward to the super class and keep a copy for
     * relayoutVideoLayout.
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        this.mGravity = gravity;
    }

    @Override
    public void setSubMarginX(int marginX) {
        super.setSubMarginX(marginX);
        this.mMarginX = marginX;
    }

    @Override
    public void setSubMarginY(int marginY) {
        super.setSubMarginY(marginY);
        this.mMarginY = marginY;
    }

    @Override
    public void setSubPadding(int padding) {
        super.setSubPadding(padding);
        this.mPadding = padding;
    }

    @Override
    public void setSubWidth(int width) {
        super.setSubWidth(width);
        this.mWidth = width;
    }

    @Override
    public void setSubHeight(int height) {
        super.setSubHeight(height);
        this.mHeight = height;
    }

    public AVRootViewMode getRootViewMode() {
        return rootViewMode;
    }

    public void setRootViewMode(AVRootViewMode rootViewMode) {
        this.rootViewMode = rootViewMode;
    }

    public void hideAllUserCard() {
        LogUtils.d(TAG, "hideAllUserCard:"+mUsersView.length);
        for (VideoUserCard v : mUsersView) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public boolean isWasDestroyed() {
        return wasDestroyed;
    }

    public void setWasDestroyed(boolean wasDestroyed) {
        LogUtils.d(TAG + "_Video_Call", "setWasDestroyed:" + wasDestroyed);
        this.wasDestroyed = wasDestroyed;
    }

    /**
     * The int value is stored but not read in this class.
     */
    public enum AVRootViewMode {
        VideoCall(1),
        OneKeyHome(2);

        AVRootViewMode(int mode) {
            value = mode;
        }

        int value;
    }


    @Override
    public void setAutoOrientation(boolean enable) {
        super.setAutoOrientation(enable);
        // Re-rotation resize is switched on or off together with auto orientation, using the same
        // flag.
        setReRotationResize(enable);
        LogUtils.d(TAG, "Test Orientation setAutoOrientation:"+enable+",hasCode:"+hashCode());
    }

    @Override
    public void setDeviceRotation(int rotation) {
        super.setDeviceRotation(rotation);
        LogUtils.d(TAG, "Test Orientation setDeviceRotation:"+rotation+",hasCode:"+hashCode());
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        super.onSurfaceCreated(gl10, eglConfig);
    }
}
