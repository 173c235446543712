package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.FriendResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

/**
 * Caches friend lists per user and tag in files named "<userId><tag>_friends.dat", e.g.
 * "42x_friends.dat".
 */
public class FriendLocalSource {
    private static final String SAVE_NAME = "_friends.dat";

    /**
     * 获取朋友列表
     * @param tag
     * @return
     */
    public Observable<FriendResult> getFriendList(String tag) {
        SerializeUtils.Serialize<FriendResult> serialize = new SerializeUtils.Serialize<>();
        // the file name is prefixed with the logged-in user id
        long userId = LoginRepository.getInstance().getUserId();
        FriendResult result = serialize.readData(MyApplication.getInstance(), userId + tag + SAVE_NAME);
        return Observable.just(result);
    }

    /**
     * 保存朋友列表
     * @param tag
     * @param friendResult
     */
    public void saveFriendList(String tag, FriendResult friendResult) {
        SerializeUtils.Serialize<FriendResult> serialize = new SerializeUtils.Serialize<FriendResult>();
        // the file name is prefixed with the logged-in user id
        long userId = LoginRepository.getInstance().getUserId();
        serialize.saveData(MyApplication.getInstance(),friendResult, userId + tag + SAVE_NAME);
    }
}
