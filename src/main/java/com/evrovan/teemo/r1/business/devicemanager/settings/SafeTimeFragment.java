/*
 * Lets the user pick a screen-saver timeout of 1, 2, 5 or 10 for one device and sends each pick
 * straight away. newInstance packs a user id and a DeviceConfig into the arguments, onCreate reads
 * them back and builds a SettingsPresenter with this fragment as its view, and onCreateView wires
 * the back arrow and four radio buttons and marks the stored value. A radio click writes the new
 * value into mConfig, moves the marker and passes a screen-saver-time config string to the
 * presenter's setConfig. When a config is reported back through showDeviceConfig, it is posted on
 * RxBus and the screen is left.
 */
package com.evrovan.teemo.r1.business.devicemanager.settings;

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
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.data.source.remote.data.Member;

@NBSInstrumented
public class SafeTimeFragment extends BaseFragment implements View.OnClickListener, SettingsContract.View{

    private SettingsPresenter mPresenter;
    /**
     * Config handed in through the arguments. setupView reads its screen_saver_time to mark the
     * starting choice, and radio clicks overwrite that field in place.
     */
    private DeviceConfig mConfig;
    private RadioButton mTime1, mTime2, mTime5, mTime10;
    /**
     * Device user id that every setConfig call from this screen is sent for.
     */
    private String userId;

    /**
     * Both values must be set here, because onCreate reads "userId" and "config" back without a
     * null check and setupView dereferences the config.
     */
    public static Fragment newInstance(String userId, DeviceConfig config) {
        SafeTimeFragment fragment = new SafeTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId",userId);
        bundle.putSerializable("config", config);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = (DeviceConfig) getArguments().getSerializable("config");
        userId = getArguments().getString("userId");
        // The presenter gets this fragment as its view; this screen calls only setConfig on it.
        mPresenter = new SettingsPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safe_time, null);
        mTime1 = (RadioButton) view.findViewById(R.id.time_1);
        mTime2 = (RadioButton) view.findViewById(R.id.time_2);
        mTime5 = (RadioButton) view.findViewById(R.id.time_5);
        mTime10 = (RadioButton) view.findViewById(R.id.time_10);

        View backView = view.findViewById(R.id.activity_base_title_left_iv);
        backView.setOnClickListener(this);
        TextView tv_nav_title= (TextView) view.findViewById(R.id.activity_base_title_tv);
        tv_nav_title.setText(R.string.safe_screen_time);


        mTime1.setOnClickListener(this);
        mTime2.setOnClickListener(this);
        mTime5.setOnClickListener(this);
        mTime10.setOnClickListener(this);

        // Must run after the four radios are looked up, because selectRadio sets drawables on all
        // of them.
        setupView();

        return view;
    }

    private void setupView() {
        selectRadio(mConfig.screen_saver_time);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.time_1:
                // The value is stored in mConfig before it is sent, so the marker and the request
                // agree. For example, tapping time_5 stores 5, marks only mTime5 and then sends 5
                // through updateScreenProtectTime.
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
        // Runs after every case except the back button, which only leaves the screen without
        // sending the current timeout.
        if (view.getId() != R.id.activity_base_title_left_iv) {
            updateScreenProtectTime(mConfig.screen_saver_time);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Turns the timeout value into the string built by DeviceConfig.createScreenSaverTimeConfig
     * and sends it for userId. The marker has already moved before this runs, so the view does not
     * wait for the reply.
     */
    public void updateScreenProtectTime(final int time){
        String config = DeviceConfig.createScreenSaverTimeConfig(time);
        mPresenter.setConfig(userId, config);
    }

    /**
     * Marks the choice with the radio drawable on the right side of the matching button and clears
     * the right drawable of the other three, so only one marker shows. The RadioButton checked
     * state is not touched. A value other than 1, 2, 5 or 10, such as 3, falls to default and
     * leaves all four buttons as they were.
     */
    public void selectRadio(int num) {
        Drawable drawableSelect = getResources().getDrawable(R.drawable.radio);
        switch (num) {
            case 1:
                mTime1.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableSelect, null);
                mTime2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime10.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 2:
                mTime1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableSelect, null);
                mTime5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime10.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 5:
                mTime1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime5.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableSelect, null);
                mTime10.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 10:
                mTime1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTime10.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableSelect, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void showDeviceConfig(DeviceConfig deviceConfig) {
        RxBus.getDefault().post(deviceConfig);
        getActivity().onBackPressed();
    }

    @Override
    public void refreshSwitches() {

    }

    @Override
    public void updateRedPoint() {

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
    public void showQRCode(Bitmap bitmap) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showUnbindSuccess() {

    }

    @Override
    public void showMember(Member member) {

    }
}
