/*
 * Reads and writes the logged-in user's ConfigInfo as a serialized file whose name is that user's
 * id followed by "_config.dat". getConfigInfo wraps the read in an observable, while getConfigBean
 * returns it directly. Each call looks up the current user id, so switching users switches files.
 */
package com.evrovan.teemo.r1.data.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.ConfigInfo;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class ConfigLocalSource {

    private static final String SAVE_NAME = "_config.dat";

    public Observable<ConfigInfo> getConfigInfo() {
        SerializeUtils.Serialize<ConfigInfo> reader = new SerializeUtils.Serialize<>();
        long loginUserId = LoginRepository.getInstance().getUserId();
        // The user id prefixes the name: user 42 reads "42_config.dat". The read happens at call
        // time, before anything subscribes.
        ConfigInfo data = reader.readData(MyApplication.getInstance(), loginUserId + SAVE_NAME);
        return Observable.just(data);
    }

    public void saveConfigInfo(ConfigInfo info) {
        SerializeUtils.Serialize<ConfigInfo> reader = new SerializeUtils.Serialize<>();
        long loginUserId = LoginRepository.getInstance().getUserId();
        reader.saveData(MyApplication.getInstance(), info, loginUserId + SAVE_NAME);
    }

    /**
     * Same read as getConfigInfo, returned synchronously without the observable wrapper.
     */
    public ConfigInfo getConfigBean() {
        SerializeUtils.Serialize<ConfigInfo> reader = new SerializeUtils.Serialize<>();
        long loginUserId = LoginRepository.getInstance().getUserId();
        ConfigInfo info = reader.readData(MyApplication.getInstance(), loginUserId + SAVE_NAME);
        return info;
    }
}
