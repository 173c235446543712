/*
 * Shows one device's page: a list of that device's auto-recorded videos, with a video call button
 * and auto-record controls supplied by the adapter. onCreate reads the device from the fragment
 * arguments, builds the adapter and presenter, and seeds the auto-record flag from the locally
 * cached config. Each time the page becomes visible or resumes, refreshData asks the presenter for
 * config, app store and friend-apply info, and also for recent videos unless this device is in a
 * one-key-home session. The presenter answers through view methods such as showVideos and
 * showDeviceConfig. The scroll offset is kept in totalDy, survives state saving and is posted over
 * RxBus; a call button press checks the network, then picks a call direction from the shared video
 * call manager's one-key-home state before opening the call screen.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.bean.videocall.base.CallDirection;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.RedPointChange;
import com.evrovan.teemo.r1.bus.message.TakePhoto;
import com.evrovan.teemo.r1.bus.message.TeemoScrollUp;
import com.evrovan.teemo.r1.business.autorecord.AutoRecordActivity;
import com.evrovan.teemo.r1.business.videocall.VideoCallActivity;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.VideoCallUtils;
import com.evrovan.teemo.r1.utils.VideoSuccessRateTestUtils;

import java.util.ArrayList;
import java.util.List;

public class TeemoItemFragment extends BaseFragment implements TeemoItemContract.View, TeemoItemAdapter.videoCallBtnLisenter, TeemoItemAdapter.AutoRecordLisenter {

    private static final String TAG = TeemoItemFragment.class.getSimpleName();
    /**
     * Read from the "device" argument in onCreate; every later method dereferences it, so the
     * fragment must be built through newInstance.
     */
    public DeviceBean mDevice;
    /**
     * Set by updateOneKeyHomeState when the event is for this device, and consumed once by the
     * next onResume.
     */
    public boolean shoudOneKeyHomeAttachBack = false;
    public int mAuto_record = 0;//是否开启自动录制
    public Handler mHandler = new Handler();
    private View view;
    private RecyclerView mRecyclerView;
    private TeemoItemAdapter mAdapter;
    private TeemoItemPresenter mPresenter;
    private List<VideoItem> mAutoRecordVideos;
    private boolean hasRefreshedData = false;
    //记录滑动的垂直距离
    private int totalDy = 0;
    /**
     * Last clamped offset that was posted, so checkScroll only posts on a change; it starts at 0,
     * so an unscrolled page posts nothing.
     */
    private int mSendScrollDy = 0;
    private static final String KEY_ITEM = "key_item";

    /**
     * Stores the device under the "device" key that onCreate reads back; creating the fragment any
     * other way leaves getArguments null and onCreate fails.
     */
    public static TeemoItemFragment newInstance(DeviceBean deviceBean) {
        TeemoItemFragment fragment = new TeemoItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", deviceBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list instance is given to the adapter and later refilled in place by
        // showVideos, so it must not be reassigned.
        mAutoRecordVideos = new ArrayList<>();
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        mAdapter = new TeemoItemAdapter(getActivity(), mAutoRecordVideos, mDevice);
        mAdapter.setVideoCallBtnLisenter(this);
        mAdapter.setAutoRecordListener(this);

        mPresenter = new TeemoItemPresenter(this, mDevice.user_id);
        mPresenter.subscribe();
        mAuto_record = 0;
        // The cached config gives the adapter an auto-record value before the network config
        // arrives; if nothing is cached, the value stays 0 until showDeviceConfig supplies one.
        DeviceConfig mDeviceoConfig = DeviceConfigRepository.getInstance().getLocalDeviceConfig(mDevice.user_id);
        if (mDeviceoConfig != null) {
            mAuto_record = mDeviceoConfig.auto_record;
            mAdapter.setAutoRecrod(mAuto_record);
        }

        if (savedInstanceState != null) {
            // Restores the scroll offset saved in onSaveInstanceState, so the bar state posted by
            // checkScroll matches the restored list position.
            totalDy = savedInstanceState.getInt("totalDy", 0);
        }
        LogUtils.d(TAG, "test lifeCircle " + getUserName() + " onCreate ");
        LogUtils.d(TAG, " userID: " + mDevice.user_id + "  ----- onScrolled ----onCreate(): totalDy :" + totalDy);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("totalDy", totalDy);
        LogUtils.d(TAG, " userID: " + mDevice.user_id + "  ----- onScrolled ----onSaveInstanceState(): totalDy :" + totalDy);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again when the view is recreated, so
        // the RecyclerView, its adapter and its scroll listener are set up only once per fragment
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_teemo_item, null);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy is positive when content moves up, so totalDy becomes more negative the
                    // further the list is scrolled; for example, two scrolls of 40 and 60 from the
                    // top give -100.
                    totalDy = TeemoItemFragment.this.totalDy - dy;
                    checkScroll(totalDy);
                }
            });
        }
        setupView();
        LogUtils.d(TAG + "_Video_Call", getUserName() + " TeemoItemFragment onCreateView :" + getUserName());
        return view;
    }

    private void setupView() {
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public TeemoItemContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showVideos(List<VideoItem> list) {
        mAutoRecordVideos.clear();
        mAutoRecordVideos.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateOneKeyHomeState(String deviceId) {
        // The event may be for another device's page, so only a matching user_id arms the
        // attach-back done in onResume.
        if (deviceId.equals(mDevice.user_id)) {
            shoudOneKeyHomeAttachBack = true;
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops presenter callbacks from reaching a fragment that is being
        // destroyed.
        mPresenter.unsubscribe();
        // This checks only the global homing flag, not whether this device is the one homing, so
        // destroying any device page ends an active home session.
        if (R1VideoCallManager.getInstance().isVideoHomeing) {
            R1VideoCallManager.getInstance().onDestroy();
        }
        super.onDestroy();
        LogUtils.d(TAG, " userID: " + mDevice.user_id + "  ----- onScrolled ----onDestroy(): totalDy was cleared !");
        LogUtils.d(TAG, "test lifeCircle:" + getUserName() + " onDestroy ");
    }

    @Override
    public void videoCallBtnClicked() {
        // With no network, a one-button notice is shown and no call is made.
        if (!AppInfoUtils.isNetWorkStateWell()) {
            String tips = getString(R.string.tv_videocall_has_no_network);
            CommonDialog.showOneBtnDialog(getActivity(), tips, getString(R.string.tv_sure), new CommonDialog.Callback() {
                @Override
                public void ok() {

                }

                @Override
                public void cancel() {
                }
            });
        } else if (NetWorkUtils.getAPNType(MyApplication.getInstance()) != 1) {

            String tips_title = MyApplication.getInstance().getString(R.string.tv_tips);
            String tips = MyApplication.getInstance().getString(R.string.videocall_4G_tips);
            String tips_continue = MyApplication.getInstance().getString(R.string.tv_continue);
            String tips_cancel = MyApplication.getInstance().getString(R.string.tv_cancel);
            CommonDialog.showTwoBtnWithTitleDialog(getActivity(), tips_title, tips, tips_continue, tips_cancel, new CommonDialog.Callback() {
                @Override
                public void ok() {
                    makeVideoCall();
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            makeVideoCall();
        }
    }

    /**
     * Always opens VideoCallActivity for this device, passing the local user id, the target's name
     * and icon, and a one-member call list. The "type" extra depends on the one-key-home state:
     * while connected or showing video, it converts the session to a video call if the device
     * auto-answers for admins, otherwise it ends home and calls out; while connecting, it ends
     * home and calls out; otherwise it simply calls out.
     */
    public void makeVideoCall(){

        R1VideoCallManager.getInstance().resetTcpOfflineTimer();
        LogUtils.d(TAG, " videoCallBtnClicked makeVideoCall ");
        VideoSuccessRateTestUtils.setVideocall_btn_click_stamp(System.currentTimeMillis());
        DeviceConfig mDeviceConfig = DeviceConfigRepository.getInstance().getLocalDeviceConfig(mDevice.user_id);
        Intent intent = new Intent();
        intent.putExtra("userId", mDevice.user_id);
        intent.setClass(getActivity(), VideoCallActivity.class);
        String targetUserName;
        String targetUserImage;
        Family currentFamily = R1UserManager.getInstance().getCurrentFamily();
        Member targetUser = currentFamily.findMemberById(mDevice.user_id);
        targetUserName = targetUser.name;
        targetUserImage = targetUser.getIconUrl();

        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(mDevice.user_id);

        Bundle bundle = new Bundle();
        bundle.putString("LocalUserId", "" + LoginRepository.getInstance().getUserId());
        bundle.putString("userName", targetUserName);
        bundle.putString("userHeadImage", targetUserImage);
        bundle.putStringArrayList("callMembers", userIds);
        bundle.putInt("CallType", 2);//主动呼

        LogUtils.d(TAG, "isVideoHoming:" + R1VideoCallManager.getInstance().isVideoHomeing + ",onekeyhomeState:" + VideoCallUtils.getOnekeyHomeState());

        if (R1VideoCallManager.getInstance().isVideoHomeing && (VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.Connected || VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.HasVideo)) {//视频通话中
            if (mDeviceConfig != null && mDeviceConfig.admin_auto_answer == 1) {
                VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall);
                bundle.putInt("type", CallDirection.OneKeyHomeConvert2Video.getValue());//视频中看
                intent.putExtra("arguments", bundle);
                startActivity(intent);
                LogUtils.d(TAG + "_Video_Call", "admin_auto_answer was true,OnekeyHomeState was Connected,now OneKeyHomeConvert2Video");
            } else {
                LogUtils.d(TAG + "_Video_Call", "admin_auto_answer was false,OnekeyHomeState was Connected,now endOneKeyHome and make callout");

                // If the adapter has not yet sent its delayed home TCP message, it is cancelled so
                // it cannot fire after the session is ended below.
                if (mAdapter.hasSendDelayedHomeTcp()) {
                    LogUtils.d(TAG, "hasSendDelayedHomeTcp true  - Connected");
                } else {
                    LogUtils.d(TAG, "hasSendDelayedHomeTcp false,cancel home tcp - Connected ");
                    mAdapter.cancelSendOneKeyhomeIfCan();
                }
                R1VideoCallManager.getInstance().endOneKeyHome();
                VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall);
                bundle.putInt("type", CallDirection.CallOut.getValue());
                // A 2 s delay (the call screen counts makeCallDelay in seconds) is passed after
                // endOneKeyHome, giving the ended home session time to wind down before the
                // outgoing call starts.
                bundle.putInt("makeCallDelay", 2);
                intent.putExtra("arguments", bundle);
                startActivity(intent);
            }
            return;
        } else if (R1VideoCallManager.getInstance().isVideoHomeing && VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.Connecting) {
            LogUtils.d(TAG + "_Video_Call", "OnekeyHomeState was Connecting,now endOneKeyHome and make callout");
            if (mAdapter.hasSendDelayedHomeTcp()) {
                LogUtils.d(TAG, "hasSendDelayedHomeTcp true");
            } else {
                LogUtils.d(TAG, "hasSendDelayedHomeTcp false,cancel home tcp");
                mAdapter.cancelSendOneKeyhomeIfCan();
            }
            R1VideoCallManager.getInstance().endOneKeyHome();
            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall);
            bundle.putInt("type", CallDirection.CallOut.getValue());//去打电话
            bundle.putInt("makeCallDelay", 2);
            intent.putExtra("arguments", bundle);
            startActivity(intent);
        } else {
            LogUtils.d(TAG + "_Video_Call", "OnekeyHomeState was NotConnected,now make callout");
            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall);
            bundle.putInt("type", CallDirection.CallOut.getValue());//去打电话
            intent.putExtra("arguments", bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only forwards resume to the video call manager when the homing session belongs to this
        // device, unlike onPause, which forwards for any session.
        if (isCurrentDeviceHoming()) {
            R1VideoCallManager.getInstance().onResume();
        } else {
            LogUtils.d(TAG, "this device not inOneKeyHoming ,not call onResume");
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        LogUtils.d(TAG, "test lifeCircle TeemoItemFragment:" + getUserName() + ":onResume - userVisibleHint:" + this.getUserVisibleHint() + "hasRefreshedData:" + hasRefreshedData + " userID:" + (mDevice != null ? mDevice.user_id : 0));
        // Covers a page that was made visible before its presenter existed; hasRefreshedData stops
        // a second refresh when setUserVisibleHint has already done one.
        if (this.getUserVisibleHint() && !hasRefreshedData) {
            hasRefreshedData = true;
            refreshData();
        }

        // Rejoining the home session waits for resume so the adapter acts on a visible page; the
        // flag is cleared first so it happens once per event.
        if (shoudOneKeyHomeAttachBack) {
            shoudOneKeyHomeAttachBack = false;
            mAdapter.attachBack2OneKeyHome();
        }
    }

    /**
     * True only when a session is running and the manager reports this device as its target; both
     * checks are needed because the manager is shared by all device pages.
     */
    public boolean isCurrentDeviceHoming() {
        boolean isVideoHomeing = R1VideoCallManager.getInstance().isVideoHomeing;
        boolean isCurrentDeviceHoming = R1VideoCallManager.getInstance().isInTargetUserId(mDevice.user_id);
        return isVideoHomeing && isCurrentDeviceHoming;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The pager may show the page before its onCreate has read the device; onResume then
            // does the first refresh.
            if (!hasRefreshedData && mPresenter != null) {
                hasRefreshedData = true;
                refreshData();
            }
            LogUtils.d(TAG, "test lifeCircle:" + getUserName() + ":setUserVisibleHint:" + isVisibleToUser + ",refresh Data");
        } else {
            // Clearing the flag when hidden makes the next time the page is shown refresh again.
            hasRefreshedData = false;
        }
        LogUtils.d(TAG, "test lifeCircle:" + getUserName() + ":setUserVisibleHint:" + isVisibleToUser + ",isAdded:" + isAdded());
    }

    /**
     * Must run after onCreate, as it uses the presenter and mDevice without null checks.
     */
    public void refreshData() {
        getPresenter().getDeviceConfig(mDevice.user_id);
        getPresenter().updateAppStoreInfo(mDevice.user_id);
        getPresenter().updateFriendApplyInfo();
        // Videos are not requested for a device in a home session, so the list keeps whatever it
        // last showed.
        if (!isCurrentDeviceHoming()) {// 在回家中，不请求最近视频
            mPresenter.loadVideos(mDevice.user_id);
        }
        LogUtils.d(TAG, "refreshData:" + getUserName() + "mDevice.user_id:" + mDevice.user_id + ",loadVideos()");
    }

    //截屏
    public void takeScreenShot() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (R1VideoCallManager.getInstance().isVideoHomeing) {
            R1VideoCallManager.getInstance().onPause();
        }
        // Together with setUserVisibleHint, this makes each resume or reshow trigger exactly one
        // refresh.
        hasRefreshedData = false;
        LogUtils.d(TAG, "test lifeCircle:" + getUserName() + " onPause ");
    }

    /**
     * Rebinds the current device to the adapter and reposts the saved scroll offset; the post is
     * skipped if the clamped offset has not changed since the last one.
     */
    public void refreshView() {
        if (mAdapter != null) {
            mAdapter.setDeviceBean(mDevice);
        }
        LogUtils.d(TAG + "_Video_Call", "recylerViewTop refreshView and checkScroll");
        checkScroll();
    }

    /**
     * Falls back to the device's user id when the member is missing or has a blank name, and
     * returns an empty string when there is no device yet; used in log lines.
     */
    public String getUserName() {
        String username = "";
        if (mDevice != null) {
            Member member = R1UserManager.getInstance().findMemberById(mDevice.user_id);
            if (member != null && !StringUtils.isBlank(member.name)) {
                username = member.name;
            } else {
                username = mDevice.user_id + "";
            }
        }
        return username;
    }

    public int getScrollTotalDy() {
        return totalDy;
    }

    public void setScrollTotalDy(int totalDy) {
        this.totalDy = totalDy;
    }

    /**
     * The offset is clamped to -MaxScollHeight only to decide whether to post. With a maximum of,
     * say, 300, moving from -350 to -400 clamps both to -300, so nothing more is posted. Positive
     * offsets are not clamped. The event carries the unclamped totalDy field, not the argument.
     */
    public void checkScroll(int mTotalDy) {
        int toSendDy = mTotalDy;
        if (-toSendDy > TeemoScrollUp.MaxScollHeight) {
            toSendDy = -TeemoScrollUp.MaxScollHeight;
        }
        if (mSendScrollDy != toSendDy) {
            mSendScrollDy = toSendDy;
            TeemoScrollUp teemoScrollUp = new TeemoScrollUp();
            teemoScrollUp.userId = mDevice.user_id;
            teemoScrollUp.scrollUpDistacne = totalDy;
            RxBus.getDefault().post(teemoScrollUp);
            LogUtils.d(TAG, "updateNarBarState  ----- onScrolled ----- checkScroll(" + totalDy + "),userId:" + mDevice.user_id + ",checkScroll - totalDy:" + totalDy + ",mDevice.hashCode:" + mDevice.hashCode());
        }
    }

    public void checkScroll() {
        LogUtils.d(TAG, "updateNarBarState checkScroll() userId:" + mDevice.user_id + "checkScroll:");
        checkScroll(getScrollTotalDy());
    }

    /**
     * Estimates how far the list has scrolled from the first visible item, assuming every item is
     * as tall as that one. For example, position 2 with a height of 100 and a top of -30 gives
     * 2*100+30 = 230. It returns 0 before the view exists or when that item has no view.
     */
    public int getScollYDistance() {
        int distance = 0;
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisiableChildView = layoutManager.findViewByPosition(position);
            if (firstVisiableChildView == null) {
                distance = 0;
            } else {
                int itemHeight = firstVisiableChildView.getHeight();
                distance = (position) * itemHeight - firstVisiableChildView.getTop();
                LogUtils.d(TAG, "findFirstVisibleItemPosition:" + position + ",itemHeight:" + itemHeight + ",distance:" + distance);

            }
        }
        return distance;
    }

    @Override
    public void updateRedPoint() {
        // Only announces that red-point state changed; listeners on the bus read the new state
        // themselves.
        RedPointChange redPointChange = new RedPointChange();
        RxBus.getDefault().post(redPointChange);
    }

    @Override
    public void setLastFramePic(TakePhoto lastFramePic) {
        if (mAdapter != null) {
            mAdapter.setMlastFramePic(lastFramePic);
        }
    }

    @Override
    public void showDeviceConfig(DeviceConfig deviceConfig) {
        // A null config is ignored, keeping the auto-record value from the cache or from an
        // earlier response.
        if (deviceConfig != null) {
            mAuto_record = deviceConfig.auto_record;
            if (mAdapter != null) {
                mAdapter.setAutoRecrod(mAuto_record);
            }
        }
    }

    public void cancelSendOneKeyHome() {
        if (mAdapter != null) {
            mAdapter.cancelSendOneKeyhomeIfCan();
        }
    }

    @Override
    public void videoItemClicked(VideoItem videoItem) {
        TraceManager.getInstance().sendPing("main", "click", "autorecord_videoitem");
        Intent intent = new Intent(getActivity(), AutoRecordActivity.class);
        intent.putExtra("device", mDevice);
        intent.putExtra("videoItem", videoItem);
        startActivity(intent);
    }

    @Override
    public void checkMoreClicked() {
        TraceManager.getInstance().sendPing("main", "click", "autorecord_checkmore");
        Intent intent = new Intent(getActivity(), AutoRecordActivity.class);
        intent.putExtra("device", mDevice);
        startActivity(intent);
    }
}
