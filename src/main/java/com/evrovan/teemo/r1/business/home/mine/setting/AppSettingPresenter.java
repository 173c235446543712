/*
 * Runs the settings screen's network work off the main thread and reports the results to its view.
 * Both logout and checkUpdate subscribe on the io scheduler and deliver on the Android main
 * thread, so the view callbacks can update the UI directly. An update check compares the installed
 * version code with two codes from the server config, then chooses between the update prompt and
 * the up-to-date message.
 */
package com.evrovan.teemo.r1.business.home.mine.setting;

import android.text.TextUtils;

import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.ConfigRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.VersionUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppSettingPresenter implements AppSettingContract.Presenter{

    private final AppSettingContract.View mView;
    /**
     * Holds the logout subscription so unsubscribe() can cancel a pending request; clear() leaves
     * the composite usable for later calls.
     */
    private CompositeSubscription subscriptions;

    public AppSettingPresenter(AppSettingContract.View view) {
        this.mView = view;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public BaseView getView() {
        return null;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        subscriptions.clear();
    }

    @Override
    public void logout() {
        // Any emitted HttpResult counts as success; only an error from the stream reports failure
        // to the view.
        Subscription subscribe = LoginRepository.getInstance()
                .logout().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showLogoutFail();
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        mView.showLogoutSuccess();
                    }
                });
        subscriptions.add(subscribe);
    }

    @Override
    public void checkUpdate() {
        ConfigRepository.getInstance().getConfigFromServer()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                        // A null config is ignored, so neither dialog appears.
                        if(configInfo!=null){
                            //判断更新
                            int currentVersionCode = VersionUtils.getVersionCode(MyApplication.getInstance());
                            // A missing code defaults to 0, which any installed version code
                            // meets.
                            int publishVersionCode = 0;
                            if(!TextUtils.isEmpty(configInfo.androidV.versionCode)){
                                publishVersionCode = Integer.parseInt(configInfo.androidV.versionCode);
                            }
                            int manualUpdateCode = 0;
                            if(!TextUtils.isEmpty(configInfo.androidV.manualUpdateCode)){
                                manualUpdateCode = Integer.parseInt(configInfo.androidV.manualUpdateCode);
                            }
                            // An update is offered when either server code is above the installed
                            // one. Example: installed 120, published 118 and manual 125 give 120
                            // >= 118 but 120 < 125, so showUpdate runs; with the manual code empty
                            // (0) the same input would call showNew.
                            if(currentVersionCode >= publishVersionCode
                                    && currentVersionCode >= manualUpdateCode){
                                mView.showNew();
                            }else{
                                mView.showUpdate(configInfo);
                            }
                        }
                    }
                });
    }
}
