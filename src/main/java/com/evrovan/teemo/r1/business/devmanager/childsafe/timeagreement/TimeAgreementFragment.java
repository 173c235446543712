/*
 * Shows a device's time-agreement settings through TimeAgreementAdapter and acts as that adapter's
 * listener. On every resume it asks the presenter for the config keyed by the device's user_id and
 * swaps the result into the adapter. Switch edits are applied before the server confirms them: a
 * copy of the config is kept in mBakupTimeAppConfig, the live config is changed and redrawn, and
 * then it is sent for update. Success refreshes the backup and failure restores it. Editing or
 * adding a span hands the whole config and a span index to SetTimeSpanActivity.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement.settimespan.SetTimeSpanActivity;
import com.evrovan.teemo.r1.utils.ViewUtils;

@NBSInstrumented
public class TimeAgreementFragment extends BaseFragment implements TimeAgreementContact.View, View.OnClickListener, TimeAgreementAdapter.TimeAgreementListener {
    private View view;
    private TextView tv_title;
    private RecyclerView mRecycleView;
    private DeviceBean mDevice;
    private TimeAgreementContact.Presenter mPresenter;
    private TimeAgreementAdapter mAdapter;
    /**
     * Starts as a freshly constructed config, so the adapter built in setupView has a model before
     * the first load. It is replaced whole when data arrives.
     */
    private DeviceConfig.Baby_Protect_Config.Time_App_Config mTimeAgreement = new DeviceConfig.Baby_Protect_Config.Time_App_Config();
    /**
     * Copy taken before each switch edit and restored by showUpdateFailed. It stays null until the
     * first switch edit or successful update.
     */
    private DeviceConfig.Baby_Protect_Config.Time_App_Config mBakupTimeAppConfig;
    public TimeAgreementFragment() {
    }

    public static TimeAgreementFragment newInstance(Bundle extras) {
        TimeAgreementFragment fragment = new TimeAgreementFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData() {
        // Needs a DeviceBean under "device" in the arguments, as supplied through newInstance. Its
        // user_id keys every load and update.
        mDevice = (DeviceBean)getArguments().getSerializable("device");
        mPresenter = new TimeAgreementPresenter(this);
    }

    public void initView(View view) {
        tv_title = (TextView)view.findViewById(R.id.activity_base_title_tv);
        mRecycleView = (RecyclerView)view.findViewById(R.id.recycler_view);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void setupView() {
        tv_title.setText(R.string.tv_time_agreement_title);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        mAdapter = new TimeAgreementAdapter(getActivity(),mTimeAgreement);
        mAdapter.setmTimeAgreementListener(this);
        mRecycleView.setAdapter(mAdapter);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and kept in the field. initView and setupView still
        // run on every call, so each call builds a new adapter bound to the current
        // mTimeAgreement.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.fragment_time_agreement, null);
        }
        initView(view);
        setupView();
        return view;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       getPresenter().unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume, so returning from SetTimeSpanActivity triggers a fresh load.
        getPresenter().getTimeAgreement(mDevice.user_id);
    }

    @Override
    public void showTimeAgreement(DeviceConfig.Baby_Protect_Config.Time_App_Config timeAppConfig,String tranceid) {
        // A null result leaves the current model and list unchanged.
        if(timeAppConfig != null) {
            mTimeAgreement = timeAppConfig;
            mAdapter.setmTimeAgreement(mTimeAgreement);
        }
    }

    @Override
    public void showUpdateSuccess(DeviceConfig.Baby_Protect_Config.Time_App_Config timeAppConfig) {
        // The backup becomes a copy of the config reported with the success, so a later failure
        // rolls back to that state.
        mBakupTimeAppConfig = timeAppConfig.createCopy();
    }

    @Override
    public void showUpdateFailed(int errorCode, String errmsg) {
        // Rolls back: the backup becomes the live model, convert2AppConfig runs on it, the list
        // redraws, and the error message is shown.
        mTimeAgreement = mBakupTimeAppConfig;
        mTimeAgreement.convert2AppConfig();
        mAdapter.setmTimeAgreement(mTimeAgreement);
        ViewUtils.showToast(errmsg);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public TimeAgreementContact.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void timeconfig_switchClicked(int open) {

        // The backup is taken before the change so that showUpdateFailed can restore it. The list
        // redraws before the request is sent, so the new state shows at once.
        mBakupTimeAppConfig = mTimeAgreement.createCopy();
        mTimeAgreement.time_switch = open;
        mAdapter.setmTimeAgreement(mTimeAgreement);
        getPresenter().updateTimeAgreement(mDevice.user_id,mTimeAgreement);
    }

    @Override
    public void timespan_switchClicked(int spanIndex, int switchOpen) {
        mBakupTimeAppConfig = mTimeAgreement.createCopy();

        // An out-of-range index leaves the spans unchanged, but the list still redraws and the
        // update is still sent.
        if(spanIndex < mTimeAgreement.time_config.size()) {
            mTimeAgreement.time_config.get(spanIndex).mSwitch = switchOpen;
        }
        mAdapter.setmTimeAgreement(mTimeAgreement);
        getPresenter().updateTimeAgreement(mDevice.user_id,mTimeAgreement);
    }

    @Override
    public void timespanClicked(int spanIndex) {

        // Passes the whole config and the span index, so the editor can locate the tapped entry.
        Intent intent = new Intent(getActivity(),SetTimeSpanActivity.class);
        intent.putExtra("device",mDevice);
        intent.putExtra("time_app_config",mTimeAgreement);
        intent.putExtra("index",spanIndex);
        startActivity(intent);
    }

    @Override
    public void addNewTimeSpan() {
        // Shows a warning once more than 10 spans exist. Otherwise it opens the editor with an
        // index equal to the current size, one past the last span: 3 spans give index 3.
        if(mTimeAgreement.time_config.size() > 10){
            ViewUtils.showToast(getString(R.string.tv_too_much_timespan));
        }else {
            Intent intent = new Intent(getActivity(), SetTimeSpanActivity.class);
            intent.putExtra("device", mDevice);
            intent.putExtra("time_app_config", mTimeAgreement);
            intent.putExtra("index", mTimeAgreement.time_config.size());
            startActivity(intent);
        }
    }

    @Override
    public void appAffectSwClicked(int appIndex, int open) {
        mBakupTimeAppConfig = mTimeAgreement.createCopy();

        if(appIndex < mTimeAgreement.appInfoList.size()) {
            mTimeAgreement.appInfoList.get(appIndex).swOpen = open;
        }
        // Runs after the swOpen change and before the redraw and the update request, so both see
        // its result.
        mTimeAgreement.convert2AppConfig();

        mAdapter.setmTimeAgreement(mTimeAgreement);
        getPresenter().updateTimeAgreement(mDevice.user_id,mTimeAgreement);
    }
}
