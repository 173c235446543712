/*
 * Supplies app store data as Rx observables that emit the locally cached copy first and the remote
 * copy second, saving each remote result into the local source as it passes through. App type
 * lists are emitted unchanged. App lists are turned into R1AppInfo lists: entries that appear in
 * the user's installed list get their installed version and state, and apps with an update are
 * moved to the front. Both sources run on the io scheduler and deliver on the Android main thread.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.AppStoreTypes;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.AppListHttpResult;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.datasource.source.local.AppStoreLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.AppStoreRemoteSource;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AppStoreRespository {
    public AppStoreRemoteSource mAppStoreRemoteSource;
    public AppStoreLocalSource mAppStoreLocalSource;
    public static AppStoreRespository INSTANCE;

    /**
     * The first call builds the repository with new remote and local sources inside a class-level
     * lock. Later calls return that same instance.
     */
    public static AppStoreRespository getInstance(){
        if(INSTANCE == null){
            synchronized (AppStoreRespository.class){
                AppStoreRemoteSource mAppStoreRemoteSource = new AppStoreRemoteSource();
                AppStoreLocalSource mAppStoreLocalSource = new AppStoreLocalSource();
                INSTANCE = new AppStoreRespository(mAppStoreRemoteSource,mAppStoreLocalSource);
            }
        }
        return INSTANCE;
    }

    private AppStoreRespository(){

    }

    private AppStoreRespository(AppStoreRemoteSource appStoreRemoteSource,AppStoreLocalSource localSource){
        mAppStoreRemoteSource = appStoreRemoteSource;
        mAppStoreLocalSource = localSource;
    }

    /** get app store app type list.
     * first emits the type list cached in the local database, then the remote type list,
     * which is also saved to the local database.
     */
    public Observable<List<AppStoreTypes.AppType>> getAppStoreTypes(final String userId){
            // concatDelayError subscribes to the remote source only after the local one completes,
            // so the cached list reaches the subscriber first. A local failure does not stop the
            // remote list from being emitted; the error is reported after both have finished.
            return Observable.concatDelayError(
                    mAppStoreLocalSource.getAppStoreTypes(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                    getAppStoreTypeRemote(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            );
    }

    public Observable<List<AppStoreTypes.AppType>> getAppStoreTypeRemote(final String userId){
        // doOnNext saves each remote type list under userId before it is emitted, so the next
        // local read returns the newest list.
        return mAppStoreRemoteSource.getAppStoreTypes(userId).doOnNext(new Action1<List<AppStoreTypes.AppType>>() {
            @Override
            public void call(List<AppStoreTypes.AppType> appTypeList) {
                mAppStoreLocalSource.saveAppStoreTypes(userId,appTypeList);
            }
        });}






    public Observable<List<R1AppInfo>> getAppList4Type(final String userId,final String appTypeId){
        // Uses the same cache-then-remote order as getAppStoreTypes, with makeupData applied to
        // each source separately.
        return Observable.concatDelayError(
                makeupData(mAppStoreLocalSource.getAppList4Type(userId,appTypeId),userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                makeupData(getAppList4TypeRemote(userId,appTypeId),userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                );

    }

    public Observable<List<R1AppInfo>> makeupData(Observable<AppListHttpResult> observable,final String userId){
        // The first map converts the raw result through convertResult, which also records the
        // user's update list, and yields null for a null result. The second map turns that null
        // into an empty list and sorts any other list so that apps with updates come first.
        return observable.map(new Func1<AppListHttpResult, List<R1AppInfo>>() {
            @Override
            public  List<R1AppInfo> call(AppListHttpResult httpResult) {
                List<R1AppInfo> list = null;
                if(httpResult!=null){
                    LogUtils.d("11111","getAppList4Type:"+httpResult);
                    // The update list is recorded for the userId passed to getAppList4Type.
                    list = convertResult(httpResult,userId);
                }
                return list;
            }
        }).map(new Func1<List<R1AppInfo>, List<R1AppInfo>>() {
            @Override
            public List<R1AppInfo> call(List<R1AppInfo> orignal) {
                return orignal != null?sortApps(orignal) : new ArrayList<R1AppInfo>();
            }
        });
    }

    public Observable<AppListHttpResult> getAppList4TypeRemote(final String userId, final String typeId){
        // Unwraps the HttpResult envelope, then saves the raw AppListHttpResult under the user and
        // type ids. The save happens before makeupData converts the result further downstream.
        return mAppStoreRemoteSource.getAppList4Type(userId,typeId).map(new Func1<HttpResult<AppListHttpResult>, AppListHttpResult>() {
            @Override
            public AppListHttpResult call(HttpResult<AppListHttpResult> appListHttpResultHttpResult) {
                return appListHttpResultHttpResult.getData();
            }
        }).doOnNext(new Action1<AppListHttpResult>() {
            @Override
            public void call(AppListHttpResult appListHttpResult) {
                mAppStoreLocalSource.saveAppList2Type(userId,typeId,appListHttpResult);
            }
        });
    }

    public Observable<List<R1AppInfo>> getWholeAppList4InstalledList(final String userId){
        // Type id "-1" is used for both the local and the remote source. Each emission is
        // converted by convertResult4InstalledApp, which also adds installed apps missing from the
        // store list. Unlike getAppList4Type, there is no sorting and no update-list recording
        // here, and a null result becomes an empty list.
        return Observable.concatDelayError(
                   mAppStoreLocalSource.getAppList4Type(userId, "-1").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                    getAppList4TypeRemote(userId, "-1").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
              )
                .map(new Func1<AppListHttpResult, List<R1AppInfo>>() {
                        @Override
                        public List<R1AppInfo> call(AppListHttpResult httpResult) {
                                List<R1AppInfo> tmp, wholeAppList = new ArrayList<>();
                                if (httpResult != null) {
                                        tmp = convertResult4InstalledApp(httpResult);
                                        if (tmp != null) {
                                                wholeAppList.clear();
                                                wholeAppList.addAll(tmp);
                                            }
                                    }
                                return wholeAppList;
                            }
                   }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
       }

    /**
     * Changes and returns the store list in result.apps.data itself, so result.apps must be
     * non-null. Installed apps are matched by id: a match is marked with its installed version,
     * its state and the installed flag. Installed apps with no match become new entries, built
     * from their installed data with version set to the installed version. Example: store ids
     * [1,2] and installed ids [2,5] give [1,2,5], with 2 and 5 marked. If installed_apps is null,
     * the store list is returned unchanged.
     */
    public List<R1AppInfo> convertResult4InstalledApp(AppListHttpResult result){
        List<R1AppInfo> appInfoList = result.apps.data;
        List<AppListHttpResult.SignleInstalledApp> installedAppList = result.installed_apps;

        List<R1AppInfo> offlineAppList = new ArrayList<>();
        if(installedAppList != null) {
            for (int i = 0; i < installedAppList.size(); i++) {
                AppListHttpResult.SignleInstalledApp singleInstalledApp = installedAppList.get(i);
                R1AppInfo appinfo = getAppById(appInfoList, singleInstalledApp.app_id);

                if (appinfo != null) {
                    appinfo.installedApp_version = singleInstalledApp.app_version;
                    appinfo.state = singleInstalledApp.state;
                    appinfo.isAmounInstalledList = true;
                } else {
                    R1AppInfo offlineApp = new R1AppInfo();
                    offlineApp.id = singleInstalledApp.app_id;
                    offlineApp.name = singleInstalledApp.name;
                    offlineApp.icon_url = singleInstalledApp.icon_url;
                    offlineApp.digest = singleInstalledApp.digest;
                    offlineApp.desc = singleInstalledApp.desc;
                    offlineApp.version = singleInstalledApp.app_version;
                    offlineApp.isAmounInstalledList = true;
                    offlineApp.installedApp_version = singleInstalledApp.app_version;
                    offlineApp.state = singleInstalledApp.state;
                    offlineAppList.add(offlineApp);
                }
            }

            // The new entries are appended only after the loop, so getAppById searches store
            // entries alone.
            appInfoList.addAll(offlineAppList);
        }

        return appInfoList;
    }




    /**
     * Marks matched store entries the same way as convertResult4InstalledApp but adds nothing for
     * unmatched installed apps. The ids of installed apps for which hasUpdate is true are
     * collected as strings and stored for user_id. The cache is set inside the loop, so it
     * receives the same growing list after each entry. When installed_apps is null or empty, the
     * cache is not touched.
     */
    public List<R1AppInfo> convertResult(AppListHttpResult result,String user_id){
        List<R1AppInfo> appInfoList = result.apps.data;
        List<AppListHttpResult.SignleInstalledApp> installedAppList = result.installed_apps;
        ArrayList<String> updateAppList = new ArrayList<>();
        if(installedAppList != null) {
            for (int i = 0; i < installedAppList.size(); i++) {
                AppListHttpResult.SignleInstalledApp singleInstalledApp = installedAppList.get(i);
                R1AppInfo appinfo = getAppById(appInfoList, singleInstalledApp.app_id);
                if (appinfo != null) {
                    appinfo.installedApp_version = singleInstalledApp.app_version;
                    appinfo.state = singleInstalledApp.state;
                    appinfo.isAmounInstalledList = true;
                }
                // Example: app_version "3" and latest_app_version "5" for app_id 7 add "7" to the
                // list.
                if(hasUpdate(singleInstalledApp)){
                    updateAppList.add(""+singleInstalledApp.app_id);
                }

                CacheVariableUtils.getInstance().setAppStoreUpdateItems(user_id, updateAppList);
            }

        }
        return appInfoList;
    }

    /**
     * Compares both versions as ints, so "10" counts as newer than "2" even though it sorts lower
     * as a string. Returns true only when the latest version is strictly greater. Any parse
     * failure, such as a null or non-numeric version, is swallowed and yields false.
     */
    public boolean hasUpdate(AppListHttpResult.SignleInstalledApp singleInstalledApp){
        boolean result = false;
        try {
            int currentAppVersion = Integer.valueOf(singleInstalledApp.app_version);
            int latest_app_version = Integer.valueOf(singleInstalledApp.latest_app_version);
            if (latest_app_version > currentAppVersion) {
                result = true;
            }
        }catch (Exception e){

        }
        return result;
    }





    /**
     * A stable partition: apps whose hasUpdateVersion is true keep their relative order at the
     * front, followed by the rest in their original order. Example: [A, B*, C, D*] becomes [B*,
     * D*, A, C]. The input list is changed, because the picked entries are removed from it.
     */
    public List<R1AppInfo>sortApps(List<R1AppInfo> orignalApps){
        List<R1AppInfo> appInfos = new ArrayList();
        int i;
        for(i=0;i<orignalApps.size();i++){
            R1AppInfo appInfo = orignalApps.get(i);
            if(appInfo.hasUpdateVersion()){
                appInfos.add(appInfo);
            }

        }

        for (i=0;i<appInfos.size();i++){
            R1AppInfo tmp = appInfos.get(i);
            orignalApps.remove(tmp);
        }
        appInfos.addAll(orignalApps);

    return appInfos;
    }


    /**
     * A linear scan that returns the first entry whose id equals appId. Returns null when there is
     * no match or when the list is null.
     */
    public R1AppInfo getAppById(List<R1AppInfo> appList, long appId) {
        if (appList != null) {
            R1AppInfo appinfo = null;
            for (int i = 0; i < appList.size(); i++) {
                appinfo = appList.get(i);
                if (appinfo.id == appId) {
                    return appinfo;
                }
            }
            appinfo = null;
            return appinfo;
        } else {
            return null;
        }
    }

}
