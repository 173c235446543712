/*
 * Loads a user's app store catalogue over HTTP, merges the device's installed-app records into it,
 * moves apps with a newer version to the front and passes the list to StoreContract.View.
 * subscribe listens on RxBus for TCP operation progress, which goes straight to the view, and for
 * refresh messages of type 3, which repeat getStoreData with the last user id it stored.
 * installApp and updateApp post an operation code for one app and call the view back once the
 * server answers.
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore.applist;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.AppListHttpResult;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.TcpAppStoreOpStatus;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.tcp.bean.data.RefreshMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class StorePresenter implements StoreContract.Presenter{

    private StoreContract.View mView;
    /**
     * Gathers the RxBus subscriptions made in subscribe so unsubscribe drops them together; an
     * RxJava CompositeSubscription that has been unsubscribed cancels anything added later, so
     * this presenter cannot be subscribed again.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Last user id given to getStoreData, reused when a refresh message of type 3 arrives; null
     * until the first fetch.
     */
    private String userId;

    public StorePresenter(StoreContract.View view) {
        mView = view;
    }

    @Override
    public StoreContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        // Progress events are delivered on the main thread, so showOpTcpProcess can touch widgets
        // directly.
        Subscription bus = RxBus.getDefault().toObservable(TcpAppStoreOpStatus.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpAppStoreOpStatus>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TcpAppStoreOpStatus tcpAppStoreOpStatus) {
                        getView().showOpTcpProcess(tcpAppStoreOpStatus);
                    }
                });
        compositeSubscription.add(bus);

        Subscription subscription = RxBus.getDefault().toObservable(RefreshMessage.class)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RefreshMessage>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(RefreshMessage refreshMessage) {
                                // Only refresh_type 3 reloads the store list; other refresh
                                // messages are ignored here.
                                if (refreshMessage.refresh_type == 3) {
                                    getStoreData(userId);
                                }
                            }
                        });

        compositeSubscription.add(subscription);
    }

    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void getStoreData(String userId) {
        this.userId = userId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LoginRepository.getInstance().getToken());
        // Requests the first page (index 0) of at most 100 apps; entries past the first 100 are
        // not requested.
        params.put("app_type_id", "-1");
        params.put("user_id", userId);
        params.put("index", "0");
        params.put("page_size", "100");
        HttpManager.getDefaultInstance().getDefaultService().getAppList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HttpResult<AppListHttpResult>, List<R1AppInfo>>() {
                    @Override
                    public List<R1AppInfo> call(HttpResult<AppListHttpResult> htppResult) {
                        return convertResult(htppResult);
                    }
                })
                .map(new Func1<List<R1AppInfo>, List<R1AppInfo>>() {
                    @Override
                    public List<R1AppInfo> call(List<R1AppInfo> orignal) {
                        return sortApps(orignal);
                    }
                })
                .subscribe(new Subscriber<List<R1AppInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed; the view gets no callback for them.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<R1AppInfo> appInfoList) {
                        getView().showAppList(appInfoList);
                    }
                });
    }

    @Override
    public void installApp(final R1AppInfo r1AppInfo, String userId) {
        String token = LoginRepository.getInstance().getToken();
        // Code 1 equals OperationType.OperationInstall; Long.valueOf throws NumberFormatException
        // unless userId is a decimal number.
        HttpManager.getDefaultInstance().getDefaultService().setStoreApp(Long.valueOf(userId), r1AppInfo.id, 1, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Called for any server reply without inspecting it; r1AppInfo is final so
                        // the callback can hand the same object back.
                        getView().showInstallHttpResult(r1AppInfo);
                    }
                });
    }

    @Override
    public void updateApp(final R1AppInfo r1AppInfo, String userId) {
        String token = LoginRepository.getInstance().getToken();
        // Same request as installApp but with code 2, OperationType.OperationUpdate.
        HttpManager.getDefaultInstance().getDefaultService().setStoreApp(Long.valueOf(userId), r1AppInfo.id, 2, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        getView().showUpDateHttpResult(r1AppInfo);
                    }
                });
    }

    /**
     * For each installed record it finds the catalogue app with the same id and copies its version
     * and state onto it, setting isAmounInstalledList; catalogue objects are changed in place and
     * records with no matching id are skipped. Example: installed app_id 7 at version "3", state
     * 3, turns catalogue app 7 into an installed entry at "3".
     */
    public List<R1AppInfo> convertResult(HttpResult<AppListHttpResult> result){
        List<R1AppInfo> appInfoList = result.getData().apps.data;
        List<AppListHttpResult.SignleInstalledApp> installedAppList = result.getData().installed_apps;
        if (installedAppList != null) {
            for (int i = 0; (i < installedAppList.size()); i++) {
                AppListHttpResult.SignleInstalledApp singleInstalledApp = installedAppList.get(i);
                R1AppInfo appinfo = getAppById(appInfoList, singleInstalledApp.app_id);
                if (appinfo != null) {
                    appinfo.installedApp_version = singleInstalledApp.app_version;
                    appinfo.state = singleInstalledApp.state;
                    appinfo.isAmounInstalledList = true;
                }
            }
        }
        return appInfoList;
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
     * Moves apps whose hasUpdateVersion is true to the front, keeping order within each group: [A,
     * B(update), C, D(update)] becomes [B, D, A, C]. The argument list loses its updatable entries
     * along the way.
     */
    public List<R1AppInfo> sortApps(List<R1AppInfo> orignalApps) {
        List<R1AppInfo> appInfos = new ArrayList<R1AppInfo>();
        // 1.将有更新的梳理出来
        for (int i = 0; i < orignalApps.size(); i++) {
            R1AppInfo appInfo = orignalApps.get(i);
            if (appInfo.hasUpdateVersion()) {
                appInfos.add(appInfo);
            }
        }
        // 2.将有更新的从源数据中移除
        for (int i = 0; i < appInfos.size(); i++) {
            R1AppInfo tmp = appInfos.get(i);
            // R1AppInfo keeps Object's identity equals, so this removes exactly the objects
            // collected above.
            orignalApps.remove(tmp);
        }
        // 3.将原数据的剩余数据和有更新的数据进行拼接，有更新的数据放在前面
        appInfos.addAll(orignalApps);
        return appInfos;
    }
}
