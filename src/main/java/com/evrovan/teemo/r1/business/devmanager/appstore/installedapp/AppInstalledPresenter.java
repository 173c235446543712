/*
 * Loads and refreshes the apps of one user's device and drives the installed-app view.
 * getInstalledAppData fetches the merged list from the repository and hands the full list to the
 * view. It then filters the list with getIntalledAppList, and updateInstalledApp chooses between
 * the list and the empty page. subscribe registers two RxBus listeners kept in
 * compositeSubscription. TCP progress goes to the view, and refresh pushes of type 3 reload using
 * the last stored user id. deleteApp posts an uninstall request and notifies the view on reply,
 * while convertResult merges a raw HTTP response into one list.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.installedapp;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.tcp.data.RefreshMessage;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.AppListHttpResult;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.TcpAppStoreOpStatus;
import com.evrovan.teemo.r1.datasource.repository.AppStoreRespository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppInstalledPresenter implements AppInstalledContact.Presenter {
    public static final String TAG = AppInstalledPresenter.class.getSimpleName();

    public AppInstalledContact.View mView;
    /**
     * unsubscribe releases both listeners together. Once unsubscribed, an RxJava
     * CompositeSubscription also unsubscribes anything added later, so calling subscribe again on
     * the same presenter registers nothing that stays active.
     */
    public CompositeSubscription compositeSubscription = new CompositeSubscription();
    public List<R1AppInfo> mWholeAppList = new ArrayList<R1AppInfo>();
    /**
     * Last user id requested. It stays null until getInstalledAppData first runs, and the refresh
     * listener passes it on.
     */
    public String userId;

    public AppInstalledContact.View getView() {
        return mView;
    }



    public AppInstalledPresenter(AppInstalledContact.View view)
    {
        this.mView = view;
    }
    @Override
    public void subscribe() {
        //监听应用操作执行进度的变化
        Subscription subscription = RxBus.getDefault().toObservable(TcpAppStoreOpStatus.class)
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

        compositeSubscription.add(subscription);

        //监听远端刷新应用列表的混合推送
        Subscription subscription1 = RxBus.getDefault().toObservable(RefreshMessage.class)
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
                        // Only refresh type 3 reloads the list; every other type is ignored.
                        if(refreshMessage.refresh_type == 3){
                            getInstalledAppData(userId);
                        }

                    }
                });

        compositeSubscription.add(subscription1);
    }

    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    /**
     * 请求从设备上卸载应用
     * @param r1AppInfo
     * @param userId
     */
    @Override
    public void deleteApp(final R1AppInfo r1AppInfo, String userId) {

        String token = LoginRepository.getInstance().getToken();
        // The user id string is parsed to a long before the request is built, so a non-numeric id
        // throws NumberFormatException here. Operation code 3 equals
        // OperationType.OpertaionUnInstall.
        HttpManager.getDefaultInstance().getDefaultService().setStoreApp(Long.valueOf(userId), r1AppInfo.id, 3, token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view is not called, so the list keeps its state until the
                        // next reload.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Any response triggers the callback; the body of the result is not
                        // inspected.
                        getView().showDeleteHttpResult(r1AppInfo);

                    }
                });
    }

    @Override
    public void updateInstalledApp(java.util.List<com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo> mInstalledData) {
        // A null or empty list shows the empty page; any other list is passed to the view.
        if(mInstalledData != null && mInstalledData.size() > 0)
            getView().showInstalledApp(mInstalledData);
        else
            getView().showEmpty();
    }
    @Override
    public void getInstalledAppData(String userId) {
        // Stored before the request so that later refresh pushes reload the same user.
        this.userId = userId;

        AppStoreRespository.getInstance().getWholeAppList4InstalledList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<R1AppInfo>, List<R1AppInfo>>() {
                    @Override
                    public List<R1AppInfo> call(List<R1AppInfo> httpResult) {
                        mWholeAppList = httpResult;
                        getView().saveWholeHttpList(mWholeAppList);
                        // The view receives the unfiltered list first. Only the filtered list
                        // reaches onNext.
                        return getIntalledAppList(httpResult);
                    }
                })
                .subscribe(new Subscriber<List<R1AppInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, and the view is left unchanged.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<R1AppInfo> mInstalledData) {
                        updateInstalledApp(mInstalledData);
                    }
                });

    }

    /**
     * getData() and its apps field must be non-null. Matched catalogue entries are updated in
     * place, and unmatched installed records are appended to the catalogue list itself, which is
     * returned. For example, catalogue ids {1,2} and installed ids {2,5} give [1,2,5], with 2 and
     * 5 flagged as in the list and 1 left untouched.
     */
    public List<R1AppInfo> convertResult(HttpResult<AppListHttpResult> httpResult) {
        List<R1AppInfo> total = httpResult.getData().apps.data;
        List<AppListHttpResult.SignleInstalledApp> mOperatingData =  httpResult.getData().installed_apps;
        List<R1AppInfo> mOutLineInstallList = new ArrayList<R1AppInfo>();

        if(mOperatingData != null) {
            for (int i = 0; i < mOperatingData.size(); i++) {
                AppListHttpResult.SignleInstalledApp app = mOperatingData.get(i);//用已装列表合并应用列表
                R1AppInfo r1AppInfo = getAppById(total, app.app_id);
                if (r1AppInfo != null) {
                    r1AppInfo.installedApp_version = app.app_version;
                    r1AppInfo.state = app.state;
                    r1AppInfo.isAmounInstalledList = true;

                } else {//不在应用列表中的已装应用
                    R1AppInfo r1App = new R1AppInfo();
                    r1App.id = app.app_id;
                    r1App.name = app.name;
                    r1App.icon_url = app.icon_url;
                    r1App.digest = app.digest;
                    r1App.desc = app.desc;
                    // For apps outside the catalogue, the installed version is also stored as the
                    // latest version, so hasUpdateVersion is false for them.
                    r1App.version = app.app_version;
                    r1App.isAmounInstalledList = true;

                    r1App.installedApp_version = app.app_version;
                    r1App.state = app.state;
                    mOutLineInstallList.add(r1App);
                }
            }

            // When installed_apps is null, the catalogue list is returned unchanged.
            total.addAll(mOutLineInstallList);
        }
        return total;
    }

    /**
     * 根据id找到一个r1AppInfo对象
     * @param list
     * @param id
     * @return
     */
    public R1AppInfo getAppById(List<R1AppInfo> list,long id){
        // Returns the first entry with the id, or null for a null list or no match.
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
     *获取已安装的应用对象列表
     * @return
     */
    public ArrayList<R1AppInfo> getIntalledAppList(List<R1AppInfo> applist){
        ArrayList<R1AppInfo> installedAppList = new ArrayList<R1AppInfo>();
        for(int i = 0; i<applist.size();i++) {
            R1AppInfo r1AppInfo = applist.get(i);
            // Keeps list members in any state except 1 and 2. State 8 is not installed but is
            // deleting, so it is still kept. Apps being downloaded or installed are left out.
            if(r1AppInfo.isInstalled() || r1AppInfo.isDeleting()){
                installedAppList.add(r1AppInfo);
            }
        }
        return installedAppList;
    }


}
