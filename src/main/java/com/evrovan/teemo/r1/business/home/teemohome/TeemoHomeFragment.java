/*
 * Shows the user's bound devices as swipeable pages, with one TeemoItemFragment per device, under
 * a top bar holding a title, an add button, a settings icon and a page indicator. The presenter is
 * subscribed in onCreate, and its getDevices result arrives at showDevices or showEmpty, which
 * swap the layouts and refill the shared mDevices list that the adapter reads. setPrimaryItem
 * stores the visible page in taskFragment, which other methods use to cancel or refresh the
 * one-key-home video. The bar's alpha follows each device's stored scroll state, and changing page
 * or stopping the fragment ends the session through R1VideoCallManager.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.videocall.base.CallDirection;
import com.evrovan.teemo.r1.bus.message.MakeCallDelay;
import com.evrovan.teemo.r1.bus.message.TeemoScrollUp;
import com.evrovan.teemo.r1.business.devmanager.settings.SettingsActivity;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.InviteMemberActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.videocall.VideoCallActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.RedPointUtils;
import com.evrovan.teemo.r1.utils.ScreenShot;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.VideoCallUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.CirclePageIndicator;
import com.evrovan.teemo.r1.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TeemoHomeFragment extends BaseFragment implements View.OnClickListener, TeemoHomeContract.View, ViewPager.OnPageChangeListener {

    private static final String TAG = TeemoHomeFragment.class.getSimpleName();
    /**
     * Cached root view; onCreateView reuses it when the fragment's view is recreated, so view
     * lookups and adapter wiring run once per fragment instance.
     */
    private View view;

    private RelativeLayout rl_top_nar;
    private ViewPager mViewPager;
    private TextView tv_r1title;
    private ImageView iv_teemo_add;
    private RelativeLayout rl_r1setting;
    private ImageView iv_r1setting;
    private ImageView iv_setting_redpoint;
    private CirclePageIndicator pi_teemo_indicator;
    private ImageView iv_more;
    /**
     * Created in onCreate, before any view exists, and unsubscribed in onDestroy.
     */
    private TeemoHomePresenter mPresenter;
    private FamilyAdapter mAdapter;
    private ImageView iv_title_cover;
    private View emptyLay;
    private View deviceLay;
    /**
     * The one list instance read by FamilyAdapter; showDevices replaces its contents in place, so
     * the adapter always sees the current devices.
     */
    private List<DeviceBean> mDevices;
    private View addDevice;

    /**
     * Assigned only by FamilyAdapter.setPrimaryItem; it stays null until the pager has shown a
     * page, so every use is null-checked.
     */
    private TeemoItemFragment taskFragment;
    /**
     * Null until initCurrentDevice or onPageSelected runs on a non-empty list; updateNarBarState,
     * loginUserKillOff and takeScreenShot dereference it without a check.
     */
    private DeviceBean currentDevice;
    private Handler mHandler = new Handler();
    /**
     * Index into mDevices; onPageSelected compares against it to tell a real page change from a
     * repeat selection.
     */
    private int currentPos = 0;
    private boolean holdVideoStream = false;
    private int lastPageState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevices = new ArrayList<>();
        initData();
        // The child fragment manager nests the page fragments inside this fragment's lifecycle.
        mAdapter = new FamilyAdapter(getChildFragmentManager());
        mPresenter = new TeemoHomePresenter(this);
        mPresenter.subscribe();
		LogUtils.d(TAG,"test lifeCircle TeemoHomeFragment onDestroy");
    }

    public void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are inflated only once; on later calls the old tree is returned and its
        // listeners and adapter stay attached.
        if (view == null) {
            LogUtils.d(TAG + "_Video_Call", "onCreateView - initView and adapter Again! ");
            view = inflater.inflate(R.layout.fragment_teemo_home, null);
            rl_top_nar = view.findViewById(R.id.rl_top_nar);
            mViewPager = view.findViewById(R.id.teemo_viewpager);
            tv_r1title = view.findViewById(R.id.tv_r1title);
            iv_teemo_add = view.findViewById(R.id.iv_teemo_add);
            rl_r1setting = view.findViewById(R.id.rl_r1setting);
            iv_r1setting = view.findViewById(R.id.iv_r1setting);
            iv_setting_redpoint = view.findViewById(R.id.iv_setting_redpoint);
            pi_teemo_indicator = view.findViewById(R.id.pi_teemo_indicator);
            iv_more = view.findViewById(R.id.iv_r1setting);
            iv_title_cover = view.findViewById(R.id.iv_title_cover);
            emptyLay = view.findViewById(R.id.empty_lay);
            deviceLay = view.findViewById(R.id.device_lay);
            addDevice = view.findViewById(R.id.add_device);
            addDevice.setOnClickListener(this);
            iv_teemo_add.setOnClickListener(this);
            iv_more.setOnClickListener(this);
            mViewPager.setAdapter(mAdapter);
            // Page callbacks are registered through the indicator, not the pager, so
            // onPageSelected reaches this class by way of CirclePageIndicator.
            pi_teemo_indicator.setViewPager(mViewPager);
            pi_teemo_indicator.setOnPageChangeListener(this);
        }

        // These steps run on every call, even when the view is reused: re-measure the bar, restore
        // the selection from the current list, then ask for a fresh list, which arrives at
        // showDevices.
        measureNavBarHeight();
        initCurrentDevice();
        mPresenter.getDevices();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared flag on each resume; onStop reads it to decide whether the home video
        // may be ended.
        VideoCallUtils.holdVideoStream = false;
        // The user info is not refreshed while a one-key-home video is active.
        if (shouldRefresh()) {
            getPresenter().updateUserInfo();
            LogUtils.d(TAG + "_Video_Call", "onResume - getPresenter().updateUserInfo()");
        }
        checkRedpoint();
        initNarBarState();
        updateTitle();
		LogUtils.d(TAG,"test lifeCircle TeemoHomeFragment onResume");
    }

    public void measureNavBarHeight() {
        // The listener removes itself after the first layout, so the bar bottom is cached once per
        // call. Below SDK 16 removal is skipped, so it fires on every layout pass and rewrites the
        // value.
        ViewTreeObserver observer = rl_top_nar.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    rl_top_nar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                //获取高度的地方
                int nar_bottom = rl_top_nar.getBottom();
                CacheVariableUtils.getInstance().setHomeNavBarBottom(nar_bottom);
                LogUtils.d(TAG, "nar_bottom:" + nar_bottom);
            }
        });
    }

    public void initNarBarState() {
        // No-op before the first page has become primary.
        if (taskFragment != null) {
            taskFragment.checkScroll();
        }
    }

    public boolean shouldRefresh() {
        // True only when no one-key-home video is running.
        return !R1VideoCallManager.getInstance().isVideoHomeing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		LogUtils.d(TAG,"test lifeCircle TeemoHomeFragment onDestroy");
        mPresenter.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The session ends only when it is active and no other code set holdVideoStream after
        // onResume cleared it. The pending send is cancelled before endOneKeyHome is called.
        if (R1VideoCallManager.getInstance().isVideoHomeing && !VideoCallUtils.holdVideoStream) {
            LogUtils.d(TAG + "_Video_Call", "onStop - endOneKeyHome - cancelDelayedHome");
            if (taskFragment != null) {
                taskFragment.cancelSendOneKeyHome();
            }
            R1VideoCallManager.getInstance().endOneKeyHome(1000);
        }
    }

    @Override
    public void onClick(View view) {
        // The enter and exit calls bracket the whole switch so the click is traced as one event.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.add_device:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivity(intent);
                break;
            // Settings opens only when a current device exists, and that device is passed as the
            // "device" extra. Otherwise the click is only traced.
            case R.id.rl_r1setting:
            case R.id.iv_r1setting:
                TraceManager.getInstance().sendPing("main", "click", "setting");
                if (currentDevice != null) {
                    Intent intent1 = new Intent(getActivity(), SettingsActivity.class);
                    intent1.putExtra("device", currentDevice);
                    startActivity(intent1);
                }
                break;
            case R.id.iv_teemo_add:
                TraceManager.getInstance().sendPing("main", "click",
                        "mainadd");
                showPopUpWindow();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void checkRedpoint() {
        // The red point depends on the current device's user_id and stays hidden while there is no
        // device.
        if (currentDevice != null && RedPointUtils.shouldTeemoManagerRedPoint(currentDevice.user_id)) {
            iv_setting_redpoint.setVisibility(View.VISIBLE);
        } else
            iv_setting_redpoint.setVisibility(View.GONE);
    }

    public void showPopUpWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.window_bind, null);
        // The last argument makes the popup focusable. Together with the non-null background and
        // setOutsideTouchable, this lets a touch outside dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        RelativeLayout upTv = (RelativeLayout) contentView.findViewById(R.id.rl_add_device);
        upTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                TraceManager.getInstance().sendPing("main", "click", "mainbind");
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        RelativeLayout downTv = (RelativeLayout) contentView.findViewById(R.id.rl_add_parent);
        downTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                TraceManager.getInstance().sendPing("main", "click",
                        "maininvite");
                popupWindow.dismiss();
                Intent intents = new Intent();
                intents.setClass(getActivity(), InviteMemberActivity.class);
                startActivity(intents);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Pairs with showBackgroundAlpha(true) after showing, so the dim state is reset however
        // the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showBackgroundAlpha(false);
            }
        });
        // Anchored below the add button, shifted 137dp left and 5dp up, with both offsets
        // converted to pixels.
        popupWindow.showAsDropDown(iv_teemo_add, DensityUtils.dip2px(-137), -DensityUtils.dip2px(5));
        showBackgroundAlpha(true);
    }

    public void showBackgroundAlpha(boolean open) {
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public TeemoHomeContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showDevices(List<DeviceBean> devices) {
        // devices must not be null, because size() is read before anything else.
        LogUtils.d(TAG, "test data showDevices:" + devices.size());
        emptyLay.setVisibility(View.GONE);
        rl_r1setting.setVisibility(View.VISIBLE);
        deviceLay.setVisibility(View.VISIBLE);
        // The list is refilled in place, then both the adapter and the indicator are notified so
        // the page count matches the new list.
        mDevices.clear();
        mDevices.addAll(devices);
        mAdapter.notifyDataSetChanged();
        pi_teemo_indicator.notifyDataSetChanged();
        String deviceNames = "";
        // Builds a comma-separated name list for the log only. Devices whose member is unknown add
        // an empty name.
        for (DeviceBean deviceBean : devices) {
            deviceNames = deviceNames + getUserName(deviceBean) + ",";
        }
        LogUtils.d(TAG, "showDevices:" + deviceNames);
        // With an empty list, currentDevice and currentPos keep their previous values.
        if (devices.size() > 0) {
            initCurrentDevice();
        }
        // The indicator shows only with two or more pages.
        refreshIndicator();
        checkRedpoint();
    }

    public void refreshIndicator() {
        if (mDevices.size() > 1) {
            pi_teemo_indicator.setVisibility(View.VISIBLE);
        } else {
            pi_teemo_indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void toLogin() {
        // The video SDK is logged out before the login screen opens.
        R1VideoCallManager.getInstance().logoutSDK();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void showEmpty() {
        LogUtils.d(TAG, "test data  showEmpty");
        emptyLay.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the settings area's layout space, so the bar does not
        // shift.
        rl_r1setting.setVisibility(View.INVISIBLE);
        deviceLay.setVisibility(View.GONE);
    }

    @Override
    public void refreshHomeVideoRegion() {
        // The view is refreshed only when the visible page is attached to its activity.
        if (taskFragment != null) {
            if (taskFragment.isAdded()) {
                taskFragment.refreshView();
                LogUtils.d(TAG + "_Video_Call", "refreshHomeVideoRegion refreshView ");
            }
        }
    }

    @Override
    public void makeCallDelay(final MakeCallDelay makcall) {
        // The toast appears at once, and the call itself starts after delayTime.
        ViewUtils.showToast(getString(R.string.sending_videocall));
        // Runs on the main thread after delayTime ms. It is not cancelled on destroy, so it can
        // fire after the fragment is gone; isAdded() then skips the call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    makeCall(makcall.targetDeviceUserId);
                }
            }
        }, makcall.delayTime);

    }

    @Override
    public void updateNarBarState(TeemoScrollUp teemoScrollUp) {
        // The scroll state is stored on the matching device so onPageSelected can restore the bar
        // later. The bar changes now only if the event belongs to the current device.
        DeviceBean deviceBean = findDeviceById(teemoScrollUp.userId);
        if (deviceBean != null) {
            deviceBean.teemoScrollUp = teemoScrollUp;
        }
        if (currentDevice.user_id.equals(teemoScrollUp.userId))
            refreshNavBarState(teemoScrollUp);

    }

    /**
     * Linear search that returns the first device whose user_id equals userId, or null. Every
     * device's user_id must be non-null.
     */
    public DeviceBean findDeviceById(String userId) {
        DeviceBean targetDeviceBean = null;

        for (int i = 0; i < mDevices.size(); i++) {
            DeviceBean deviceBean = mDevices.get(i);
            if (deviceBean.user_id.equals(userId)) {
                targetDeviceBean = deviceBean;
                break;
            }
        }
        return targetDeviceBean;
    }

    /**
     * A negative scrollUpDistacne means upward scroll and is flipped positive; a positive one
     * clamps to 0, which gives alpha 255. The ratio to MaxScollHeight is cut to one decimal, so
     * the bar fades in tenths. At 55% of MaxScollHeight, 0.55 becomes 0.5 and alpha is
     * (int)(255*0.5)=127. At 100% or more, the bar is hidden.
     */
    public void refreshNavBarState(TeemoScrollUp teemoScrollUp) {
        if (teemoScrollUp != null) {
            int tmp_scrollDistance = Math.max(-teemoScrollUp.scrollUpDistacne, 0);
            double scrollPercent = tmp_scrollDistance * 1.0 / (TeemoScrollUp.MaxScollHeight);
            double scrollPercent1 = ((int) (scrollPercent * 10)) * 1.0 / 10;
            if (scrollPercent1 < 1) {
                rl_top_nar.setVisibility(View.VISIBLE);
                int alpha = (int) (255 * (1 - scrollPercent1));
                LogUtils.d(TAG, "updateNarBarState setNavBarAlpha scrollDistance:" + teemoScrollUp.scrollUpDistacne + "scrollPercent1:" + scrollPercent1 + "alpha:" + alpha);
                setNavBarAlpha(alpha);
            } else
                rl_top_nar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets title text, icons and indicator to the alpha value, which is at most 255 here. The
     * two-digit hex prefix forms #AARRGGBB for Color.parseColor, so 127 gives "#7f383f4b".
     */
    public void setNavBarAlpha(int value) {
        String alpha = getAlphaValue(value);
        String textColor = "#" + alpha + "383f4b";

        String alpha_pageController = getAlphaValue(value);
        String pageControlColor = "#" + alpha_pageController + "716B5D";
        String pageControlSelectedColor = "#" + alpha_pageController + "ffffff";

        LogUtils.d(TAG, "setNavBarAlpha:" + value + ",textColor:"
                + textColor + ",pageControlColor:" + pageControlColor + ",pageControlSelectedColor:" + pageControlSelectedColor);
        tv_r1title.setTextColor(Color.parseColor(textColor));
        // mutate() gives each drawable its own state, so the alpha change does not reach other
        // views that share the same resource.
        iv_title_cover.getBackground().mutate().setAlpha(value);
        iv_teemo_add.getDrawable().mutate().setAlpha(value);
        iv_r1setting.getDrawable().mutate().setAlpha(value);
        iv_setting_redpoint.getDrawable().mutate().setAlpha(value);

        pi_teemo_indicator.setFillColor(Color.parseColor(pageControlSelectedColor));
        pi_teemo_indicator.setPageColor(Color.parseColor(pageControlColor));
    }

    /**
     * Pads single hex digits, so 10 gives "0a" and 255 gives "ff". Values above 255 would give
     * more than two digits.
     */
    public String getAlphaValue(int value) {
        String alpha = Integer.toHexString(value);
        if (alpha.length() == 1)
            alpha = "0" + alpha;
        return alpha;
    }

    /**
     * Cancels the pending send, ends the session, marks one-key-home as locked for the current
     * device in the shared cache, then refreshes the page so it can reflect the lock.
     * currentDevice must be set.
     */
    @Override
    public void loginUserKillOff() {
        LogUtils.d(TAG, "loginUserKillOff:endOneKeyHome(1000)");
        if (taskFragment != null) {
            taskFragment.cancelSendOneKeyHome();
        }
        R1VideoCallManager.getInstance().endOneKeyHome(1000);
        CacheVariableUtils.getInstance().setOneKeyHomeLocked(currentDevice.user_id, true);
        //refreshView
        if (taskFragment != null)
            taskFragment.refreshView();
    }

    /**
     * Cancels only the pending send and leaves any running session alone.
     */
    @Override
    public void cancelOnekeyHomeTcp() {
        if (taskFragment != null) {
            taskFragment.cancelSendOneKeyHome();
        }
    }

    /**
     * Starts an outgoing call to toId. The name and avatar stay empty when the member is unknown.
     * The call details travel in a nested bundle under "arguments", with callMembers holding the
     * single target id.
     */
    public void makeCall(String toId) {
        Intent intent = new Intent();
        intent.putExtra("userId", toId);
        intent.setClass(getActivity(), VideoCallActivity.class);
        String targetUserName = "";
        String targetUserImage = "";
        Member targetUser = R1UserManager.getInstance().findMemberById(toId);
        if (targetUser != null) {
            targetUserImage = targetUser.getIconUrl();
            targetUserName = targetUser.name;
        }

        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(toId);

        Bundle bundle = new Bundle();
        // Prefixing "" turns the login user id into a String.
        bundle.putString("LocalUserId", "" + LoginRepository.getInstance().getUserId());
        bundle.putString("userName", targetUserName);
        bundle.putString("userHeadImage", targetUserImage);
        bundle.putStringArrayList("callMembers", userIds);
        bundle.putInt("CallType", 2);
        bundle.putInt("type", CallDirection.CallOut.getValue());
        intent.putExtra("arguments", bundle);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Records the selection as the logged-in user's last device, which initCurrentDevice reads
        // later. It ends the session only on a real index change, always cancels a pending send,
        // then restores the bar from the device's saved scroll state, where null leaves the bar
        // unchanged.
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        currentDevice = mDevices.get(position);
        LogUtils.d(TAG + "_Video_Call", "onPageSelected - position:" + position + ",currentDevice:" + currentDevice.user_id);
        CacheVariableUtils.getInstance().setLastOneKeyHomeUserId("" + LoginRepository.getInstance().getUserId(), currentDevice.user_id);
        updateTitle();
        if (position != currentPos) {
            currentPos = position;
            LogUtils.d(TAG + "_Video_Call", "onPageSelected - change2aNewPosition:" + position);
            LogUtils.d(TAG + "_Video_Call", "onPageSelected - endOneKeyHome(1000)");
            R1VideoCallManager.getInstance().endOneKeyHome(1000);
        }
        if (taskFragment != null) {
            taskFragment.cancelSendOneKeyHome();
        }
        checkRedpoint();
        LogUtils.d(TAG + "_Video_Call", "onPageSelected - position:" + position + ",currentDevice:" + currentDevice.user_id + ",refreshNavBarState:" + currentDevice.teemoScrollUp);
        refreshNavBarState(currentDevice.teemoScrollUp);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The title is the member's name, or the member's user_id if the name is blank, plus a fixed
     * suffix. An unknown member gets a fixed default title. Nothing changes while no device is
     * selected.
     */
    public void updateTitle() {
        if (currentDevice != null) {
            Member member = R1UserManager.getInstance().findMemberById(currentDevice.user_id);
            String titleStr;
            if (member != null) {
                if (!StringUtils.isBlank(member.name)) {
                    titleStr = member.name + "的家";
                } else {
                    titleStr = member.user_id + "的家";
                }
            } else {
                titleStr = "糖猫在家";
            }
            tv_r1title.setText(titleStr);
            tv_r1title.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * Falls back to the device user_id when the member is unknown or has a blank name. mDevices
     * must be non-empty, because get(currentPos) is called first.
     */
    public String getUserName() {
        String username = "";
        DeviceBean deviceBean = mDevices.get(currentPos);
        if (deviceBean != null) {
            Member member = R1UserManager.getInstance().findMemberById(deviceBean.user_id);
            if (member != null) {
                username = member.name;
            }
            if (StringUtils.isBlank(username))
                username = "" + deviceBean.user_id;
        }
        return username;
    }

    /**
     * Unlike getUserName(), an unknown member yields "" here. The user_id fallback applies only to
     * a known member with a blank name.
     */
    public String getUserName(DeviceBean deviceBean) {
        String username = "";
        if (deviceBean != null) {
            Member member = R1UserManager.getInstance().findMemberById(deviceBean.user_id);
            if (member != null) {
                username = member.name;
                if (StringUtils.isBlank(username))
                    username = "" + deviceBean.user_id;
            }
        }
        return username;
    }

    /**
     * It prefers the last device saved for this user. If that device is absent, it keeps
     * currentPos, which is 0 at first, limited to the last index of the refreshed list.
     */
    public void initCurrentDevice() {
        // With no devices, currentPos and currentDevice are left unchanged.
        if (mDevices == null || mDevices.size() == 0)
            return;
        // Keyed by the logged-in user's id as a string; onPageSelected writes this value.
        String deviceId = CacheVariableUtils.getInstance().getLastOneKeyHomeUserId("" + LoginRepository.getInstance().getUserId());
        int pos = getDevicePositionByUserId(deviceId);
        if (pos != -1) {
            currentPos = pos;
            currentDevice = mDevices.get(currentPos);
            mViewPager.setCurrentItem(currentPos);
            LogUtils.d(TAG + "_Video_Call", "initCurrentDevice - lastOneKeyHomeDevice:" + getUserName(currentDevice) + " - onPageSelected: " + currentPos);
        } else {
            // If currentPos was 3 and the list shrank to 2 devices, min(3, 1) selects index 1.
            currentPos = Math.min(currentPos, mDevices.size() - 1);
            currentDevice = mDevices.get(currentPos);
            mViewPager.setCurrentItem(currentPos);
        }
        LogUtils.d(TAG, "test lifeCircle initCurrentDevice :" + currentDevice + ",position:" + currentPos);
        updateTitle();
    }

    /**
     * Each device gets its own file, because the device user_id is appended to the constant path.
     * currentDevice must be set.
     */
    public void takeScreenShot() {
        String filePath = Constants.TeemoHomeScreenShotPath + currentDevice.user_id;
        ScreenShot.takeScreenShot(getActivity(), filePath);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
     * state, so a page fragment can be recreated by getItem.
     */
    private class FamilyAdapter extends FragmentStatePagerAdapter {
        public FamilyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the device at its position when the fragment is created.
            TeemoItemFragment fragment = TeemoItemFragment.newInstance(mDevices.get(position));
            LogUtils.d(TAG, "FamilyAdapter,getItem:" + position + ",TeemoItemFragment:" + fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows mDevices, so the adapter must be notified after each change to the
            // list.
            return mDevices.size();
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            TeemoItemFragment fragment = (TeemoItemFragment) object;
            if (fragment != taskFragment) {
                taskFragment = (TeemoItemFragment) object;
                if (taskFragment.isAdded()) {
                    taskFragment.refreshView();
                    LogUtils.d(TAG + "_Video_Call", "setPrimaryItem - currentFragment refreshView:" + position);
                }
            }
            // After the list changes, a kept fragment may hold a different device than its
            // position now has. The fragment is then rebound to that device and its data and view
            // are reloaded. The size check keeps get(position) within range.
            if (taskFragment != null && taskFragment.mDevice != null && mDevices.size() > position && !mDevices.get(position).user_id.equals(taskFragment.mDevice.user_id)) {
                taskFragment.mDevice = mDevices.get(position);
                taskFragment.refreshData();
                taskFragment.refreshView();
                LogUtils.d(TAG, "currentFragment refreshView()");
            }
            // The base class still updates its own primary item.
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Returns the first index whose user_id equals userId, or -1. A null userId never matches,
     * because equals(null) is false.
     */
    public int getDevicePositionByUserId(String userId) {
        int pos = -1;
        for (int i = 0; i < mDevices.size(); i++) {
            DeviceBean deviceBean = mDevices.get(i);
            if (deviceBean.user_id.equals(userId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
