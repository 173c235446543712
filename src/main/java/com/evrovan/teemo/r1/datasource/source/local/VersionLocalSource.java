/*
 * Caches one serialized TeemoVersion for each pair of user and device, in a file named from the
 * current user id, the device id and a fixed suffix.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.TeemoVersion;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class VersionLocalSource {
    private static final String SAVE_NAME = "_version.dat";


    public Observable<TeemoVersion> getTeemoVersion(String deviceId) {
        SerializeUtils.Serialize<TeemoVersion> serialize = new SerializeUtils.Serialize<TeemoVersion>();
        long userId = LoginRepository.getInstance().getUserId();
        // For user 42 and device "abc" the name is "42abc_version.dat". There is no try/catch, so
        // a read exception reaches the caller during this call rather than through the Observable.
        TeemoVersion teemoVersion = serialize.readData( MyApplication.getInstance(),  userId + deviceId + SAVE_NAME);
        return Observable.just(teemoVersion);
    }

    public void saveTeemoVersion(String deviceId, TeemoVersion version) {
        SerializeUtils.Serialize<TeemoVersion> serialize = new SerializeUtils.Serialize<TeemoVersion>();
        long userId = LoginRepository.getInstance().getUserId();
        serialize.saveData( MyApplication.getInstance(), version, userId + deviceId + SAVE_NAME);
    }
}
