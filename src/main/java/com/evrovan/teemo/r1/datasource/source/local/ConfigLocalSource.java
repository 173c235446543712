package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class ConfigLocalSource {

    private static final String SAVE_NAME = "_config.dat";

    private static final String TAG = ConfigLocalSource.class.getSimpleName();

    /**
     * Emits the stored config once, or null when no file exists for the current user id. The name
     * read is "<userId>_config.dat", e.g. "42_config.dat".
     */
    public Observable<ConfigInfo> getConfigInfo() {
        SerializeUtils.Serialize<ConfigInfo> serialize = new SerializeUtils.Serialize<>();
        // the file name is prefixed with the logged-in user id
        long userId = LoginRepository.getInstance().getUserId();
        ConfigInfo config = serialize.readData(MyApplication.getInstance(), userId + SAVE_NAME);
        return Observable.just(config);
    }

    /**
     * 保存 ConfigInfo
     */
    public void saveConfigInfo(ConfigInfo config) {
        SerializeUtils.Serialize<ConfigInfo> serialize = new SerializeUtils.Serialize<>();
        serialize.saveData(MyApplication.getInstance(),config, SAVE_NAME);
        LogUtils.d(TAG, "saveConfigInfo, key:" + SAVE_NAME + ",config:" + config);
    }

    /**
     * 获取 ConfigInfo
     */
    public ConfigInfo getConfigBean() {
        SerializeUtils.Serialize<ConfigInfo> serialize = new SerializeUtils.Serialize<>();
        ConfigInfo config = serialize.readData(MyApplication.getInstance(), SAVE_NAME);
        LogUtils.d(TAG, "getConfigBean, key:" + SAVE_NAME + ",config:" + config);
        return config;
    }

}
