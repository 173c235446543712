/*
 * Lets the user pick the device screen-saver time from four radio buttons (1, 2, 5 or 10) and save
 * it. The DeviceConfig passed through newInstance is held in mConfig; a click writes the new value
 * into it, moves the marker drawable, and asks SettingsPresenter to save a config string built by
 * DeviceConfig.createScreenSaverTimeConfig. When the presenter answers through showDeviceConfig,
 * the returned config is posted on RxBus and the fragment backs out. The other
 * SettingsContract.View callbacks have empty bodies here.
 */
package com.evrovan.teemo.r1.business.devmanager.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bus.RxBus;

@NBSInstrumented
public class SafeTimeFragment extends BaseFragment implements View.OnClickListener, SettingsContract.View {

    private String userId;

    private SettingsPresenter mPresenter;
    /**
     * Buttons for 1, 2, 5 and 10; the selected one is marked by the right-hand drawable set in
     * selectRadio.
     */
    private RadioButton mTime1,mTime2,mTime5,mTime10;
    /**
     * screen_saver_time is overwritten on each click before the save request is made, so it holds
     * the chosen value whether or not the save succeeds.
     */
    private DeviceConfig mConfig;

    public static Fragment newInstance(String userId, DeviceConfig config) {
        SafeTimeFragment fragment = new SafeTimeFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putSerializable("config", config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both arguments must be set through newInstance; setupView reads
        // mConfig.screen_saver_time without a null check.
        mConfig = (DeviceConfig) getArguments().getSerializable("config");
        userId = getArguments().getString("userId");

        mPresenter = new SettingsPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated fresh on each call, so the four button fields are rebound every
        // time.
        View view = inflater.inflate(R.layout.fragment_safe_time, null);
        mTime1 = (RadioButton) view.findViewById(R.id.time_1);
        mTime2 = (RadioButton) view.findViewById(R.id.time_2);
        mTime5 = (RadioButton) view.findViewById(R.id.time_5);
        mTime10 = (RadioButton) view.findViewById(R.id.time_10);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        TextView titleTv = (TextView) view.findViewById(R.id.activity_base_title_tv);
        titleTv.setText(R.string.safe_screen_time);

        mTime1.setOnClickListener(this);
        mTime2.setOnClickListener(this);
        mTime5.setOnClickListener(this);
        mTime10.setOnClickListener(this);

        setupView();
        return view;
    }

    private void setupView() {


        // Marks the stored time; a value outside 1, 2, 5 and 10 changes no button.
        selectRadio(mConfig.screen_saver_time);

    }



    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Any click other than back reaches the update below; an id matching no case resends the
        // current value unchanged.
        switch (v.getId()) {
            // Back returns early after closing the trace, so leaving the screen sends no config
            // update.
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
                return;
            case R.id.time_1:
                mConfig.screen_saver_time = 1;
                selectRadio(1);
                break;
            case R.id.time_2:
                mConfig.screen_saver_time = 2;
                selectRadio(2);
                break;
            case R.id.time_5:
                mConfig.screen_saver_time = 5;
                selectRadio(5);
                break;
            case R.id.time_10:
                mConfig.screen_saver_time = 10;
                selectRadio(10);
                break;
        }
        // Sends the chosen time to the server.
        updateScreenProtectTime(mConfig.screen_saver_time);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds the request string with DeviceConfig.createScreenSaverTimeConfig and hands it to the
     * presenter with the owner's userId; the reply arrives through showDeviceConfig or showError.
     */
    public void updateScreenProtectTime(int time) {
        String config = DeviceConfig.createScreenSaverTimeConfig(time);
        mPresenter.setConfig(userId, config);
    }

    public void selectRadio(int num){
        // The chosen button gets this drawable on its right; the others get null on all four
        // sides, which also removes any other compound drawables they had. For example
        // selectRadio(5) marks only mTime5.
        Drawable drawableSelect = getResources().getDrawable(R.drawable.radio);
        switch (num){
            case 1:
                mTime1.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableSelect,null);
                mTime2.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime5.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime10.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case 2:
                mTime1.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime2.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableSelect,null);
                mTime5.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime10.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case 5:
                mTime1.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime2.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime5.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableSelect,null);
                mTime10.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case 10:
                mTime1.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime2.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime5.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mTime10.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableSelect,null);
                break;
            // Unknown values set nothing and clear nothing, leaving whatever marker was already
            // shown.
            default:
                break;
        }
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void showQRCode(Bitmap value) {

    }

    @Override
    public void showUnbindSuccess() {

    }

    @Override
    public void showDeviceConfig(DeviceConfig config) {
        // The returned config is posted on the default RxBus for any subscriber, then back
        // navigation closes this screen.
        RxBus.getDefault().post(config);
        getActivity().onBackPressed();
    }

    @Override
    public void showMember(Member member) {

    }

    @Override
    public void refreshSwitches() {

    }

    @Override
    public void updateRedPoint() {

    }

    @Override
    public void showError(String msg) {

    }
}
