/*
 * Keeps one serialized UserInfo per logged-in user. The file name comes from the user id, which is
 * read from LoginRepository on every call, so after a different login these methods read, write
 * and delete a different file.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import rx.Observable;

public class UserLocalSource {
    private static final String R1_USER_NAME = "_r1user.dat";


    /**
     * Any exception while reading is printed and becomes an Observable that completes without
     * emitting, instead of an error.
     */
    public Observable<UserInfo> getUser() {
        try {
            SerializeUtils.Serialize<UserInfo> serialize = new SerializeUtils.Serialize<UserInfo>();
            long userId = LoginRepository.getInstance().getUserId();
            // For user id 42 the file name is "42_r1user.dat".
            UserInfo dayItem = serialize.readData( MyApplication.getInstance(),  userId + R1_USER_NAME);
            return Observable.just(dayItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.empty();
    }

    public void saveUser(UserInfo user) {
        SerializeUtils.Serialize<UserInfo> serialize = new SerializeUtils.Serialize<UserInfo>();
        long userId = LoginRepository.getInstance().getUserId();
        serialize.saveData( MyApplication.getInstance(), user, userId + R1_USER_NAME);
    }

    public void clearUser() {
        SerializeUtils.Serialize<UserInfo> serialize = new SerializeUtils.Serialize<UserInfo>();
        long userId = LoginRepository.getInstance().getUserId();
        serialize.deleteData( MyApplication.getInstance(), userId + R1_USER_NAME);
    }
}
