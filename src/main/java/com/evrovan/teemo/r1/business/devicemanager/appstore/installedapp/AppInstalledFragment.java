/*
 * Lists the apps installed on one bound device, starting from the device and list given to
 * newInstance. onCreate subscribes an AppInstalledPresenter, fetches fresh data and starts a
 * Handler loop that fetches again at each refresh_cycle; answers come back through
 * showInstalledApp, showEmpty and saveWholeHttpList. A delete tap in the adapter leads through a
 * confirmation dialog to deleteApp, and both the HTTP reply and uninstall events over TCP trigger
 * another fetch. onDestroy unsubscribes the presenter and removes the pending poll message.
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore.installedapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.business.devicemanager.appstore.DividerItemDecoration;
import com.evrovan.teemo.r1.business.devicemanager.appstore.adapter.AppListLayoutApdater;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.TcpAppStoreOpStatus;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceBean;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户已安装应用列表的管理
 */
@NBSInstrumented
public class AppInstalledFragment extends BaseFragment implements AppInstalledContact.View, View.OnClickListener {
    private static final String TAG = AppInstalledFragment.class.getSimpleName();
    private AppInstalledPresenter presenter;
    private RecyclerView mList;
    private RecyclerView.LayoutManager mLayoutManager;
    private AppListLayoutApdater mApdater;
    /**
     * What identifies the poll message; onDestroy removes it by this value.
     */
    private static final int refresh_installed_msg_code = 102;
    private DeviceBean mDevice;
    // 已安装应用列表数据
    private List<R1AppInfo> mInstalledData;
    private TextView mTitle;
    private RelativeLayout rl_empty_page;
    private List<R1AppInfo> mWholeAppListData; // 绑定设备的应用有哪些,用于获取正在操作的应用

    /**
     * Stored under "device" and "applist", the keys onCreate reads back; the list is an ArrayList
     * so it can go in the bundle as Serializable.
     */
    public static AppInstalledFragment newInstance(DeviceBean device, ArrayList<R1AppInfo> appInfoList) {
        AppInstalledFragment fragment = new AppInstalledFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putSerializable("applist", appInfoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        mInstalledData = (ArrayList<R1AppInfo>) getArguments().getSerializable("applist");
        presenter = new AppInstalledPresenter(this);
        presenter.subscribe();
        // First fetch as soon as the fragment is created; initView asks again once the list
        // widgets exist.
        presenter.getInstalledAppData(mDevice.user_id);
        // 不停的更新界面数据，用于获取已经安装的应用
        mHandler.sendEmptyMessageDelayed(refresh_installed_msg_code, refresh_cycle);
    }

    private static final int refresh_cycle = 60; // 循环更新应用间隔(秒)
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refresh_installed_msg_code: {
                    LogUtils.d(TAG, "test appstore refresh app list from server");
                    getPresenter().getInstalledAppData(mDevice.user_id);
                    // Re-arms itself each time it fires, so polling continues until onDestroy
                    // removes the message; refresh_cycle 60 gives 60000 ms between these polls.
                    mHandler.sendEmptyMessageDelayed(refresh_installed_msg_code, refresh_cycle * 1000L);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_install_application, null);
        mTitle = (TextView) view.findViewById(R.id.activity_base_title_tv);
        mTitle.setText(R.string.add_application);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        mList = (RecyclerView) view.findViewById(R.id.store_list);
        initView(view);
        return view;
    }

    public void initView(View view) {
        mTitle.setText(R.string.add_application);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(mLayoutManager);
        // The adapter is handed mInstalledData itself, the same object showInstalledApp later
        // refills.
        mApdater = new AppListLayoutApdater(getActivity(), mInstalledData, 2);
        mApdater.setAppOperationListener(new AppListLayoutApdater.AppOperationListener() {
            @Override
            public void opBtnClicked(int pos) {
                deleteAppFromDevice(pos);
            }
        });
        mList.setAdapter(mApdater);
        mList.setItemAnimator(new DefaultItemAnimator());
        mList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        rl_empty_page = (RelativeLayout) view.findViewById(R.id.rl_empty_page);
        // 更新一下已安装和正在操作的应用
        getPresenter().updateInstalledApp(mInstalledData);
        // 及时更新一次
        getPresenter().getInstalledAppData(mDevice.user_id);
    }

