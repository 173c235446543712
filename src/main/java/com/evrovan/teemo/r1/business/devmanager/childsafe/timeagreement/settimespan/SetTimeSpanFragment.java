/*
 * Edits one time span of an internet time agreement: its start and end, stored as minutes after
 * midnight, and a seven-character day pattern. The agreement and a span index arrive in the
 * fragment arguments. An index inside the span list edits that span in place, and any other index
 * builds a default span that is appended on save. Time pickers and day buttons change mTimeSpan
 * and then redraw through setupView. Save or delete sends the whole agreement through the
 * presenter, and a success closes the screen with a back press.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement.settimespan;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.picker.TimePickerDialog;

/**
 * 设置上网时间段— 设置使用时间段(单个)
 */
@NBSInstrumented
public class SetTimeSpanFragment extends BaseFragment implements SetTimeSpanContact.View, View.OnClickListener {
    private static final String TAG = SetTimeSpanFragment.class.getSimpleName();
    private View view;
    private TextView tv_backBtn, tv_rightBtn, tv_title;
    private RelativeLayout rl_starttime, rl_endTime, rl_delete;
    private TextView tv_startTime, tv_endTime;
    /**
     * The agreement from the arguments; save and delete change its span list and then send all of
     * it.
     */
    private DeviceConfig.Baby_Protect_Config.Time_App_Config mTimeAgreement;
    private TextView tv_week_1, tv_week_2, tv_week_3, tv_week_4, tv_week_5, tv_week_6, tv_week_7;
    private TextView weekTvs[];
    private SetTimeSpanContact.Presenter mPresenter;
    /**
     * Position of the edited span in time_config; a value at or past the list size means a new
     * span.
     */
    private int timeSpanIndex = 0;
    /**
     * The span being edited; when editing, it is the list element itself, so time and day changes
     * write straight into mTimeAgreement.
     */
    private DeviceConfig.Baby_Protect_Config.Time_App_Config.Time_Config mTimeSpan = new DeviceConfig.Baby_Protect_Config.Time_App_Config.Time_Config();
    /**
     * One flag per day button, with '1' meaning selected; this default is kept when the span's
     * week is blank and is replaced by the span's own pattern otherwise.
     */
    private char days[] = {'1', '1', '1', '1', '1', '0', '0'};
    private DeviceBean mDevice;
    public static final int ADD_NEW_TIMESPAN = 1;
    public static final int MODIFY_TIMESPAN = 0;
    private int operateType = MODIFY_TIMESPAN;   //时间段操作类型(1:添加新时间段 0:编辑原有时间段)，默认编辑原有

