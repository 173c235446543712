/*
 * Shows and edits one device's child-protection settings: an eye-protection switch, a time-alert
 * switch, a weekday/weekend control mode, and for weekdays and weekends a use time, a rest time
 * and an allowed start–end window. onCreate reads the device from the arguments and builds the
 * presenter. onCreateView and onResume ask the presenter for the configuration, which comes back
 * through showBabyProtect; that method stores it as the working copy, snapshots it and redraws
 * every row. Each edit changes the working copy in place first and then sends the whole object to
 * changeConfigure with a key naming the changed field. On failure, showSetFailed copies the
 * snapshot back and redraws, so the screen again matches the last configuration received.
 */
package com.evrovan.teemo.r1.business.devicemanager.safe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.business.devicemanager.safe.childprotectselect.ChildProtectSelectActivity;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceBean;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.data.source.remote.data.Member;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.picker.DataPickerDialog;
import com.evrovan.teemo.r1.view.picker.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for every settings row and as the SafeContract.View that
 * SafePresenter reports results to, so one instance both starts changes and receives their
 * outcome.
 */
@NBSInstrumented
public class SafeFragment extends BaseFragment implements View.OnClickListener, SafeContract.View{
    private final static String TAG = SafeFragment.class.getSimpleName();
    /**
     * Device whose settings are shown; its user_id is the key for every presenter call, so it must
     * be set before the view is created.
     */
    private DeviceBean mDevice;
    /**
     * Working copy that the pickers and switches change in place before the server answers; it may
     * be out of step with the server until a result arrives.
     */
    private DeviceConfig.BabyProtect mBabyProtect = new DeviceConfig.BabyProtect();
    /**
     * Field-by-field snapshot of the last configuration passed to showBabyProtect; recoverConfig
     * copies it back into mBabyProtect when a change is rejected.
     */
    private DeviceConfig.BabyProtect cachedBabyProtect = new DeviceConfig.BabyProtect();
    /**
     * Inflated root kept across view re-creation, so onCreateView inflates and looks up views only
     * the first time.
     */
    private View view;
    private SafeContract.Presenter mPresenter;

    private TextView title;
    private ImageView mEye_protect;
    private ImageView mWatchTime;
    private LinearLayout rl_app_playtime;
    private TextView text_child_name;
    private RelativeLayout rl_protected_childs;
    private RelativeLayout rl_time_control_mode;
    private TextView tv_time_control_mode_value;
    private RelativeLayout rl_weedday_time_every_use;
    private TextView tv_weekday_every_use_time_value;

    private RelativeLayout rl_weedday_time_every_rest;
    private TextView tv_every_rest_time_value;

    private RelativeLayout rl_weedday_time_interval;
    private TextView tv_weekday_start;
    private TextView tv_weekday_end;

    private RelativeLayout rl_weedend_time_every_use;
    private TextView tv_weekend_every_use_time_value;

    private RelativeLayout rl_weekend_time_every_rest;
    private TextView tv_weekend_every_rest_time_value;

    private RelativeLayout rl_weedend_time_interval;
    private TextView tv_weekend_start;
    private TextView tv_weekend_end;
    /**
     * Request code for the child-selection screen; onActivityResult ignores the result, and the
     * refreshed setting is picked up by the getConfigure call in onResume when this fragment comes
     * back.
     */
    private static final int CHILDSELEC_RESULTCODE = 100;
    private TextView tv_title_weekday_time_control;
    private TextView tv_title_margin;
    private LinearLayout ll_weekend;
    /**
     * Display labels for the pickers, filled by initData; each must stay index-aligned with the
     * matching "_value" string array that the pickers read, because a picked position is used as
     * an index into that array.
     */
    private List<String> rest_time_list;
    private List<String> every_use_time_list;
    private RadioGroup mRadioGroup;
    /**
     * Codes for time_alert_config.control_type: 1 means weekends are set apart from weekdays, 2
     * means every day uses the weekday settings.
     */
    private int WEEK_END_DIFFRENT = 1;
    private int WEEK_END_SAME = 2;

