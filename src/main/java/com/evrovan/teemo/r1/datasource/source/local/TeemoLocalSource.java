/*
 * Stores a TeemoStatus per logged-in user through SerializeUtils, keyed by a file name made from
 * the user id plus a fixed suffix.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.TeemoStatus;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class TeemoLocalSource {

    /**
     * User 42 maps to "42_r1devices.dat", giving each user a separate file.
     */
    private static final String SAVE_NAME = "_r1devices.dat";

    /**
     * Reads when called, not on subscription; every subscriber gets that one captured value.
     */
    public Observable<TeemoStatus> getTeemoStatus() {
        SerializeUtils.Serialize<TeemoStatus> serialize = new SerializeUtils.Serialize<>();
        long userId = LoginRepository.getInstance().getUserId();
        TeemoStatus teemo = serialize.readData(MyApplication.getInstance(), userId + SAVE_NAME);
        return Observable.just(teemo);
    }

    public TeemoStatus getCachedTeemoStatus() {
        SerializeUtils.Serialize<TeemoStatus> serialize = new SerializeUtils.Serialize<>();
        long userId = LoginRepository.getInstance().getUserId();
        return serialize.readData(MyApplication.getInstance(), userId + SAVE_NAME);
    }

    /**
     * Writes under whichever user id is current at call time.
     */
    public void saveTeemoStatus(TeemoStatus teemo) {
        SerializeUtils.Serialize<TeemoStatus> serialize = new SerializeUtils.Serialize<>();
        long userId = LoginRepository.getInstance().getUserId();
        serialize.saveData(MyApplication.getInstance(), teemo, userId + SAVE_NAME);
    }
}
