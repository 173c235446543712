/*
 * Screen that lists the apps installed on one device and lets the user uninstall them. onCreate
 * reads the device from the "device" argument, creates and subscribes the presenter, and loads the
 * list for the device's user_id. A Handler then reloads periodically until onDestroy removes its
 * message and unsubscribes. The presenter answers through the View callbacks: mWholeAppListData
 * keeps the full merged list, used to count running uninstalls, and mInstalledData is the
 * adapter's list, refilled in place. An uninstall goes through a confirm dialog. The list reloads
 * when the server replies or an uninstall event arrives for this user.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.installedapp;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.business.devmanager.appstore.DividerItemDecoration;
import com.evrovan.teemo.r1.business.devmanager.appstore.adapter.AppListLayoutApdater;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.TcpAppStoreOpStatus;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AppInstalledFragment extends BaseFragment implements AppInstalledContact.View,View.OnClickListener{
    private static final String TAG = AppInstalledFragment.class.getSimpleName();

    private static final int refresh_cycle = 60;//定时刷新应用列表消息发送循环(60秒)

    private static final int refresh_instaled_msg_code = 102;//定时刷新已安装的应用列表消息码

    private TextView mTitle;
    private RecyclerView mList;
    /**
     * The adapter holds this same list instance. showInstalledApp therefore clears and refills it
     * rather than replacing the reference.
     */
    private List<R1AppInfo> mInstalledData = new ArrayList<>();
    /**
     * Full merged list from the presenter, including apps not shown here. It stays null until
     * saveWholeHttpList first runs, and getOpratingAppList iterates it.
     */
    private List<R1AppInfo> mWholeAppListData;
    private AppListLayoutApdater mApdater;

    private DeviceBean mDevice;

    //RecyclerView的布局管理,这里使用线性，还提供了Grid模式和瀑布模式
    private RecyclerView.LayoutManager mLayoutManager;

    private RelativeLayout rl_empty_page;
    private AppInstalledPresenter presenter;

    public static AppInstalledFragment newInstance(Bundle bundle) {
        AppInstalledFragment fragment = new AppInstalledFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a Serializable DeviceBean under the key "device"; newInstance is the way to
        // supply that bundle.
        mDevice = (DeviceBean)getArguments().getSerializable("device");

        presenter = new AppInstalledPresenter(this);
        // Registers the bus listeners that forward TCP progress and reload on refresh pushes.
        // onDestroy releases them.
        getPresenter().subscribe();
        // This call also stores the user id in the presenter, and the presenter's refresh-push
        // listener reuses it.
        getPresenter().getInstalledAppData(mDevice.user_id);

        // The delay here is passed straight through as 60 ms. handleMessage reschedules with
        // refresh_cycle*1000, which is 60 000 ms.
        mHandler.sendEmptyMessageDelayed(refresh_instaled_msg_code,refresh_cycle);

    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_install_application,null);
        mTitle = (TextView) view.findViewById(R.id.activity_base_title_tv);
        mTitle.setText(R.string.add_application);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        mList = (RecyclerView) view.findViewById(R.id.store_list);
        initView(view);

        return view;
    }

    public void initView(View view){
        mTitle.setText(R.string.add_application);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);


        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);//默认垂直的列表
        mList.setLayoutManager(mLayoutManager);//为mList 绑定布局管理

        //展现应用列表的adapter
        mApdater = new AppListLayoutApdater(getActivity(),mInstalledData, 2,null);
        // The button callback reports an adapter position, which deleteAppFromDevice uses as an
        // index into mInstalledData.
        mApdater.setAppOperationListener(new AppListLayoutApdater.AppOperationListener() {
            @Override
            public void opBtnClicked(int pos) {
                deleteAppFromDevice(pos);
            }
        });
        mList.setAdapter(mApdater);//为mList 绑定适配器


        //设置item增删时候的动画效果
        mList.setItemAnimator(new DefaultItemAnimator());
        mList.addItemDecoration(new DividerItemDecoration(getActivity(),1));
        rl_empty_page = (RelativeLayout) view.findViewById(R.id.rl_empty_page);

        // Shows the list or the empty page straight away, from whatever mInstalledData holds. The
        // network load below then replaces it.
        getPresenter().updateInstalledApp(mInstalledData);
        getPresenter().getInstalledAppData(mDevice.user_id);

    }



    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
                back();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void back(){
        getActivity().onBackPressed();
    }



    /**
     *  发送请求通知服务器从远端设备上删除应用
     * @param pos
     */
    public void deleteAppFromDevice(int pos) {
        // Counts apps in state 8 within the full list. A new uninstall is offered only while fewer
        // than three are in progress; otherwise a toast is shown.
        if(getOpratingAppList().size() >= 3){
            ViewUtils.showToast("最多同时操作3个应用~");
        }else {
            // Held as final so the dialog callback sends the app chosen at click time, even if the
            // list is refilled before the user confirms.
            final R1AppInfo r1AppInfo = mInstalledData.get(pos);
            String title = "确定删除"+r1AppInfo.name;
            String cancel = "删除此应用将同时删除其数据";
            CommonDialog.showTwoBtnWithTitleDialog(getActivity(), title, cancel, "确定", "取消", new CommonDialog.Callback() {
                @Override
                public void ok() {
                    //确定删除的话发起请求
                    getPresenter().deleteApp(r1AppInfo,mDevice.user_id);
                }

                @Override
                public void cancel() {

                }
            });
        }
    }
    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppInstalledPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        // Stops the bus listeners and the pending periodic refresh, so neither calls back into the
        // destroyed fragment.
        getPresenter().unsubscribe();
        mHandler.removeMessages(refresh_instaled_msg_code);
        super.onDestroy();
    }

    @Override
    public void showDeleteHttpResult(R1AppInfo appInfo) {
        // Reloads from the server instead of removing the row locally, so the shown state follows
        // the server.
        getPresenter().getInstalledAppData(mDevice.user_id);

    }

    @Override
    public void showOpTcpProcess(TcpAppStoreOpStatus tcpAppStoreOpStatus) {
        // user_id is a long in the event and a String in DeviceBean, so it is turned into its
        // decimal string before comparing. Events for other users are ignored.
        if(mDevice.user_id.equals(tcpAppStoreOpStatus.user_id+"")) {//对此用户的操作，采取刷新应用列表
            // Only uninstall events trigger a reload; install and update progress is ignored here.
            if (checkOperationValide(tcpAppStoreOpStatus.op_type)) {
                getPresenter().getInstalledAppData(mDevice.user_id);
            }
        }
    }

    @Override
    public void saveWholeHttpList(List<R1AppInfo> r1AppInfos) {
            mWholeAppListData = r1AppInfos;
    }


    public boolean checkOperationValide(int oprationType) {
        return oprationType == R1AppInfo.OperationType.OpertaionUnInstall.getOpValue();
    }

    @Override
    public void showInstalledApp(List<R1AppInfo> installedData) {
        mList.setVisibility(View.VISIBLE);
        rl_empty_page.setVisibility(View.GONE);

        // Refilled in place, because the adapter was built on this list instance.
        mInstalledData.clear();
        mInstalledData.addAll(installedData);
        mApdater.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        mList.setVisibility(View.GONE);
        rl_empty_page.setVisibility(View.VISIBLE);
    }





    /**
     * Copies the state onto the entry in mInstalledData with the same id. State 6 removes that
     * entry. No adapter notification is made here.
     */
    public void updateSingleR1App( R1AppInfo appInfo){
        R1AppInfo target = getAppById(mInstalledData,appInfo.id);
        if(target != null){
            target.state = appInfo.state;
            if(target.state== 6){//已卸载状态，则应用移除安装列表
                mInstalledData.remove(target);
            }
        }
    }

    /**
     * Linear scan that returns the first entry with the id. It returns null for a null list or
     * when nothing matches.
     */
    public R1AppInfo getAppById(List<R1AppInfo> list,long id){
        if(list != null){
            R1AppInfo app = null;
            for(int i=0;i<list.size();i++){
                R1AppInfo appItem = list.get(i);
                if(appItem.id == id){
                    app = appItem;
                    break;
                }
            }
            return app;
        }else{
            return null;
        }
    }
    /**
     * 获取某一刻正在卸载的应用列表
     * @return
     */
    public ArrayList<R1AppInfo> getOpratingAppList(){
        // Collects the apps for which isDeleting is true, meaning in the installed list and in
        // state 8. Only deleteAppFromDevice uses the result, to enforce the limit of three.
        ArrayList<R1AppInfo> opratingAppList = new ArrayList<R1AppInfo>();
        for(int i = 0; i<mWholeAppListData.size();i++) {
            R1AppInfo r1AppInfo = mWholeAppListData.get(i);
            if(r1AppInfo.isDeleting()){
                opratingAppList.add(r1AppInfo);
            }
        }
        LogUtils.d(TAG, "test appstore optrationing apps count:"+opratingAppList.size());
        return opratingAppList;
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * reloads are issued on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case refresh_instaled_msg_code:
                    LogUtils.d(TAG, "test appstore refresh app list from server");
                    getPresenter().getInstalledAppData(mDevice.user_id);
                    // Reschedules itself every 60 000 ms until onDestroy removes the pending
                    // message.
                    mHandler.sendEmptyMessageDelayed(refresh_instaled_msg_code,refresh_cycle*1000);
                    break;

            }
        }
    };

}
