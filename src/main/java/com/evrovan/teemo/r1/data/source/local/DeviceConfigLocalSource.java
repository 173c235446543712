/*
 * Stores and loads a DeviceConfig for each device serial and logged-in user by serializing it to a
 * file through SerializeUtils. Every method builds the same file name: the user id, then the
 * serial, then a fixed suffix. A config saved under one user is therefore not found after a
 * different user id is returned by LoginRepository.
 */
package com.evrovan.teemo.r1.data.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class DeviceConfigLocalSource {

    /**
     * File name suffix; for user 42 and serial "A1" the name is "42A1_deviceconfig.dat".
     */
    private static final String SAVE_NAME = "_deviceconfig.dat";

    /**
     * The file is read when this method is called, not on subscribe, and the Observable emits that
     * one result.
     */
    public Observable<DeviceConfig> getConfig(String sn) {
        SerializeUtils.Serialize<DeviceConfig> serialize = new SerializeUtils.Serialize();
        long userId = LoginRepository.getInstance().getUserId();
        DeviceConfig result = serialize.readData(MyApplication.getInstance(), userId + sn + SAVE_NAME);
        return Observable.just(result);
    }


    public void saveDeviceConfig(String sn, DeviceConfig config) {
        SerializeUtils.Serialize<DeviceConfig> serialize = new SerializeUtils.Serialize();
        long userId = LoginRepository.getInstance().getUserId();
        serialize.saveData(MyApplication.getInstance(), config, userId + sn + SAVE_NAME);
    }

    public DeviceConfig getLoccalDeviceConfig(String sn) {
        SerializeUtils.Serialize<DeviceConfig> serialize = new SerializeUtils.Serialize();
        long userId = LoginRepository.getInstance().getUserId();
        DeviceConfig result = serialize.readData(MyApplication.getInstance(), userId + sn + SAVE_NAME);
        return result;
    }
}