    /**
     * The bundle must hold a Serializable DeviceBean under "device"; onCreate reads it without a
     * check, and every later call uses its user_id.
     */
    public static Fragment newInstance(Bundle bundle) {
        SafeFragment fragment = new SafeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No null check: missing arguments or a missing "device" entry fails here or later at
        // mDevice.user_id.
        mDevice = (DeviceBean) getArguments().getSerializable("device");

        // The presenter is created once per fragment instance and reused by every later request.
        mPresenter = new SafePresenter(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment's view is rebuilt, the cached root is returned as is, so the
        // findViewById lookups below run only once.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_safe,null);
            title = (TextView) view.findViewById(R.id.activity_base_title_tv);
            mEye_protect = (ImageView) view.findViewById(R.id.iv_eye_protect);
            mWatchTime = (ImageView) view.findViewById(R.id.watch_time);
            rl_app_playtime = (LinearLayout) view.findViewById(R.id.rl_app_playtime);
            ImageView left  = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    getActivity().finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            text_child_name = (TextView) view.findViewById(R.id.text_child_name);
            rl_protected_childs = (RelativeLayout) view.findViewById(R.id.rl_protected_childs);
            rl_time_control_mode = (RelativeLayout) view.findViewById(R.id.rl_time_control_mode);
            tv_time_control_mode_value = (TextView) view.findViewById(R.id.tv_time_control_mode_value);

            tv_title_weekday_time_control = (TextView) view.findViewById(R.id.tv_title_weekday_time_control);
            tv_title_margin = (TextView) view.findViewById(R.id.tv_title_margin);

            rl_weedday_time_every_use = (RelativeLayout) view.findViewById(R.id.rl_weedday_time_every_use);
            tv_weekday_every_use_time_value = (TextView) view.findViewById(R.id.tv_weekday_every_use_time_value);

            rl_weedday_time_every_rest = (RelativeLayout) view.findViewById(R.id.rl_weedday_time_every_rest);
            tv_every_rest_time_value = (TextView) view.findViewById(R.id.tv_every_rest_time_value);

            rl_weedday_time_interval = (RelativeLayout) view.findViewById(R.id.rl_weedday_time_interval);
            tv_weekday_start = (TextView) view.findViewById(R.id.tv_weekday_start);
            tv_weekday_end = (TextView) view.findViewById(R.id.tv_weekday_end);

            ll_weekend = (LinearLayout) view.findViewById(R.id.ll_weekend);
            rl_weedend_time_every_use = (RelativeLayout) view.findViewById(R.id.rl_weedend_time_every_use);
            tv_weekend_every_use_time_value = (TextView) view.findViewById(R.id.tv_weekend_every_use_time_value);

            rl_weekend_time_every_rest = (RelativeLayout) view.findViewById(R.id.rl_weekend_time_every_rest);
            tv_weekend_every_rest_time_value = (TextView) view.findViewById(R.id.tv_weekend_every_rest_time_value);

            rl_weedend_time_interval = (RelativeLayout) view.findViewById(R.id.rl_weedend_time_interval);
            tv_weekend_start = (TextView) view.findViewById(R.id.tv_weekend_start);
            tv_weekend_end = (TextView) view.findViewById(R.id.tv_weekend_end);
        }
        // These run on every call, even when the view is reused: the label lists are rebuilt and
        // the same listeners are set again, which only replaces the earlier ones.
        initData();
        setupView();
        // On first display this request and the one in onResume both go out, so showBabyProtect
        // may be called twice.
        mPresenter.getConfigure(mDevice.user_id);
        return view;
    }

