/*
 * Shows and edits the eye-protection settings (on/off switch, single use time, rest time) of the
 * device passed in the fragment arguments. On every resume it asks the presenter to load the
 * config, and showEyeProtect replaces mEyeProtect and redraws everything through setupView. Each
 * user edit first copies the current config into mBackUpEyeProtect, changes mEyeProtect, redraws
 * at once and then sends the update. On failure the copy is restored and redrawn; on success
 * nothing more happens. Pending presenter requests are cleared in onDestroy.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.eyeprotect;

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
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.picker.DataPickerDialog;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class EyeProtectFrament extends BaseFragment implements EyeProtectContact.View ,View.OnClickListener {
    private static final String TAG = EyeProtectFrament.class.getSimpleName();
    /**
     * Kept across onCreateView calls so the layout is inflated and its widgets are looked up only
     * once, even when the fragment's view is created again.
     */
    private View view;

    private TextView tv_title;

    private RelativeLayout rl_singe_use_time;
    private TextView tv_use_time;
    private RelativeLayout rl_singe_rest_time;
    private TextView tv_rest_time;

    private LinearLayout ll_use_rest_time;
    private ImageView iv_eye_protect_sw;

    private DeviceBean mDevice;

    private EyeProtectContact.Presenter mPresenter;

    /**
     * Starts as a fresh object so setupView can draw something before the first load arrives; its
     * fields hold whatever the default constructor gives until showEyeProtect replaces it.
     */
    private DeviceConfig.Baby_Protect_Config.Eye_Protect mEyeProtect = new DeviceConfig.Baby_Protect_Config.Eye_Protect();
    /**
     * Snapshot taken before each local edit; showUpdateFailed puts it back as the current config.
     */
    private DeviceConfig.Baby_Protect_Config.Eye_Protect mBackUpEyeProtect;

    /**
     * Picker labels; a picked position also indexes the matching value array read in
     * setSingleUseTime or setSingleRestTime, so both must keep the same order.
     */
    private List<String> single_use_time_list;
    private List<String> single_rest_time_list;

    public static EyeProtectFrament newInstance(Bundle bundle) {
        EyeProtectFrament eyeProtectFrament = new EyeProtectFrament();
        eyeProtectFrament.setArguments(bundle);
        return eyeProtectFrament;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData() {
        // Requires a "device" entry in the arguments, as passed through newInstance; its user_id
        // is used for the load and for every update.
        mDevice = (DeviceBean) getArguments().getSerializable("device");///默认设备
        single_rest_time_list = new ArrayList<String>();
        String[] tmp = getResources().getStringArray(R.array.rest_time_list);
        for (int i = 0; i < tmp.length; i++) {
            single_rest_time_list.add(tmp[i]);
        }
        String[] tmp1 = getResources().getStringArray(R.array.every_use_time_list);
        single_use_time_list = new ArrayList<String>();
        for (int i = 0; i < tmp1.length; i++) {
            single_use_time_list.add(tmp1[i]);
        }
        // Created in onCreate so the presenter already exists when onResume and onDestroy reach it
        // through getPresenter.
        mPresenter = new EyeProtectPresenter(this);
    }

    public void initView(View view) {
        tv_title =  view.findViewById(R.id.activity_base_title_tv);

        rl_singe_use_time =  view.findViewById(R.id.rl_singe_use_time);
        tv_use_time =  view.findViewById(R.id.tv_use_time);

        rl_singe_rest_time =  view.findViewById(R.id.rl_singe_rest_time);
        tv_rest_time =  view.findViewById(R.id.tv_rest_time);

        ll_use_rest_time =  view.findViewById(R.id.ll_use_rest_time);
        iv_eye_protect_sw =  view.findViewById(R.id.iv_eye_protect_sw);
    }

    /**
     * Redraws the whole screen from mEyeProtect and is called after every load, edit and rollback;
     * setting the click listeners again on each call only replaces them.
     */
    public void setupView() {
        tv_title.setText(R.string.tv_eye_protect_title);

        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        rl_singe_rest_time.setOnClickListener(this);
        rl_singe_use_time.setOnClickListener(this);
        iv_eye_protect_sw.setOnClickListener(this);

        refreshSwithState();
        // The time rows are shown only when switcher is 1; any other value hides them.
        if(mEyeProtect.switcher==1){
            ll_use_rest_time.setVisibility(View.VISIBLE);
        }else{
            ll_use_rest_time.setVisibility(View.GONE);
        }

        String useTimeStr = convert2String(mEyeProtect.use_time);
        tv_use_time.setText(useTimeStr);
        String restTimeStr = convert2String(mEyeProtect.rest_time);
        tv_rest_time.setText(restTimeStr);
    }

    /**
     * Turns minutes into a label with hour and minute suffixes: 45 gives 45 minutes, 60 gives 1
     * hour with no minute part, and 90 gives 1 hour 30 minutes.
     */
    public String convert2String(int time) {
        String result = "";
        if (time >= 60) {
            int hour = time / 60;
            int minutes = time % 60;
            result = hour + "小时";
            if (minutes > 0) {
                result += minutes + "分钟";
            }
        } else {
            result = time + "分钟";
        }
        return result;
    }

    public void refreshSwithState() {
        if (mEyeProtect.switcher == 1) {
            iv_eye_protect_sw.setImageResource(R.drawable.on);
        } else {
            iv_eye_protect_sw.setImageResource(R.drawable.off);
        }
    }


    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and looks up widgets only the first time; later calls reuse the cached view.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_eye_protect, container, false);
            initView(view);
        }
        // Runs on every call, including when the view is reused, so the screen always reflects the
        // current mEyeProtect.
        setupView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any load or save still in flight so no callback reaches this view after it is
        // destroyed.
        getPresenter().unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; the result comes back later on the main thread through
        // showEyeProtect.
        getPresenter().getEyeProtect(mDevice.user_id);
    }


    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public EyeProtectContact.Presenter getPresenter() {
        return mPresenter;
    }


    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                (getActivity()).onBackPressed();
                break;
            case R.id.iv_eye_protect_sw:
                setEyeProtectSW();
                break;
            case R.id.rl_singe_use_time:
                setSingleUseTime();
                break;
            case R.id.rl_singe_rest_time:
                setSingleRestTime();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setEyeProtectSW() {
        // The toggle maps 1 to 0 and any other value to 1, and the screen changes before the
        // server answers.
        mBackUpEyeProtect = mEyeProtect.createCopy();
        mEyeProtect.switcher = mEyeProtect.switcher == 1 ? 0 : 1;
        setupView();
        getPresenter().updateEyeProtect(mDevice.user_id,mEyeProtect);
    }

    public void setSingleUseTime() {
        mBackUpEyeProtect = mEyeProtect.createCopy();
        // Numeric values stored in the config, parallel to the labels in single_use_time_list.
        final String[] values = getResources().getStringArray(R.array.single_use_time_list_value);
        // Preselects the entry equal to the current use_time; a value not in the array falls back
        // to the first entry.
        int defaultSelect = getPosition(values,""+mEyeProtect.use_time);
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(getActivity()).setSelection(defaultSelect).setData(single_use_time_list).setTitle("取消")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        LogUtils.d(TAG,"itemName:"+itemValue+",position:"+position+",itemValue:"+values[position]);
                        // Stores the numeric value rather than the label, then redraws and sends
                        // the whole config.
                        mEyeProtect.use_time = Integer.valueOf(values[position]);
                        setupView();
                        getPresenter().updateEyeProtect(mDevice.user_id,mEyeProtect);
                    }

                    // Cancelling leaves mEyeProtect untouched; the backup just taken goes unused.
                    @Override
                    public void onCancel() {

                    }
                });
        DataPickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Linear search for the first exact string match; returns 0 when data is null or nothing
     * matches, so a miss looks the same as the first entry. With data {"5","10","15"}, "10" gives
     * 1 and "20" gives 0.
     */
    public int getPosition(String[] data,String value){
        int position = 0;
        if(data!=null){
            for(int i=0;i<data.length;i++){
                if(data[i].equals(value)){
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public void setSingleRestTime() {
        mBackUpEyeProtect = mEyeProtect.createCopy();
        final String[] values = getResources().getStringArray(R.array.single_rest_time_list_value);
        // Same preselection as for use time, keyed on the current rest_time.
        int defaultSelect = getPosition(values,""+mEyeProtect.rest_time);

        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(getActivity()).setSelection(defaultSelect).setData(single_rest_time_list).setTitle("取消")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        LogUtils.d(TAG,"itemName:"+itemValue+",position:"+position+",itemValue:"+values[position]);
                        // Parsed from the value array at the picked position, not from the
                        // displayed label.
                        mEyeProtect.rest_time = Integer.valueOf(values[position]);
                        setupView();
                        getPresenter().updateEyeProtect(mDevice.user_id,mEyeProtect);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        DataPickerDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showEyeProtect(DeviceConfig.Baby_Protect_Config.Eye_Protect eyeProtect) {
        // Takes the loaded object itself as the current config, replacing any unsaved local edit.
        mEyeProtect = eyeProtect;
        setupView();
    }

    /**
     * Nothing to do: the screen already shows the saved values, since edits are drawn before
     * sending.
     */
    @Override
    public void showUpdateSuccess(DeviceConfig.Baby_Protect_Config.Eye_Protect eyeProtect) {

    }

    @Override
    public void showUpdateFailed(int code, String msg) {
        ViewUtils.showToast(msg);
        // Rolls back to the snapshot taken before the failed edit and redraws; the code argument
        // is not used.
        mEyeProtect = mBackUpEyeProtect;
        setupView();
    }
}
