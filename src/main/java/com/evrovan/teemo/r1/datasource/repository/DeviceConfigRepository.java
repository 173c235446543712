/*
 * Supplies a per-user DeviceConfig by emitting the stored copy first and then a fresh remote copy,
 * which is saved locally as it passes. Both streams go through makeupData, which marks installed
 * apps that appear in the protection config's app list and attaches the installed-app list to that
 * config. The three setDeviceConfig overloads send a config to the remote source as JSON text.
 * getLocalDeviceConfig reads the stored copy synchronously and applies the same marking.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.source.local.DeviceConfigLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.DeviceConfigRemoteSource;
import com.evrovan.teemo.r1.utils.JsonUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeviceConfigRepository {

    private static DeviceConfigRepository INSTANCE;

    private DeviceConfigRemoteSource mRemote;

    private DeviceConfigLocalSource mLocal;

    public DeviceConfigRepository(DeviceConfigRemoteSource remote, DeviceConfigLocalSource local) {
        this.mRemote = remote;
        this.mLocal = local;
    }

    public static DeviceConfigRepository getInstance() {
        if (INSTANCE == null) {
            DeviceConfigRemoteSource remote = new DeviceConfigRemoteSource();
            DeviceConfigLocalSource local = new DeviceConfigLocalSource();
            INSTANCE = new DeviceConfigRepository(remote, local);
        }
        return INSTANCE;
    }

    public Observable<DeviceConfig> getDeviceConfig(final String userId) {
        return Observable.concatDelayError(
                makeupData(mLocal.getConfig(userId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                makeupData(getAndSaveDeviceConfig(userId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * Adds the marking as a side step: each emitted config is changed in place and passed on as
     * the same object.
     */
    public Observable<DeviceConfig> makeupData(Observable<DeviceConfig> observable){
        return observable.doOnNext(new Action1<DeviceConfig>() {
            @Override
            public void call(DeviceConfig deviceConfig) {
                makeUpInstalledApps(deviceConfig);
            }
        });
    }

    /**
     * Returns data untouched when it, its baby_protect_config or its time_app_config is null.
     * Otherwise it sets swOpen to 1 on each installed app whose package_name is listed in
     * app_config and leaves the others as they were. It then points appInfoList at the same
     * installed_apps list, which may be null. Example: app_config ["a","b"] with installed apps a
     * and c gives a.swOpen 1, and c stays unchanged.
     */
    public DeviceConfig makeUpInstalledApps(DeviceConfig data){
        if(data==null || data.baby_protect_config==null || data.baby_protect_config.time_app_config==null)
            return data;

        if(data.installed_apps!=null){
            List<DeviceConfig.AppInfo> installedApps = data.installed_apps;
            for (int i = 0; i < installedApps.size(); i++) {
                DeviceConfig.AppInfo appInfo = installedApps.get(i);
                if(existInSWOpenArrays(data.baby_protect_config.time_app_config.app_config, appInfo.package_name)){
                    appInfo.swOpen = 1;
                }
            }
        }
        data.baby_protect_config.time_app_config.appInfoList = data.installed_apps;
        return data;
    }

    public DeviceConfig getLocalDeviceConfig(String userId){
        return makeUpInstalledApps(mLocal.getLoccalDeviceConfig(userId));
    }

    public Observable<HttpResult> setDeviceConfig(String userId, DeviceConfig data) {
        return mRemote.setConfig(userId, JsonUtils.toJson(data));
    }

    public Observable<HttpResult> setDeviceConfig(String userId, DeviceConfig.BabyProtect babyProtect) {
        return mRemote.setConfig(userId, JsonUtils.toJson(babyProtect));
    }

    public Observable<HttpResult> setDeviceConfig(String userId, String data) {
        return mRemote.setConfig(userId, data);
    }

    /**
     * makeupData wraps this stream, so for each emission the save here runs before the marking
     * step.
     */
    private Observable<DeviceConfig> getAndSaveDeviceConfig(final String userId) {
        return mRemote.getConfig(userId)
                .doOnNext(new Action1<DeviceConfig>() {
                    @Override
                    public void call(DeviceConfig deviceConfig) {
                        mLocal.saveDeviceConfig(userId, deviceConfig);
                    }
                });
    }

    /**
     * Linear scan that calls equals on each element, so elements must be non-null; a null list
     * yields false.
     */
    public boolean existInSWOpenArrays(List<String> sourcesArray, String key){
        if(sourcesArray!=null) {
            for (int i = 0; i < sourcesArray.size(); i++) {
                if (sourcesArray.get(i).equals(key))
                    return true;
            }
        }
        return false;
    }

}