    public static SetTimeSpanFragment newInstance(Bundle bundle) {
        SetTimeSpanFragment setTimeSpanFragment = new SetTimeSpanFragment();
        setTimeSpanFragment.setArguments(bundle);
        return setTimeSpanFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData() {
        mPresenter = new SetTimeSpanPresenter(this);
        // The arguments must hold time_app_config with a non-null time_config list, and device, or
        // this setup fails.
        mTimeAgreement = (DeviceConfig.Baby_Protect_Config.Time_App_Config) getArguments().getSerializable("time_app_config");
        timeSpanIndex = getArguments().getInt("index");
        // Example: with two spans, index 1 edits the second span and index 2 creates a new one.
        if(timeSpanIndex < mTimeAgreement.time_config.size()) {  //编辑原已有时间段
            mTimeSpan = mTimeAgreement.time_config.get(timeSpanIndex);
            operateType = MODIFY_TIMESPAN;
        } else {   //添加新的时间段
            mTimeSpan = createDefaultTimeSpan();
            operateType = ADD_NEW_TIMESPAN;
        }

        mDevice = (DeviceBean) getArguments().getSerializable("device");
    }

    /**
     * 如果添加时间段，新创建一个默认时间段
     */
    public DeviceConfig.Baby_Protect_Config.Time_App_Config.Time_Config createDefaultTimeSpan() {
        DeviceConfig.Baby_Protect_Config.Time_App_Config.Time_Config timeConfig = new DeviceConfig.Baby_Protect_Config.Time_App_Config.Time_Config();
        // Times are minutes after midnight: 7*60 = 420 is 07:00 and 22*60 = 1320 is 22:00; the
        // week pattern sets the first five days.
        timeConfig.mStart = 7 * 60;
        timeConfig.mEnd = 22 * 60;
        timeConfig.week = "1111100";
        timeConfig.mSwitch = 1;
        return timeConfig;
    }


    public void initView(View view) {
        tv_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        tv_backBtn = (TextView) view.findViewById(R.id.activity_base_title_left_tv);
        tv_rightBtn = (TextView) view.findViewById(R.id.activity_base_title_right_tv);
        rl_starttime = (RelativeLayout) view.findViewById(R.id.rl_start);
        tv_startTime = (TextView) view.findViewById(R.id.tv_timespan_start);
        rl_endTime = (RelativeLayout) view.findViewById(R.id.rl_end);
        tv_endTime = (TextView) view.findViewById(R.id.tv_timespan_end);
        tv_week_1 = (TextView) view.findViewById(R.id.tv_week_1);
        tv_week_2 = (TextView) view.findViewById(R.id.tv_week_2);
        tv_week_3 = (TextView) view.findViewById(R.id.tv_week_3);
        tv_week_4 = (TextView) view.findViewById(R.id.tv_week_4);
        tv_week_5 = (TextView) view.findViewById(R.id.tv_week_5);
        tv_week_6 = (TextView) view.findViewById(R.id.tv_week_6);
        tv_week_7 = (TextView) view.findViewById(R.id.tv_week_7);
        // The array order matches the days array, so weekTvs[i] shows days[i].
        weekTvs = new TextView[]{tv_week_1, tv_week_2, tv_week_3, tv_week_4, tv_week_5, tv_week_6, tv_week_7};
        rl_delete = (RelativeLayout)view.findViewById(R.id.rl_delete);
    }

    public void setupView() {
        // Redraws everything from mTimeSpan, which is why the pickers call this after changing a
        // time; the listeners are set again on each call.
        String startTimeStr = TimeUtils.getHHMM(mTimeSpan.mStart);
        String endTimeStr = TimeUtils.getHHMM(mTimeSpan.mEnd);
        tv_startTime.setText(startTimeStr);
        tv_endTime.setText(endTimeStr);
        updateWeeksState(mTimeSpan.week);

        view.findViewById(R.id.activity_base_title_left_iv).setVisibility(View.GONE);
        tv_title.setText("设置使用时间段");
        tv_backBtn.setText("取消");
        tv_backBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_2d3440));
        tv_backBtn.setTextSize(16);
        tv_backBtn.setVisibility(View.VISIBLE);
        tv_backBtn.setOnClickListener(this);

