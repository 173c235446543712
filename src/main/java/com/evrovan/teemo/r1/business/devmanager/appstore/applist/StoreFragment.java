/*
 * Shows a device's app store list and lets the user install or update apps on it, acting as the
 * view half of StoreContract. onCreate builds and subscribes a StorePresenter, reads the device
 * and app type from the fragment arguments, fetches the list and starts a 60-second refresh loop
 * on mHandler, which onDestroy stops. Fetched lists are copied into mData, the list the adapter
 * draws, and button taps, progress events and request results all end in a new fetch. The layout
 * manager records the first row's height so that getFooterHeight can size the space left below the
 * rows.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.applist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
public class StoreFragment extends BaseFragment implements View.OnClickListener, StoreContract.View, AppListLayoutApdater.FooterHeightListener {
	private static final String TAG = StoreFragment.class.getSimpleName();
	private View view;
	private StorePresenter storePresenter;
	private RecyclerView mList;
	private TextView mText;
	private TextView mRight;
	private AppListLayoutApdater mApdater;
	private List<R1AppInfo> mData = new ArrayList<>();
	private List<R1AppInfo> mInstalledData = new ArrayList<>();
	private DeviceBean mDeviceBean;
	private String appTypeId;

	private static final int refresh_applist_msg_code = 101;
	private static final int refresh_cycle = 60; //seconds

	private MyLinearLayoutManager mLayoutManager;

	/**
	 * Re-fetches the list and then posts the same message again. Once started, the refresh repeats
	 * every refresh_cycle * 1000 = 60000 ms until onDestroy removes the pending message.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == refresh_applist_msg_code) {
				LogUtils.d(TAG,"test appstore refresh app list from server");
				getPresenter().getStoreData(mDeviceBean.user_id,appTypeId);
				mHandler.sendEmptyMessageDelayed(refresh_applist_msg_code,refresh_cycle * 1000);
			}
		}
	};

	public static StoreFragment newInstance(Bundle bundle) {
		StoreFragment fragment = new StoreFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intData();
		LogUtils.d(TAG,"test loading onCreate:" + appTypeId);
	}


	@Nullable
	@Override
	public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The inflated view is kept in a field and returned again whenever the view is recreated,
		// so setupView and the adapter are built only once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_store, null);
			mList = (RecyclerView) view.findViewById(R.id.store_list);
			setupView();
		}
		return view;
	}

	/**
	 * Creates and subscribes the presenter before the first fetch, because every fetch goes
	 * through getPresenter(). The arguments must hold a DeviceBean under "device" and the type
	 * under "appTypeId"; without the device, every later user_id lookup throws a
	 * NullPointerException.
	 */
	public  void intData(){
		storePresenter = new StorePresenter(this);
		storePresenter.subscribe();
		mDeviceBean = (DeviceBean) getArguments().getSerializable("device");
		appTypeId = getArguments().getString("appTypeId");
		getPresenter().getStoreData(mDeviceBean.user_id,appTypeId);
		mHandler.sendEmptyMessageDelayed(refresh_applist_msg_code,refresh_cycle * 1000);
	}
	
	private void setupView(){
		mLayoutManager = new MyLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
		mList.setLayoutManager(mLayoutManager);
		mApdater = new AppListLayoutApdater(getActivity(),mData, 1,this);
		mApdater.setAppOperationListener(new AppListLayoutApdater.AppOperationListener() {
			@Override
			public void opBtnClicked(int pos) {
				// A tap is refused with a toast when three or more apps are already in operation;
				// otherwise the row position is passed on to deviceBtnClicked.
				if(getOpratingAppList().size() >= 3){
					ViewUtils.showToast("最多同时处理3个应用~");
				}else{
					deviceBtnClicked(pos);
				}
			}
		});
		mList.setAdapter(mApdater);
		mList.setItemAnimator(new DefaultItemAnimator());
		mList.addItemDecoration(new DividerItemDecoration(getActivity(),1));

	}

	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG,"test loading onResume:" + appTypeId);
	}

	@Override
	public void onClick(android.view.View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	public void refreshData(){
		getPresenter().getStoreData(mDeviceBean.user_id,appTypeId);
		LogUtils.d(TAG,"refreshData  111");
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
		mHandler.removeMessages(refresh_applist_msg_code);
		super.onDestroy();
		LogUtils.d(TAG,"test loading onDestroy:" + appTypeId);
	}

	/**
	 * Chooses the request from the row's state. An app not yet installed is installed, and an
	 * installed app with a newer version is updated. An installed app with no update does nothing,
	 * and positions past the end of mData are ignored.
	 */
	public void deviceBtnClicked(int position ){
		if(position < mData.size()){
			R1AppInfo appInfo = mData.get(position);
			if(!appInfo.isInstalled()){
				ViewUtils.showToast("安装应用");
				getPresenter().installApp(appInfo,mDeviceBean.user_id);
			}else{
				if(appInfo.hasUpdateVersion()){
					ViewUtils.showToast("更新应用");
					getPresenter().updateApp(appInfo,mDeviceBean.user_id);
				}
			}
		}
	}

	@Override
	public void showAppList(List<R1AppInfo> appInfoList) {
		// A null or empty result leaves the previous rows on screen. mData is refilled in place
		// because it is the list object handed to the adapter in setupView.
		if(appInfoList != null && appInfoList.size() > 0){
			mData.clear();
			mData.addAll(appInfoList);
			mApdater.notifyDataSetChanged();
		}
	}

	/**
	 * Both request results only trigger a fresh fetch; the returned app is not used.
	 */
	@Override
	public void showUpDateHttpResult(R1AppInfo appInfo) {
		getPresenter().getStoreData(mDeviceBean.user_id,appTypeId);
	}

	@Override
	public void showInstallHttpResult(R1AppInfo appInfo) {
		getPresenter().getStoreData(mDeviceBean.user_id,appTypeId);
	}
	@Override
	public void showOpTcpProcess(TcpAppStoreOpStatus opStatus) {
		// Ignores events for other users and for operations other than install or update. The
		// event's numeric user_id is turned into a string to compare with the device's user id.
		if(mDeviceBean.user_id.equals("" + opStatus.user_id) && checkOperatiionTypeValue(opStatus.op_type)){
			R1AppInfo r1AppInfo = getAppById(mData,opStatus.app_id);

			if(opStatus.state == R1AppInfo.OperationState.InstallFailed.getValue() ||
					opStatus.state == R1AppInfo.OperationState.DownloadFailed.getValue()){
				String tips = "安装失败";
				// A failure_cause of -4 swaps the generic failure tip for a more specific message.
				if(opStatus.failure_cause == -4){
					tips = "糖猫在家存储空间不足，请删除不常用的应用";
				}
				CommonDialog.showOneBtnDialog(getActivity(), tips, "知道了", new CommonDialog.Callback() {
					@Override
					public void ok() {
					}
					@Override
					public void cancel() {
					}
				});
			}
			if(r1AppInfo != null){
				LogUtils.d(TAG,"test appstore update " + r1AppInfo.name + " state:" + r1AppInfo.state);
			}
			// Every matching event re-fetches the list. notifyDataSetChanged redraws the current
			// rows at once, before the fetched list replaces them.
			getPresenter().getStoreData(mDeviceBean.user_id,appTypeId);
			mApdater.notifyDataSetChanged();
		}

	}

	public boolean checkOperatiionTypeValue(int operation){
		if(operation == R1AppInfo.OperationType.OperationInstall.getOpValue()
				|| operation == R1AppInfo.OperationType.OperationUpdate.getOpValue() ){
			return true;
		}
		return false;
	}
	
	/**
	 * Apps in a deleting state are included along with installed ones.
	 */
	public ArrayList<R1AppInfo> getIntalledAppList(){
		ArrayList<R1AppInfo> appInfoList = new ArrayList<>();
		for(int i = 0; i < mData.size(); ++i){
			R1AppInfo appInfo = mData.get(i);
			if(appInfo.isInstalled() || appInfo.isDeleting()){
				appInfoList.add(appInfo);
			}
		}
		return appInfoList;
	}

	/**
	 * The size of this list is what the button listener in setupView checks against the limit of
	 * three.
	 */
	public ArrayList<R1AppInfo> getOpratingAppList(){
		ArrayList<R1AppInfo> appInfoList = new ArrayList<>();
		for(int i = 0; i < mData.size(); ++i){
			R1AppInfo appInfo = mData.get(i);
			if(appInfo.isStatusInOperation()){
				appInfoList.add(appInfo);
			}
		}
		LogUtils.d(TAG,"test appstore optrationing apps count:" + appInfoList.size());
		return appInfoList;
	}

	public ArrayList<String> getUpdateApps(){
		ArrayList<String> appInfoList = new ArrayList<>();
		for(int i = 0; i < mData.size(); ++i){
			R1AppInfo appInfo = mData.get(i);
			if(appInfo.hasUpdateVersion()){
				appInfoList.add(appInfo.id+"");
			}
		}
		return appInfoList;
	}

	/**
	 * Copies only the state field, onto every entry in mData whose id matches; an id with no match
	 * changes nothing.
	 */
	public void updateSingleR1App(R1AppInfo r1AppInfo){
		for(int i = 0; i < mData.size(); ++i){
			R1AppInfo appInfo = mData.get(i);
			if(appInfo.id == r1AppInfo.id){
				appInfo.state = r1AppInfo.state;
			}
		}
	}

	/**
	 * Returns the first entry whose id equals appId, or null when the list is null or holds no
	 * match.
	 */
	public R1AppInfo getAppById(List<R1AppInfo> appList,long appId){

		if(appList != null){
			R1AppInfo info = null;
			for(int i = 0; i < appList.size(); ++i){
				R1AppInfo appinfo = appList.get(i);
				if(appinfo.id == appId){
					return appinfo;
				}
			}
			return info;
		}
		return null;
	}

	/**
	 * Height of one row, written by MyLinearLayoutManager.onMeasure; it stays 0 until a row has
	 * been measured.
	 */
	private int appItemHeight = 0;
	@Override
	public int getFooterHeight() {
		int appCellheight = mData.size() * appItemHeight;
		int recycleViewHeight = mList.getHeight();
		Drawable mDivider = ContextCompat.getDrawable(getActivity(),R.drawable.divider);
		int deviderHeight = mDivider.getIntrinsicHeight() * mData.size();
		LogUtils.d(TAG,"recycleViewHeight:" + recycleViewHeight + ",appCellheight:" + appCellheight + ",deviderHeight:" + deviderHeight);
		return recycleViewHeight - appCellheight - deviderHeight;
	}

	/**
	 * Declared as an inner class so that onMeasure can write the fragment's appItemHeight before
	 * the normal measurement runs.
	 */
	public class MyLinearLayoutManager extends LinearLayoutManager{

		public MyLinearLayoutManager(Context context) {
			super(context);
		}

		public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		@Override
		public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
			// Always takes position 0, so the height assumes every row is as tall as the first. The
			// first measure comes before the first layout, when the state counts no items yet.
			View view = state.getItemCount() > 0 ? recycler.getViewForPosition(0) : null;
			if(view != null){
				/**先把高度测量出来*/
				measureChild(view, widthSpec, heightSpec);
				/**测量结束后取得宽度*/
				int measuredWidth = View.MeasureSpec.getSize(widthSpec);
				/**测量结束后取得高度*/
				int measuredHeight = view.getMeasuredHeight();
				appItemHeight = measuredHeight;
				LogUtils.d(TAG,"measuredWidth:" +measuredWidth + ",measuredHeight:" + measuredHeight);
			}
			super.onMeasure(recycler, state, widthSpec, heightSpec);
		}
	}
}
