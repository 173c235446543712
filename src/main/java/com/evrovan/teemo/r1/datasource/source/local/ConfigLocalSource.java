package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class ConfigLocalSource {

    private static final String SAVE_NAME = "_config.dat";

    private static final String TAG = ConfigLocalSource.class.getSimpleName();

    /**
     * Emits the stored config once, or null when no file exists. The name read is the same
     * "_config.dat" that saveConfigInfo writes.
     */
    public Observable<ConfigInfo> getConfigInfo() {
        SerializeUtils.Serialize<ConfigInfo> serialize = new SerializeUtils.Serialize<>();
        // the file name matches the one written by saveConfigInfo
        ConfigInfo config = serialize.readData(MyApplication.getInstance(), SAVE_NAME);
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
