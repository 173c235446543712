/*
 * Shows a device's app store list and reloads it from the presenter on creation, on every resume,
 * every 60 seconds, and after each install, update or pushed status event. Row button taps pass
 * through the adapter's listener, which allows at most three operations at once, before
 * deviceBtnClicked chooses install or update. mData is shared with the adapter, so each reload
 * clears and refills it and then notifies. Every request needs the device from the fragment
 * arguments, so the fragment must be built through newInstance with a DeviceBean under "device".
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore.applist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.evrovan.teemo.r1.business.devicemanager.appstore.DividerItemDecoration;
import com.evrovan.teemo.r1.business.devicemanager.appstore.StoreActivity;
import com.evrovan.teemo.r1.business.devicemanager.appstore.adapter.AppListLayoutApdater;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.TcpAppStoreOpStatus;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceBean;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class StoreFragment extends BaseFragment implements StoreContract.View, View.OnClickListener {
    private static final String TAG = StoreFragment.class.getSimpleName();
    private View view;
    private TextView mText;
    private RecyclerView mList;
    private TextView mRight;

    private DeviceBean mDeviceBean;
    private StorePresenter storePresenter;
    private AppListLayoutApdater mApdater;

    private List<R1AppInfo> mData = new ArrayList<R1AppInfo>();
    private List<R1AppInfo> mInstalledData = new ArrayList<R1AppInfo>();

    private RecyclerView.LayoutManager mLayoutManager;

    private static final int refresh_cycle = 60;//60秒钟
    private static final int refresh_applist_msg_code = 101;
    /**
     * Runs a self-rescheduling poll. Each refresh message fetches the list and posts the next one
     * 60 × 1000 = 60000 ms later, until onDestroy removes pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            if (msgId == refresh_applist_msg_code) {
                LogUtils.d(TAG, "test appstore refresh app list from server");
                getPresenter().getStoreData(mDeviceBean.user_id);
                mHandler.sendEmptyMessageDelayed(refresh_applist_msg_code, refresh_cycle * 1000);
            }
        }
    };


    public static StoreFragment newInstance(Bundle extras) {
        StoreFragment homeFragment = new StoreFragment();
        homeFragment.setArguments(extras);
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the view is recreated for the same
        // fragment it reuses the existing hierarchy and setupView runs only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_store,null);
            mText = (TextView)view.findViewById(R.id.activity_base_title_tv);
            mList = (RecyclerView)view.findViewById(R.id.store_list);
            mRight = (TextView)view.findViewById(R.id.activity_base_title_right_tv);
            mRight.setTextColor(getResources().getColor(R.color.color_3D85F5));
            mRight.setVisibility(View.VISIBLE);
            setupView();
        }
        return view;
    }

    public void intData(){
        // The presenter must exist before getPresenter() is called below. mDeviceBean must be set
        // before the first request and before the poll message can fire.
        storePresenter = new StorePresenter(this);
        storePresenter.subscribe();
        // A missing "device" argument leaves mDeviceBean null, and reading user_id on the next
        // line would then throw.
        mDeviceBean = (DeviceBean) getArguments().getSerializable("device");
        getPresenter().getStoreData(mDeviceBean.user_id);

        // Starts the poll. Together with onResume, this means the list is requested twice when the
        // fragment first appears.
        mHandler.sendEmptyMessageDelayed(refresh_applist_msg_code, refresh_cycle * 1000);
    }

    private void setupView() {

        mText.setText(R.string.store);
        mRight.setText(R.string.add_application);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        view.findViewById(R.id.activity_base_title_right_tv).setOnClickListener(this);

        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mList.setLayoutManager(mLayoutManager);
        // The adapter gets mData itself, so showAppList changes the adapter's data in place.
        mApdater = new AppListLayoutApdater(getActivity(),mData, AppListLayoutApdater.AdapterAppList);
        mApdater.setAppOperationListener(new AppListLayoutApdater.AppOperationListener() {
            @Override
            public void opBtnClicked(int pos) {
                // Counts the apps whose status is in operation. With three already running, the
                // tap only shows a toast, no request is sent, and the button the adapter disabled
                // stays disabled until the next rebind.
                if (getOpratingAppList().size() >= 3) {
                    ViewUtils.showToast("最多同时处理3个应用~");
                } else {
                    deviceBtnClicked(pos);
                }
            }
        });
        mList.setAdapter(mApdater);

        mList.setItemAnimator(new DefaultItemAnimator());
        mList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume as well as on the poll, so the list is fetched again whenever
        // the fragment becomes visible.
        getPresenter().getStoreData(mDeviceBean.user_id);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            // Casts the host activity to StoreActivity, so this path needs that host. The list
            // passed holds the apps that are installed or being deleted.
            case R.id.activity_base_title_right_tv:
                ((StoreActivity)getActivity()).showInstallApplication(mDeviceBean, getIntalledAppList());
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public StoreContract.Presenter getPresenter() {
        return storePresenter;
    }

    @Override
    public void onDestroy() {
        getPresenter().unsubscribe();
        // Removing pending poll messages stops the handler from calling the presenter after the
        // fragment is destroyed.
        mHandler.removeMessages(refresh_applist_msg_code);
        super.onDestroy();
    }

    public void deviceBtnClicked(int pos) {
        // Positions at or past mData.size(), which is the footer slot, are ignored. An installed
        // app with no newer version is also left alone.
        if (pos < mData.size()) {
            R1AppInfo appInfo = mData.get(pos);
            if (!appInfo.isInstalled()) {
                ViewUtils.showToast("安装应用");
                getPresenter().installApp(appInfo, mDeviceBean.user_id);
            } else {
                if (appInfo.hasUpdateVersion()) {
                    ViewUtils.showToast("更新应用");
                    getPresenter().updateApp(appInfo, mDeviceBean.user_id);
                }
            }
        }
    }

    @Override
    public void showAppList(List<R1AppInfo> list) {
        // A null or empty result is ignored, so the previous list stays on screen.
        if (list != null && list.size() > 0) {
            mData.clear();
            mData.addAll(list);
            mApdater.notifyDataSetChanged();

            adjustUpdateAppNum();
        }
    }

    /**
     * 调整更新的应用数量
     */
    public void adjustUpdateAppNum() {
        // Stores the ids of updatable apps under this device's user_id in a shared cache. The
        // cache is refreshed on each non-empty list load.
        List<String> appCanUpdateItems = getUpdateApps();
        CacheVariableUtils.getInstance().setAppStoreUpdateItems(mDeviceBean.user_id, appCanUpdateItems);
    }

    @Override
    public void showUpDateHttpResult(R1AppInfo r1AppInfo) {
        // The returned app is not used. The whole list is fetched again to pick up its new state.
        getPresenter().getStoreData(mDeviceBean.user_id);
    }

    @Override
    public void showInstallHttpResult(R1AppInfo r1AppInfo) {
        // As with updates, the full list is reloaded instead of using the argument.
        getPresenter().getStoreData(mDeviceBean.user_id);
    }

    @Override
    public void showOpTcpProcess(TcpAppStoreOpStatus tcpAppStoreOpStatus) {
        // Matches pushes by comparing user_id with the pushed numeric id turned into a string, and
        // handles only install and update operations. All other pushes are dropped.
        if (mDeviceBean.user_id.equals("" + tcpAppStoreOpStatus.user_id)
                && checkOperatiionTypeValue(tcpAppStoreOpStatus.op_type)) {
            // The app is looked up only for the log line below. It may be null when the id is not
            // in mData.
            R1AppInfo r1AppInfo = getAppById(mData, tcpAppStoreOpStatus.app_id);

            // Install and download failures each raise a one-button dialog. A failure_cause of -4
            // selects a dedicated message instead of the generic one.
            if (tcpAppStoreOpStatus.state == R1AppInfo.OperationState.InstallFailed.getValue()
                    || tcpAppStoreOpStatus.state == R1AppInfo.OperationState.DownloadFailed.getValue()){
                String tips = "安装失败";
                if (tcpAppStoreOpStatus.failure_cause == -4) {
                    tips = "糖猫在家存储空间不足，请删除不常用的应用";
                }
                final String msg = tips;
                CommonDialog.showOneBtnDialog(getActivity(), msg, "知道了", new CommonDialog.Callback() {
                    @Override
                    public void ok() {

                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
            if (r1AppInfo != null) {
                LogUtils.d(TAG, "test appstore update " + r1AppInfo.name + " state:" + r1AppInfo.state);
            }

            // Reloads the list for every matching push. notifyDataSetChanged then redraws the rows
            // from mData as it stands at this point.
            getPresenter().getStoreData(mDeviceBean.user_id);
            mApdater.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only for the install and update operation values.
     */
    public boolean checkOperatiionTypeValue(int value) {
        boolean isR1App = false;
        if (value == R1AppInfo.OperationType.OperationInstall.getOpValue()
                || value == R1AppInfo.OperationType.OperationUpdate.getOpValue()) {
            isR1App = true;
        }
        return isR1App;
    }

    /**
     * 获取当前已经安装的应用
     * @return
     */
    public ArrayList<R1AppInfo> getIntalledAppList() {
        // Builds a new list on each call, holding the apps that are installed or being deleted, in
        // list order.
        ArrayList<R1AppInfo> tmpData = new ArrayList<R1AppInfo>();
        for (int i = 0; i < mData.size(); i++) {
            R1AppInfo r1App = mData.get(i);
            if (r1App.isInstalled() || r1App.isDeleting()) {
                tmpData.add(r1App);
            }
        }
        return tmpData;
    }

    /**
     * 获取当前正在操作的应用列表
     * @return
     */
    public ArrayList<R1AppInfo> getOpratingAppList() {
        // The size of this list drives the three-operation cap in the adapter listener.
        ArrayList<R1AppInfo> tmpData = new ArrayList<R1AppInfo>();
        for (int i = 0; i < mData.size(); i++) {
            R1AppInfo r1App = mData.get(i);
            if (r1App.isStatusInOperation()) {
                tmpData.add(r1App);
            }
        }
        LogUtils.d(TAG, "test appstore optrationing apps count:" + tmpData.size());
        return tmpData;
    }

    /**
     * 可以更新的应用
     * @return
     */
    public ArrayList<String> getUpdateApps() {
        // Turns ids into strings for the update-items cache.
        ArrayList<String> tmpData = new ArrayList<String>();
        for (int i = 0; i < mData.size(); i++) {
            R1AppInfo r1App = mData.get(i);
            if (r1App.hasUpdateVersion()) {
                tmpData.add(r1App.id + "");
            }
        }
        return tmpData;
    }

    /**
     * 更新列表中同id应用的状态
     * @param r1App
     */
    public void updateSingleR1App(R1AppInfo r1App) {
        // Copies the state to every entry with the same id, not just the first. It does not notify
        // the adapter, so callers must do that.
        for (int i = 0; i < mData.size(); i++) {
            R1AppInfo tmpApp = mData.get(i);
            if (tmpApp.id == r1App.id) {
                tmpApp.state = r1App.state;
            }
        }
    }

    /**
     * 根据应用id获取应用
     * @param appList
     * @param id
     * @return
     */
    public R1AppInfo getAppById(List<R1AppInfo> appList, long id) {
        // Returns the first entry with a matching id, or null when the list is null or has no
        // match.
        if (appList != null) {
            R1AppInfo info = null;
            for (int i = 0; i < appList.size(); i++) {
                R1AppInfo appinfo = appList.get(i);
                if (appinfo.id == id) {
                    return appinfo;
                }
            }
            return info;
        }
        return null;
    }
}
