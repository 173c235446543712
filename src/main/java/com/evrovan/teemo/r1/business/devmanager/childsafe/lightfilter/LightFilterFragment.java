/*
 * Shows and edits a device's light filter setting: an on/off switch and a start/end time window.
 * The device comes from the fragment arguments, and the presenter is created in onCreate. The
 * presenter reloads the setting on every resume and is unsubscribed in onDestroy. Each user edit
 * snapshots the current setting, changes it in place, redraws the screen, then sends it to the
 * presenter. A failed save puts the snapshot back and redraws. setupView reads only mLightFilter,
 * so it is the one place where the widgets are brought in line with state.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.lightfilter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.picker.TimePickerDialog;

@NBSInstrumented
public class LightFilterFragment extends BaseFragment implements LightFilterContact.View,View.OnClickListener {
    private static final String TAG = LightFilterFragment.class.getSimpleName();
    private LightFilterContact.Presenter mPresenter;

    /**
     * Starts as a freshly constructed Light_Filter so setupView can run before any load arrives;
     * showLightFilter later replaces the whole object.
     */
    private DeviceConfig.Baby_Protect_Config.Light_Filter mLightFilter = new DeviceConfig.Baby_Protect_Config.Light_Filter();

    private TextView tv_title;
    private ImageView iv_light_filter_sw;
    private RelativeLayout rl_lightfilter_starttime;
    private TextView tv_start_time;
    private RelativeLayout rl_lightfilter_endtime;
    private TextView tv_end_time;
    private LinearLayout ll_lightfilter_effective_time;

    /**
     * Taken from the "device" argument; its user_id keys every load and save.
     */
    private DeviceBean mDevice;
    // state before the last change, restored when the update fails
    private DeviceConfig.Baby_Protect_Config.Light_Filter mBackupLightFilter;

    /**
     * The bundle must hold a Serializable DeviceBean under "device", because initData reads it
     * during onCreate.
     */
    public static LightFilterFragment newInstance(Bundle bundle){
        LightFilterFragment fragment = new LightFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The inflated layout is kept across view recreation, so initView binds the widgets only once
     * per fragment instance.
     */
    private View view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData() {
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        mPresenter = new LightFilterPresenter(this);
    }

    public void initView(View view){
        tv_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        iv_light_filter_sw = (ImageView) view.findViewById(R.id.iv_light_filter_sw);
        rl_lightfilter_starttime = (RelativeLayout) view.findViewById(R.id.rl_lightfilter_starttime);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        rl_lightfilter_endtime = (RelativeLayout) view.findViewById(R.id.rl_lightfilter_endtime);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        ll_lightfilter_effective_time = (LinearLayout) view.findViewById(R.id.ll_lightfilter_effective_time);

    }

    /**
     * A switcher of 1 shows the "on" icon and the time rows; any other value shows "off" and hides
     * them. Start and end are minute counts formatted by TimeUtils.getHHMM.
     */
    public void setupView(){
        tv_title.setText(R.string.tv_light_filter_title);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);


        iv_light_filter_sw.setOnClickListener(this);
        rl_lightfilter_starttime.setOnClickListener(this);
        rl_lightfilter_endtime.setOnClickListener(this);

        if(mLightFilter.switcher == 1){
            iv_light_filter_sw.setImageResource(R.drawable.on);
            ll_lightfilter_effective_time.setVisibility(View.VISIBLE);
        }else{
            iv_light_filter_sw.setImageResource(R.drawable.off);
            ll_lightfilter_effective_time.setVisibility(View.GONE);
        }

        String startTimeStr = TimeUtils.getHHMM(mLightFilter.mStart);
        tv_start_time.setText(startTimeStr);
        String endTimeStr = TimeUtils.getHHMM(mLightFilter.mEnd);
        tv_end_time.setText(endTimeStr);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate only the first time; setupView still runs each time so a reused view shows the
        // current state.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_lightfilter, container, false);
            initView(view);
        }
        setupView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the screen shows the stored setting after returning here;
        // the response replaces mLightFilter through showLightFilter.
        getPresenter().getLightFilter(mDevice.user_id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes every request still running so no callback reaches this fragment after it
        // is destroyed.
        mPresenter.unsubscribe();
    }


    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public LightFilterContact.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View view) {
        // The trace enter and exit calls wrap the whole click dispatch, including the default
        // branch.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.iv_light_filter_sw:
                lightfilterSWClicked();
                break;
            case R.id.rl_lightfilter_starttime:
                lightfilterStartTimeClick();
                break;
            case R.id.rl_lightfilter_endtime:
                lightfilterEndTimeClick();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void lightfilterSWClicked(){
        // Snapshot taken before the change so showUpdateFailed can restore it.
        mBackupLightFilter = mLightFilter.createCopy();
        // 1 becomes 0, and any other value becomes 1.
        mLightFilter.switcher = mLightFilter.switcher == 1 ? 0 : 1;
        // The screen is redrawn with the new value before the server answers; it only reverts if
        // the save fails.
        setupView();
        getPresenter().updateLightFilter(mDevice.user_id, mLightFilter);
    }

    public void lightfilterStartTimeClick(){
        // mStart is a minute count split into picker defaults: for example 510 gives hour 8 and
        // minute 30.
        int defaultHour = mLightFilter.mStart / 60;
        int defaultMinute = mLightFilter.mStart % 60;
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity())
                .setDefaultHour(defaultHour)
                .setDefaultMinute(defaultMinute)
                .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        LogUtils.d(TAG, times[0] + "时," + times[1] +"分");
                        // times holds hour then minute, so 22 and 15 give 22*60+15 = 1335.
                        int from = times[0] * 60 +times[1];
                        mBackupLightFilter = mLightFilter.createCopy();
                        mLightFilter.mStart = from;
                        setupView();
                        getPresenter().updateLightFilter(mDevice.user_id, mLightFilter);
                    }
                });

        TimePickerDialog dialog = builder.create();
        dialog.show();

    }
    public void lightfilterEndTimeClick(){
        int defaultHour = mLightFilter.mEnd / 60;
        int defaultMinute = mLightFilter.mEnd % 60;
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity())
                .setDefaultHour(defaultHour)
                .setDefaultMinute(defaultMinute)
                .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        LogUtils.d(TAG, times[0] + "时," + times[1] +"分");
                        int to = times[0] * 60 +times[1];
                        // The end must be strictly later than the current start. With start 1335,
                        // picking 22:15 also gives 1335 and is rejected with a toast, leaving the
                        // setting and the snapshot unchanged.
                        if(to <= mLightFilter.mStart){
                            ViewUtils.showToast("结束时间必须晚于开始时间");
                        }else {
                            mBackupLightFilter = mLightFilter.createCopy();
                            mLightFilter.mEnd = times[0] * 60 +times[1];
                            setupView();
                            getPresenter().updateLightFilter(mDevice.user_id, mLightFilter);
                        }

                    }
                });
        TimePickerDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void showLightFilter(DeviceConfig.Baby_Protect_Config.Light_Filter lightFilter) {
        // The object itself is kept, not copied, so later edits change the instance the presenter
        // delivered.
        mLightFilter = lightFilter;
        setupView();
    }

    @Override
    public void showUpdateSuccess(DeviceConfig.Baby_Protect_Config.Light_Filter lightFilter) {

    }

    @Override
    public void showUpdateFailed(int code, String message) {
        ViewUtils.showToast(message);
        // Puts back the snapshot taken by the edit that was sent, then redraws the switch and
        // times from it.
        mLightFilter = mBackupLightFilter;
        setupView();
    }
}
