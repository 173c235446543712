/*
 * Caches a device's friend list for each logged-in user by serializing a FriendResult through
 * SerializeUtils to a file named user id + serial + "_friends.dat". saveFriendList writes the file
 * that getFriendList reads, and a different user id points both methods at a different file.
 */
package com.evrovan.teemo.r1.data.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.FriendResult;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class FriendLocalSource {

    private static final String SAVE_NAME = "_friends.dat";


    /**
     * The file is read eagerly when this is called; the Observable only emits that one stored
     * value.
     */
    public Observable<FriendResult> getFriendList(String sn) {
        SerializeUtils.Serialize<FriendResult> serialize = new SerializeUtils.Serialize();
        long userId = LoginRepository.getInstance().getUserId();
        FriendResult result = serialize.readData(MyApplication.getInstance(), userId + sn + SAVE_NAME);
        return Observable.just(result);

    }

    public void saveFriendList(String sn, FriendResult friendResult) {
        SerializeUtils.Serialize<FriendResult> serialize = new SerializeUtils.Serialize();
        long userId = LoginRepository.getInstance().getUserId();
        serialize.saveData(MyApplication.getInstance(), friendResult, userId + sn + SAVE_NAME);
    }

}
