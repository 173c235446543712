/*
 * Reads and writes per-user device configuration. Reads come from a local store first and then
 * from the server, and each server value is saved locally under the same user id. Writes go only
 * to the server, either as JSON built by JsonUtils or as a ready string, and the local copy stays
 * as it was until the next read.
 */
package com.evrovan.teemo.r1.data.repository;

import com.evrovan.teemo.r1.data.source.local.DeviceConfigLocalSource;
import com.evrovan.teemo.r1.data.source.remote.DeviceConfigRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.utils.JsonUtils;

import rx.Observable;
import rx.functions.Action1;

public class DeviceConfigRepository {

    private static DeviceConfigRepository INSTANCE;
    private DeviceConfigRemoteSource mRemote;
    private DeviceConfigLocalSource mLocal;

    public static DeviceConfigRepository getInstance() {
        if (INSTANCE == null) {
            DeviceConfigRemoteSource remote = new DeviceConfigRemoteSource();
            DeviceConfigLocalSource local = new DeviceConfigLocalSource();
            INSTANCE = new DeviceConfigRepository(remote,local);
        }
        return INSTANCE;
    }


    public DeviceConfigRepository(DeviceConfigRemoteSource remote, DeviceConfigLocalSource local) {
        mRemote = remote;
        mLocal = local;
    }

    public Observable<DeviceConfig> getDeviceConfig(String userId) {
        // Emits the local value first; the remote request starts only once the local Observable
        // completes.
        return Observable.concat(mLocal.getConfig(userId), getAndSaveDeviceConfig(userId));
    }

    /**
     * Synchronous read of the stored copy, with no server call.
     */
    public DeviceConfig getLocalDeviceConfig(String userId) {
        return mLocal.getLoccalDeviceConfig(userId);
    }

    /**
     * The three overloads differ only in how the body is made: the whole config serialized, its
     * BabyProtect part serialized, or a raw JSON string.
     */
    public Observable<HttpResult> setDeviceConfig(String userId, DeviceConfig config) {
        return mRemote.setConfig(userId, JsonUtils.toJson(config));
    }

    public Observable<HttpResult> setDeviceConfig(String userId, DeviceConfig.BabyProtect config) {
        return mRemote.setConfig(userId, JsonUtils.toJson(config));
    }

    public Observable<HttpResult> setDeviceConfig(String userId, String config) {
        return mRemote.setConfig(userId, config);
    }

    private Observable<DeviceConfig> getAndSaveDeviceConfig(String userId) {
        return mRemote.getConfig(userId)
                .doOnNext(new Action1<DeviceConfig>() {
                    @Override
                    public void call(DeviceConfig deviceConfig) {
                        // Saving happens before the value reaches subscribers, so a later
                        // getLocalDeviceConfig sees it.
                        mLocal.saveDeviceConfig(userId, deviceConfig);
                    }
                });
    }

}
