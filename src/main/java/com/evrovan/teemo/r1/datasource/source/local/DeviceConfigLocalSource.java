package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class DeviceConfigLocalSource {

    private static final String SAVE_NAME = "_deviceconfig.dat";

    private static final String TAG = DeviceConfigLocalSource.class.getSimpleName();

    /**
     * Emits the cached DeviceConfig, or null, once. The file name joins user id, tag and suffix
     * with no separator, e.g. user 42 and tag "a" give "42a_deviceconfig.dat".
     */
    public Observable<DeviceConfig> getConfig(String tag) {
        SerializeUtils.Serialize<DeviceConfig> serialize = new SerializeUtils.Serialize<DeviceConfig>();
        // the file name is prefixed with the logged-in user id
        long userId = LoginRepository.getInstance().getUserId();
        DeviceConfig deviceConfig = serialize.readData(MyApplication.getInstance(), userId + tag + SAVE_NAME);
        return Observable.just(deviceConfig);
    }

    /**
     * 保存 DeviceConfig
     *
     * @param deviceConfig
     */
    public void saveDeviceConfig(String tag, DeviceConfig deviceConfig) {
        SerializeUtils.Serialize<DeviceConfig> serialize = new SerializeUtils.Serialize<>();
        // the file name is prefixed with the logged-in user id
        long userId = LoginRepository.getInstance().getUserId();
        serialize.saveData(MyApplication.getInstance(),deviceConfig, userId + tag + SAVE_NAME);
    }

    /**
     * Synchronous form of getConfig, reading the same file.
     */
    public DeviceConfig getLoccalDeviceConfig(String tag) {
        SerializeUtils.Serialize<DeviceConfig> serialize = new SerializeUtils.Serialize<>();
        // the file name is prefixed with the logged-in user id
        long userId = LoginRepository.getInstance().getUserId();
        return serialize.readData(MyApplication.getInstance(), userId + tag + SAVE_NAME);
    }
}
