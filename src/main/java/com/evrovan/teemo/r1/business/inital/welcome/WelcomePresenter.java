/*
 * Presenter for the welcome screen that takes its view in the constructor and reads a pagejump
 * value from the launch arguments in init. It also checks a remote config for a newer app version.
 * The check runs on an IO thread and delivers on the main thread. Its only result is a true or
 * false update flag stored in CacheVariableUtils.
 */
package com.evrovan.teemo.r1.business.inital.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.datasource.repository.ConfigRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.VersionUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WelcomePresenter implements WelcomeContract.Presenter{

    private CompositeSubscription mSubscriptions;
	private WelcomeContract.View mView;

	private Handler mHandler = new Handler();
    private CacheVariableUtils cacheVariableUtils;
    private R1UserManager userManager;

    private String pagejump;


	public WelcomePresenter(WelcomeContract.View view) {
		cacheVariableUtils = CacheVariableUtils.getInstance();
		userManager = R1UserManager.getInstance();
		mView = view;
        mSubscriptions = new CompositeSubscription();
	}
	 
	@Override
	 public void init(Bundle bundle) {
		 // Expects a non-null bundle; a missing key leaves pagejump null.
		 pagejump = bundle.getString("pagejump");
	 }

    /**
     * Sets the update flag when the installed version code is below either the config's
     * versionCode or its manualUpdateCode, with empty strings counted as 0. For example, installed
     * 12 with versionCode "15" and manualUpdateCode "" gives 12 < 15, so the flag becomes true.
     * Installed 15 with "15" and "10" gives false. A null config leaves the flag as it was, and
     * errors are only printed.
     */
    @Override
    public void checkupdate() {
        ConfigRepository.getInstance().getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ConfigInfo>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onNext(ConfigInfo configInfo) {
                        if (configInfo != null) {
                            int currentVersion = VersionUtils.getVersionCode(MyApplication.getInstance());
                            int versionCode = !TextUtils.isEmpty(configInfo.androidV.versionCode) ? Integer.parseInt(configInfo.androidV.versionCode) : 0;
                            int manualUpdateCode = !TextUtils.isEmpty(configInfo.androidV.manualUpdateCode) ? Integer.parseInt(configInfo.androidV.manualUpdateCode) : 0;
                            if (currentVersion < versionCode || currentVersion < manualUpdateCode) {
                                CacheVariableUtils.getInstance().setAppHasVersionUpdate(true);
                            } else {
                                CacheVariableUtils.getInstance().setAppHasVersionUpdate(false);
                            }
                        }
                    }
                });
    }

    @Override
    public WelcomeContract.View getView() {
        return mView;
    }

	@Override
	 public void subscribe() {
	 }

    @Override
    public void unsubscribe() {
    }
}