    @Override
    public void onClick(View view) {
        // The NBS enter and exit calls bracket click handling for that instrumentation library;
        // only the title bar's left icon is handled, popping this fragment off the back stack.
        NBSEventTraceEngine.onClickEventEnter(view,this);switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void back() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    // 删除设备中应用,同时操作的应用达到上限时给出提示
    public void deleteAppFromDevice(int pos) {
        // Counts apps in mWholeAppListData that are on the installed list and in state 8; with
        // three or more a toast replaces the dialog. saveWholeHttpList must have set that list
        // before a delete is tapped.
        if (getOpratingAppList().size() >= 3) {
            ViewUtils.showToast("最多同时操作3个应用~");
        } else {
            // Final so the dialog callback can still reach the chosen app after this method
            // returns.
            final R1AppInfo r1AppInfo = mInstalledData.get(pos);
            String title = "确定删除" + r1AppInfo.name;
            String content = "删除此应用将同时删除其数据";
            CommonDialog.showTwoBtnWithTitleDialog(getActivity(), title, content, "确定", "取消", new CommonDialog.Callback() {
                @Override
                public void ok() {
                    getPresenter().deleteApp(r1AppInfo, mDevice.user_id);
                }

                @Override
                public void cancel() {
                }
            });
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public AppInstalledPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        // Ends the presenter's subscriptions and cancels the pending poll so the Handler loop
        // stops re-arming.
        getPresenter().unsubscribe();
        mHandler.removeMessages(refresh_installed_msg_code);
        super.onDestroy();
    }

    @Override
    public void showDeleteHttpResult(R1AppInfo appInfo) {
        // The list is fetched again rather than edited locally, so the device's reported state
        // decides what is shown.
        getPresenter().getInstalledAppData(mDevice.user_id);
    }

    @Override
    public void showOpTcpProcess(TcpAppStoreOpStatus opStatus) {
        // 不是当前用户绑定的设备，不予处理
        if (mDevice.user_id.equals(opStatus.user_id + "") && checkOperationValide(opStatus.op_type)) {
            // Reached only when the event's numeric user_id as a string (1024 becomes "1024")
            // equals the device's user_id and the operation is an uninstall.
            getPresenter().getInstalledAppData(mDevice.user_id);
        }
    }

    @Override
    public void saveWholeHttpList(List<R1AppInfo> list) {
        mWholeAppListData = list;
    }

    /**
     * True only for op type 3, OperationType.OpertaionUnInstall; install and update events are
     * ignored on this screen.
     */
    public boolean checkOperationValide(int oprationType) {
        if (oprationType == R1AppInfo.OperationType.OpertaionUnInstall.getOpValue()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showInstalledApp(List<R1AppInfo> installedApps) {
        mList.setVisibility(View.VISIBLE);
        rl_empty_page.setVisibility(View.GONE);
        // Clears and refills the existing list object handed to the adapter, then notifies it; the
        // list is also made visible again in case showEmpty hid it.
        mInstalledData.clear();
        mInstalledData.addAll(installedApps);
        mApdater.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        mList.setVisibility(View.GONE);
        rl_empty_page.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the state from appInfo onto the entry with the same id and drops that entry once the
     * state is 6 (uninstall succeeded); apps not in the list are ignored.
     */
    public void updateSingleR1App(R1AppInfo appInfo) {
        R1AppInfo targetApp = getAppById(mInstalledData, appInfo.id);

        if (targetApp != null) {
            targetApp.state = appInfo.state;
            if (targetApp.state == R1AppInfo.OperationState.UnInstallSuccess.getValue()) {
                mInstalledData.remove(targetApp);
            }
        }
    }

    /**
     * Returns the first app whose id equals appId, or null when the list is null or nothing
     * matches.
     */
    public R1AppInfo getAppById(List<R1AppInfo> appList, long appId) {
        if (appList != null) {
            R1AppInfo info = null;
            for (int i = 0; (i < appList.size()); i++) {
                R1AppInfo appinfo = appList.get(i);
                if (appinfo.id == appId) {
                    return appinfo;
                }
            }
            return info;
        }
        return null;
    }

    /**
     * Collects the apps isDeleting accepts, meaning on the installed list and in state 8;
     * deleteAppFromDevice uses only the size.
     */
    public ArrayList<R1AppInfo> getOpratingAppList() {
        ArrayList<R1AppInfo> appInfoList = new ArrayList<R1AppInfo>();
        for (int i = 0; i < mWholeAppListData.size(); i++) {
            R1AppInfo appInfo = mWholeAppListData.get(i);
            if (appInfo.isDeleting()) {
                appInfoList.add(appInfo);
            }
        }
        LogUtils.d(TAG,"test appstore optrationing apps count:"+appInfoList.size());
        return appInfoList;
    }
}