        tv_rightBtn.setVisibility(View.VISIBLE);
        tv_rightBtn.setText("保存");
        tv_rightBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_4D90FC));
        tv_rightBtn.setTextSize(16);
        tv_rightBtn.setOnClickListener(this);

        tv_week_1.setOnClickListener(this);
        tv_week_2.setOnClickListener(this);
        tv_week_3.setOnClickListener(this);
        tv_week_4.setOnClickListener(this);
        tv_week_5.setOnClickListener(this);
        tv_week_6.setOnClickListener(this);
        tv_week_7.setOnClickListener(this);
        rl_starttime.setOnClickListener(this);
        rl_endTime.setOnClickListener(this);
        rl_delete.setOnClickListener(this);

        // The first span, at index 0, can never be deleted, and a span that is not yet saved has
        // nothing to delete.
        if(operateType == ADD_NEW_TIMESPAN || timeSpanIndex == 0) {
            rl_delete.setVisibility(View.GONE);
        } else {
            rl_delete.setVisibility(View.VISIBLE);
        }
    }

    public void updateWeeksState(String weeks) {
        if (StringUtils.isBlank(weeks)) {
            return;
        }
        // The pattern may hold at most seven characters, one per button, or refreshWeekBtns
        // indexes past the end of weekTvs.
        days = weeks.toCharArray();
        refreshWeekBtns();
    }

    public void refreshWeekBtns() {
        for (int i = 0; i < days.length; i++) {
            // Any character other than '1' leaves its button unselected.
            if (("" + days[i]).equals("1")) {
                weekTvs[i].setSelected(true);
            } else {
                weekTvs[i].setSelected(false);
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the widgets are looked up once while
        // setupView runs on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settimespan, container, false);
            initView(view);
        }
        setupView();
        return view;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public SetTimeSpanContact.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View v) {
        // Click tracing enter and exit calls wrap the dispatch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.rl_delete:
                deleteTimeSpan();
                break;
            case R.id.activity_base_title_left_tv:
                getActivity().onBackPressed();
                break;
            case R.id.activity_base_title_right_tv:
                saveConfig();
                break;
            case R.id.rl_start:
                setStartTime();
                break;
            case R.id.rl_end:
                setEndTime();
                break;
            case R.id.tv_week_1:
                clickWeekBtn(0);
                break;
            case R.id.tv_week_2:
                clickWeekBtn(1);
                break;
            case R.id.tv_week_3:
                clickWeekBtn(2);
                break;
            case R.id.tv_week_4:
                clickWeekBtn(3);
                break;
            case R.id.tv_week_5:
                clickWeekBtn(4);
                break;
            case R.id.tv_week_6:
                clickWeekBtn(5);
                break;
            case R.id.tv_week_7:
                clickWeekBtn(6);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void clickWeekBtn(int index) {
        // Flips one flag; for example, '1111100' clicked at index 5 becomes '1111110'.
        if ("1".equals("" + days[index])) {
            days[index] = '0';
        } else {
            days[index] = '1';
        }
        // Kept in the span like its times, so redrawing after a time is picked keeps the days.
        mTimeSpan.week = String.valueOf(days);
        refreshWeekBtns();
    }


    public void saveConfig() {
        String tmpWeeks = String.valueOf(days);
        // At least one day must be selected; an all-clear pattern only shows a tip and sends
        // nothing.
        if(tmpWeeks.equals("0000000")) {
            ViewUtils.showToast(R.string.tv_select_week_tips);
        } else {
            mTimeSpan.week = tmpWeeks;
            // The contains check keeps a second save, after a failed one, from appending the same
            // new span twice; an edited span is already in the list.
            if(operateType == ADD_NEW_TIMESPAN && !mTimeAgreement.time_config.contains(mTimeSpan)) {
                mTimeAgreement.time_config.add(mTimeSpan);
            }
            getPresenter().updateTimeAgreement(mDevice.user_id, mTimeAgreement);
        }
    }

    public void setStartTime() {
        // Example: an mStart of 450 opens the picker at hour 7, minute 30.
        int defaultHour = mTimeSpan.mStart / 60;
        int defaultMinute = mTimeSpan.mStart % 60;

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity())
                .setDefaultHour(defaultHour)
                .setDefaultMinute(defaultMinute)
                .setLeftBtnName("取消")
                .setRightBtnName("确定")
                .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        LogUtils.d(TAG, times[0]+"时,"+times[1]+"分");
                        // The start time must be strictly earlier than the end; an equal or later
                        // time is refused with a toast.
                        int from = times[0]*60+times[1];
                        if(from >= mTimeSpan.mEnd) {
                            ViewUtils.showToast("开始时间必须早于结束时间");
                        } else {
                            mTimeSpan.mStart = from;
                            setupView();
                        }
                    }
                });
        TimePickerDialog dialog = builder.create();
        dialog.show();
    }

    public void setEndTime() {
        int defaultHour = mTimeSpan.mEnd / 60;
        int defaultMinute = mTimeSpan.mEnd % 60;

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity())
                .setDefaultHour(defaultHour)
                .setDefaultMinute(defaultMinute)
                .setLeftBtnName("取消")
                .setRightBtnName("确定")
                .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        LogUtils.d(TAG, times[0]+"时,"+times[1]+"分");
                        // times[0] is the hour and times[1] the minute. Example: with mStart 420,
                        // picking 07:00 gives 420 and is refused, while 07:01 gives 421 and is
                        // kept.
                        int to = times[0]*60+times[1];
                        if(to <= mTimeSpan.mStart) {
                            ViewUtils.showToast("结束时间必须晚于开始时间");
                        } else {
                            mTimeSpan.mEnd = times[0]*60+times[1];
                            setupView();
                        }
                    }
                });
        TimePickerDialog dialog = builder.create();
        dialog.show();
    }

    public void deleteTimeSpan() {
        // Removes the edited span object from the list and sends the shortened agreement; success
        // then closes the screen as a save does.
        mTimeAgreement.time_config.remove(mTimeSpan);
        getPresenter().updateTimeAgreement(mDevice.user_id, mTimeAgreement);
    }

    /**
     * A successful save or delete closes the screen through a back press.
     */
    @Override
    public void showUpdateSuccess(DeviceConfig.Baby_Protect_Config.Time_App_Config timeAppConfig) {
        (getActivity()).onBackPressed();
    }

    /**
     * On failure the screen stays open with the edits kept, and only the message is shown.
     */
    @Override
    public void showUpdateFailed(int code, String msg) {
        ViewUtils.showToast(msg);
    }

}