    /**
     * Copies the two label arrays into lists because DataPickerDialog.Builder.setData is given a
     * List.
     */
    public void initData(){
        rest_time_list = new ArrayList<String>();
        String tmp[] = getResources().getStringArray(R.array.rest_time_list);
        for(int i = 0; i < tmp.length; i++){
            rest_time_list.add(tmp[i]);
        }
        String tmp1[] = getResources().getStringArray(R.array.every_use_time_list);
        every_use_time_list = new ArrayList<String>();
        for(int i = 0; i < tmp1.length; i++){
            every_use_time_list.add(tmp1[i]);
        }

    }


    /**
     * Registers this fragment as the listener for every tappable row; onClick tells them apart by
     * view id.
     */
    private void setupView(){
        title.setText(R.string.safe);
        mWatchTime.setOnClickListener(this);
        mEye_protect.setOnClickListener(this);
        rl_protected_childs.setOnClickListener(this);
        rl_time_control_mode.setOnClickListener(this);
        rl_weedday_time_every_use.setOnClickListener(this);
        rl_weedday_time_every_rest.setOnClickListener(this);
        rl_weedend_time_every_use.setOnClickListener(this);
        rl_weekend_time_every_rest.setOnClickListener(this);
        tv_weekday_start.setOnClickListener(this);
        tv_weekday_end.setOnClickListener(this);
        tv_weekend_start.setOnClickListener(this);
        tv_weekend_end.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Ids with no case fall through with no action; each case either flips a switch and sends
        // it, or opens a picker or dialog that sends the change itself.
        switch (view.getId()){
            case R.id.rl_protected_childs:
                go2SelectedChild2Protect();
                break;
            case R.id.iv_eye_protect:
                // Guards the case where a click comes before any configuration has arrived; a
                // fresh default object is toggled and sent instead.
                if(null == mBabyProtect){
                    mBabyProtect = new DeviceConfig.BabyProtect();
                }
                // Flips 1 to 0 and any other value to 1, so an unset 0 becomes 1 (on); the image
                // only changes once showBabyProtect redraws.
                mBabyProtect.eye_protect = mBabyProtect.eye_protect == 1 ? 0:1;
                mPresenter.changeConfigure(mDevice.user_id, "eye_protect", mBabyProtect);
                break;
            case R.id.watch_time:
                if(null == mBabyProtect){
                    mBabyProtect = new DeviceConfig.BabyProtect();
                }
                mBabyProtect.time_alert = mBabyProtect.time_alert == 1 ? 0:1;
                mPresenter.changeConfigure(mDevice.user_id, "time_alert", mBabyProtect);
                break;
            case R.id.rl_time_control_mode:
                showChooseControlModeDialog();
                break;
            case R.id.rl_weedday_time_every_use:
                setWeekDay_useTime();
                break;
            case R.id.rl_weedday_time_every_rest:
                setWeedDay_restTime();
                break;
            case R.id.tv_weekday_start:
                setWeedDay_useStart();
                break;
            case R.id.tv_weekday_end:
                setWeedDay_useEnd();
                break;
            case R.id.rl_weedend_time_every_use:
                setWeekEnd_useTime();
                break;
            case R.id.rl_weekend_time_every_rest:
                setWeekEnd_restTime();
                break;
            case R.id.tv_weekend_start:
                setWeedEnd_useStart();
                break;
            case R.id.tv_weekend_end:
                setWeedEnd_useEnd();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Flips control_type between the two codes; any value other than 1 (for example 0 or 2)
     * becomes 1, then the whole object is sent with the "control_type" key.
     */
    public void changeControlMode(){
        if(mBabyProtect.time_alert_config.control_type == WEEK_END_DIFFRENT){
            mBabyProtect.time_alert_config.control_type = WEEK_END_SAME;
        }else{
            mBabyProtect.time_alert_config.control_type = WEEK_END_DIFFRENT;
        }
        getPresenter().changeConfigure(mDevice.user_id,"control_type",mBabyProtect);
    }

    /**
     * Opens a list picker of use-time labels; the stored minute value is matched against
     * every_use_time_list_value to preselect its row, and the chosen row's value string becomes
     * the new weekday use_time.
     */
    public void setWeekDay_useTime() {
        String  values[] = getResources().getStringArray(R.array.every_use_time_list_value);
        // The stored int is turned into a string so it can be compared with the string-array
        // entries; e.g. 60 becomes "60" and selects the row whose value is "60", or row 0 if no
        // entry matches.
        int defaultSelect = getPosition(values,""+ mBabyProtect.time_alert_config.weekday.use_time);
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(getActivity()).setSelection(defaultSelect).setData(every_use_time_list)
                .setTitle("取消")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        LogUtils.d(TAG, "itemName:" + itemValue +",position:"+position+",itemValue:" + values[position]);
                        // The picked position indexes the value array, not the label list, so the
                        // stored number is the value-array entry; a non-numeric entry would make
                        // Integer.valueOf throw.
                        mBabyProtect.time_alert_config.weekday.use_time = Integer.valueOf(values[position]);
                        getPresenter().changeConfigure(mDevice.user_id, "weekday.use_time", mBabyProtect);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        DataPickerDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Linear search for the first entry equal to valueSelected; a null array or no match gives 0.
     * E.g. values {"30","60","90"} with "60" returns 1, with "45" returns 0.
     */
    public int getPosition(String values[], String valueSelected){
        int defaultSelect = 0;
        if(null != values){
            for(int i = 0; i < values.length; ++i){
                if(values[i].equals(valueSelected)){
                    defaultSelect = i;
                    break;
                }
            }
        }
        return defaultSelect;
    }

    public void setWeedDay_restTime(){
        String  values[] = getResources().getStringArray(R.array.rest_time_list_value);
        // Same flow as the weekday use-time picker, but over the rest-time labels and the
        // rest_time_list_value array.
        int defaultSelect = getPosition(values,""+ mBabyProtect.time_alert_config.weekday.rest_time);
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(getActivity()).setData(rest_time_list).setSelection(defaultSelect)
                .setTitle("取消")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        // Reads the value array again at selection time; it gives the same entries
                        // as the one read above for the preselection.
                        String  values[] = getResources().getStringArray(R.array.rest_time_list_value);
                        LogUtils.d(TAG, "itemName:" + itemValue + ",position:"+position + ",itemValue:" + values[position]);
                        mBabyProtect.time_alert_config.weekday.rest_time = Integer.valueOf(values[position]);
                        getPresenter().changeConfigure(mDevice.user_id, "weekday.rest_time", mBabyProtect);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        DataPickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Times are stored as minutes after midnight; the picker opens on the current weekday start,
     * e.g. 510 gives 510/60 = 8 hours and 510%60 = 30 minutes, i.e. 08:30.
     */
    public void setWeedDay_useStart() {
        int defaultHour = mBabyProtect.time_alert_config.weekday.from/60;
        int defaultMinute = mBabyProtect.time_alert_config.weekday.from%60;
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity()).setDefaultHour(defaultHour).setDefaultMinute(defaultMinute)
                .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        LogUtils.d(TAG, times[0] + "时," + times[1] + "分");
                        // The picker returns hour in times[0] and minute in times[1]; 9:15 becomes
                        // 9*60+15 = 555.
                        int from = times[0]*60+times[1];
                        // A start equal to or after the current end is refused with a toast and
                        // nothing is stored or sent, keeping from < to; e.g. with to = 600,
                        // picking 10:00 (600) is refused.
                        if(from >= mBabyProtect.time_alert_config.weekday.to){
                            ViewUtils.showToast("开始时间必须早于结束时间");
                        }else {
                            mBabyProtect.time_alert_config.weekday.from = times[0]*60+times[1];
                            getPresenter().changeConfigure(mDevice.user_id, "weekday.from", mBabyProtect);
                        }
                    }
                });
        TimePickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Mirror of the start picker for the weekday end; it opens on the current end time split into
     * hours and minutes.
     */
    public void setWeedDay_useEnd(){
        int defaultHour = mBabyProtect.time_alert_config.weekday.to/60;
        int defaultMinute = mBabyProtect.time_alert_config.weekday.to%60;
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity()).setDefaultHour(defaultHour).setDefaultMinute(defaultMinute)
                .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        LogUtils.d(TAG, times[0] + "时," + times[1] + "分");
                        int to = times[0]*60+times[1];
                        // An end equal to or before the current start is refused; e.g. with from =
                        // 480, picking 08:00 (480) is refused and 08:01 (481) is accepted.
                        if(to <= mBabyProtect.time_alert_config.weekday.from){
                            ViewUtils.showToast("结束时间必须晚于开始时间");
                        }else {
                            mBabyProtect.time_alert_config.weekday.to = times[0]*60+times[1];
                            getPresenter().changeConfigure(mDevice.user_id, "weekday.to", mBabyProtect);
                        }
                    }
                });
        TimePickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same as the weekday start picker but reads and writes the weekend window and sends the
     * "weekend.from" key.
     */
    public void setWeedEnd_useStart(){
        int defaultHour = mBabyProtect.time_alert_config.weekend.from/60;
        int defaultMinute = mBabyProtect.time_alert_config.weekend.from%60;
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity()).setDefaultHour(defaultHour).setDefaultMinute(defaultMinute)
                .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        LogUtils.d(TAG, times[0] + "时," + times[1] + "分");
                        int from = times[0]*60+times[1];
                        if(from >= mBabyProtect.time_alert_config.weekend.to){
                            ViewUtils.showToast("开始时间必须早于结束时间");
                        }else {
                            mBabyProtect.time_alert_config.weekend.from = times[0]*60+times[1];
                            getPresenter().changeConfigure(mDevice.user_id, "weekend.from", mBabyProtect);
                        }
                    }
                });
        TimePickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens on the current weekend end time; the accepted value is sent with the "weekend.to" key.
     */
    public void setWeedEnd_useEnd(){
        int defaultHour = mBabyProtect.time_alert_config.weekend.to/60;
        int defaultMinute = mBabyProtect.time_alert_config.weekend.to%60;
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity()).setDefaultHour(defaultHour).setDefaultMinute(defaultMinute)
                .setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        LogUtils.d(TAG, times[0] + "时," + times[1] + "分");
                        int to = times[0]*60+times[1];
                        // This applies the same rule as the weekday end time: the weekend end time
                        // must be strictly after the weekend start time. The start pickers apply
                        // the mirror check against the end time.
                        if(to <= mBabyProtect.time_alert_config.weekend.from){
                            ViewUtils.showToast("结束时间必须晚于开始时间");
                        }else {
                            mBabyProtect.time_alert_config.weekend.to = times[0]*60+times[1];
                            getPresenter().changeConfigure(mDevice.user_id, "weekend.to", mBabyProtect);
                        }
                    }
                });
        TimePickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Weekend counterpart of the weekday use-time picker, sharing the same label and value arrays
     * and writing weekend.use_time.
     */
    public void setWeekEnd_useTime(){
        String  values[] = getResources().getStringArray(R.array.every_use_time_list_value);
        int defaultSelect = getPosition(values,""+ mBabyProtect.time_alert_config.weekend.use_time);
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(getActivity()).setData(every_use_time_list).setSelection(defaultSelect)
                .setTitle("取消")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        LogUtils.d(TAG, "itemName:" + itemValue + ",position:"+position + ",itemValue:" + values[position]);
                        mBabyProtect.time_alert_config.weekend.use_time = Integer.valueOf(values[position]);
                        getPresenter().changeConfigure(mDevice.user_id, "weekend.use_time", mBabyProtect);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        DataPickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Weekend counterpart of the weekday rest-time picker, writing weekend.rest_time.
     */
    public void setWeekEnd_restTime(){
        String  values[] = getResources().getStringArray(R.array.rest_time_list_value);
        int defaultSelect = getPosition(values,""+ mBabyProtect.time_alert_config.weekend.rest_time);
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(getActivity()).setData(rest_time_list).setSelection(defaultSelect)
                .setTitle("取消")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        LogUtils.d(TAG, "itemName:" + itemValue + ",position:"+position + ",itemValue:" + values[position]);
                        mBabyProtect.time_alert_config.weekend.rest_time = Integer.valueOf(values[position]);
                        getPresenter().changeConfigure(mDevice.user_id, "weekend.rest_time", mBabyProtect);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        DataPickerDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Opens the child-selection screen with the protected ids as strings, the whole current
     * configuration and the device, so that screen can build and send its own change.
     */
    public void go2SelectedChild2Protect(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChildProtectSelectActivity.class);
        ArrayList<String> mSelectedArray = new ArrayList<String>();
        // A null id list is sent as an empty list rather than being left out.
        if(null != mBabyProtect.protect_babys){
            for(int i = 0; i < mBabyProtect.protect_babys.size(); i++){
                String userId = "" + String.valueOf(mBabyProtect.protect_babys.get(i));
                mSelectedArray.add(userId);
            }
        }
        intent.putStringArrayListExtra("selectedBabyIds", mSelectedArray);
        intent.putExtra("babyprotect", mBabyProtect);
        intent.putExtra("device",mDevice);
        startActivityForResult(intent, CHILDSELEC_RESULTCODE);
    }

    @Override
    public void showBabyProtect(DeviceConfig.BabyProtect config) {
        mBabyProtect = config;
        // A null configuration is replaced with a default object, so the code below and later
        // edits never dereference null here.
        if(null == mBabyProtect){
            mBabyProtect = new DeviceConfig.BabyProtect();
        }
        // Snapshot is taken before drawing so a later failed change can roll back to exactly what
        // is shown now.
        CacheConfig(mBabyProtect);
        mEye_protect.setImageResource(mBabyProtect.eye_protect==1?R.drawable.on:R.drawable.off);
        mWatchTime.setImageResource(mBabyProtect.time_alert==1?R.drawable.on:R.drawable.off);

        // The play-time settings block is shown only while time_alert is 1; any other value hides
        // it.
        if(mBabyProtect.time_alert == 1){
            rl_app_playtime.setVisibility(View.VISIBLE);
        }else{
            rl_app_playtime.setVisibility(View.GONE);
        }

        // Only control_type 1 shows the weekend block and the weekday section title; every other
        // value, 2 included, shows the single "every day the same" layout.
        if(mBabyProtect.time_alert_config.control_type == WEEK_END_DIFFRENT){
            tv_title_weekday_time_control.setVisibility(View.VISIBLE);
            ll_weekend.setVisibility(View.VISIBLE);
            tv_title_margin.setVisibility(View.GONE);
            tv_time_control_mode_value.setText(getString(R.string.tv_time_config_weekenddifferent));
        }else{
            tv_title_weekday_time_control.setVisibility(View.GONE);
            tv_title_margin.setVisibility(View.VISIBLE);
            ll_weekend.setVisibility(View.GONE);
            tv_time_control_mode_value.setText(getString(R.string.tv_time_config_everydaysame));
        }

        // Use and rest times are shown as hour/minute text by convertTimeString; the start and end
        // minutes are formatted by TimeUtils.getTime_HH_MM.
        tv_weekday_every_use_time_value.setText(convertTimeString(mBabyProtect.time_alert_config.weekday.use_time));
        tv_every_rest_time_value.setText(convertTimeString(mBabyProtect.time_alert_config.weekday.rest_time));
        String from = TimeUtils.getTime_HH_MM(mBabyProtect.time_alert_config.weekday.from);
        String to = TimeUtils.getTime_HH_MM(mBabyProtect.time_alert_config.weekday.to);
        tv_weekday_start.setText(from);
        tv_weekday_end.setText(to);

        tv_weekend_every_use_time_value.setText(convertTimeString(mBabyProtect.time_alert_config.weekend.use_time));
        tv_weekend_every_rest_time_value.setText(convertTimeString(mBabyProtect.time_alert_config.weekend.rest_time));
        from = TimeUtils.getTime_HH_MM(mBabyProtect.time_alert_config.weekend.from);
        to = TimeUtils.getTime_HH_MM(mBabyProtect.time_alert_config.weekend.to);

        tv_weekend_start.setText(from);
        tv_weekend_end.setText(to);

        // Names of the protected children are refreshed last; a null id list leaves the previous
        // text in place.
        updateChildProtectMembers(mBabyProtect.protect_babys);
    }

    /**
     * Formats a minute count with hour and minute suffixes: 45 gives "45分钟", 120 gives "2小时" (the
     * zero minutes are left out), and 90 gives "1小时30分钟".
     */
    public String convertTimeString(int minutes){
        String tmp = "";
        if(minutes < 60){
            tmp = minutes+"分钟";
        }else{
            int hour = minutes / 60;
            int minu = minutes % 60;
            tmp = hour+"小时";
            if(minu > 0){
                tmp = tmp + minu+"分钟";
            }
        }
        return tmp;
    }


    /**
     * Copies every field the screen edits into the snapshot; writing the scalar values into
     * cachedBabyProtect's nested config objects, instead of assigning time_alert_config, keeps
     * those nested objects separate from mBabyProtect.
     */
    public void CacheConfig(DeviceConfig.BabyProtect babyProtect){
        if(null != babyProtect){
            // The id list is copied by reference, so the snapshot and the working copy share one
            // list object.
            cachedBabyProtect.protect_babys = babyProtect.protect_babys;
            cachedBabyProtect.distance_alert = babyProtect.distance_alert;

            cachedBabyProtect.time_alert = babyProtect.time_alert;
            cachedBabyProtect.fun_time = babyProtect.fun_time;
            cachedBabyProtect.eye_protect = babyProtect.eye_protect;
            cachedBabyProtect.time_alert_config.control_type = babyProtect.time_alert_config.control_type;

            cachedBabyProtect.time_alert_config.weekday.use_time = babyProtect.time_alert_config.weekday.use_time;
            cachedBabyProtect.time_alert_config.weekday.rest_time = babyProtect.time_alert_config.weekday.rest_time;
            cachedBabyProtect.time_alert_config.weekday.from = babyProtect.time_alert_config.weekday.from;
            cachedBabyProtect.time_alert_config.weekday.to =babyProtect.time_alert_config.weekday.to;

            cachedBabyProtect.time_alert_config.weekend.use_time = babyProtect.time_alert_config.weekend.use_time;
            cachedBabyProtect.time_alert_config.weekend.rest_time = babyProtect.time_alert_config.weekend.rest_time;

            cachedBabyProtect.time_alert_config.weekend.from = babyProtect.time_alert_config.weekend.from;
            cachedBabyProtect.time_alert_config.weekend.to =babyProtect.time_alert_config.weekend.to;
        }
    }
    /**
     * Reverse of CacheConfig: writes the snapshot back into the working copy field by field,
     * undoing edits made before a rejected change.
     */
    public void recoverConfig(){
        mBabyProtect.protect_babys  = cachedBabyProtect.protect_babys;
        mBabyProtect.distance_alert  = cachedBabyProtect.distance_alert;

        mBabyProtect.time_alert  = cachedBabyProtect.time_alert;
        mBabyProtect.fun_time  = cachedBabyProtect.fun_time;
        mBabyProtect.eye_protect  = cachedBabyProtect.eye_protect;
        mBabyProtect.time_alert_config.control_type  = cachedBabyProtect.time_alert_config.control_type;

        mBabyProtect.time_alert_config.weekday.use_time  = cachedBabyProtect.time_alert_config.weekday.use_time;
        mBabyProtect.time_alert_config.weekday.rest_time  = cachedBabyProtect.time_alert_config.weekday.rest_time;
        mBabyProtect.time_alert_config.weekday.from  = cachedBabyProtect.time_alert_config.weekday.from;
        mBabyProtect.time_alert_config.weekday.to  =cachedBabyProtect.time_alert_config.weekday.to;

        mBabyProtect.time_alert_config.weekend.use_time  = cachedBabyProtect.time_alert_config.weekend.use_time;
        mBabyProtect.time_alert_config.weekend.rest_time  = cachedBabyProtect.time_alert_config.weekend.rest_time;

        mBabyProtect.time_alert_config.weekend.from  = cachedBabyProtect.time_alert_config.weekend.from;
        mBabyProtect.time_alert_config.weekend.to  =cachedBabyProtect.time_alert_config.weekend.to;
    }

    /**
     * Shows up to three protected children's names, joined by commas, by looking each id up in
     * R1UserManager's member list.
     */
    public void updateChildProtectMembers(List<Long> babys){
        String strProtectedNames = "";
        // A null list returns at once and an empty list skips the block, so in both cases the
        // label keeps its earlier text.
        if(null == babys){
            return;
        }
        if(babys != null && babys.size() > 0){
            Member member = R1UserManager.getInstance().findMemberById("" + String.valueOf(babys.get(0)));
            strProtectedNames = member.name;
            for (int i = 1; i < babys.size(); i++){
                member = R1UserManager.getInstance().findMemberById("" + String.valueOf(babys.get(i)));
                strProtectedNames += ","+member.name;
                // The loop stops after the third name and adds "..." then, even when there are
                // exactly three; e.g. ids for A, B, C, D give "A,B,C...", while two ids give
                // "A,B".
                if(i >= 2){
                    strProtectedNames += "...";
                    break;
                }
            }
            // The label is only set when the joined names are not blank.
            if(!StringUtils.isBlank(strProtectedNames)){
                text_child_name.setText(strProtectedNames);
            }

        }
    }
    @Override
    public void showError(String msg) {

    }

    @Override
    public void showSetSuccess(String opType) {

    }

    /**
     * Whatever the code, the server message is shown as a toast; then the working copy is rolled
     * back and redrawn.
     */
    @Override
    public void showSetFailed(String opType, int code,String msg) {
        if(code == 2001){
            ViewUtils.showToast(msg);
        }else if(code == 2002){
            ViewUtils.showToast(msg);
        }else {
            ViewUtils.showToast(msg);
        }
        // Rollback must come before redrawing; showBabyProtect then re-caches the same values, so
        // the snapshot stays unchanged.
        recoverConfig();
        showBabyProtect(mBabyProtect);
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public SafeContract.Presenter getPresenter() {
        return mPresenter;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Runs each time the fragment comes back to the front, including return from the
     * child-selection screen, so the server's current configuration is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPresenter().getConfigure(mDevice.user_id);
    }


    /**
     * Opens a full-width dialog at the bottom of the screen with the two control-mode choices and
     * a cancel button.
     */
    public void showChooseControlModeDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.BottomDialog).create();
        // The dialog is shown before its content is replaced, because AlertDialog installs its own
        // content while being shown and would override a layout set earlier.
        dlg.show();

        Window window = dlg.getWindow();
        View view  =  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_time_control_mode,null);
        window.setContentView(view);

        // The inflated view's layout parameters exist only after setContentView attached it, so
        // the width is set to the screen width after that call.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        // 设置显示动画
        dlg.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        window.findViewById(R.id.tv_every_day_same).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Unlike changeControlMode, each choice sets its code directly, so picking the
                // current mode sends it again unchanged.
                mBabyProtect.time_alert_config.control_type = WEEK_END_SAME;
                getPresenter().changeConfigure(mDevice.user_id, "control_type", mBabyProtect);
                dlg.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        window.findViewById(R.id.tv_weekend_different).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mBabyProtect.time_alert_config.control_type = WEEK_END_DIFFRENT;
                getPresenter().changeConfigure(mDevice.user_id, "control_type", mBabyProtect);
                dlg.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Cancel closes the dialog without changing or sending anything.
                dlg.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }
}
