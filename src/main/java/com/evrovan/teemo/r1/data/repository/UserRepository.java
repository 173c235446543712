/*
 * Loads the current user's info from a local store and a remote service, and spreads it into
 * in-memory state held by R1UserManager and CacheVariableUtils. cacheUser attaches five
 * side-effect steps to any UserInfo stream: they fill the current user fields, split photo JSON
 * into sized URLs and rebuild the family list. getAndSaveUser runs these steps on the remote
 * stream, drops null results and saves the rest locally. getUser streams local then remote,
 * updateUserInfo refreshes in the background and posts the result on RxBus, and the family
 * operations either clear the local user or trigger a refresh.
 */
package com.evrovan.teemo.r1.data.repository;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.data.source.local.UserLocalSource;
import com.evrovan.teemo.r1.data.source.remote.UserRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.Family;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.Member;
import com.evrovan.teemo.r1.data.source.remote.data.UserInfo;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * userinfo，member，家庭，
 * 被观察者的使用都需要在这里，不建议在外部使用，需要能包装完整
 * 方便管理
 */
public class UserRepository {

    final private UserLocalSource mLocalDataSource;
    private final UserRemoteSource mRemoteDataSource;

    private final static String TAG = UserRepository.class.getSimpleName();
    public static UserRepository INSTANCE = null;




    public static UserRepository getInstance() {
        if (INSTANCE == null) {
            UserLocalSource local = new UserLocalSource();
            UserRemoteSource remote = new UserRemoteSource();
            INSTANCE = new UserRepository(local, remote);
        }
        return INSTANCE;
    }

    public UserRepository(UserLocalSource local, UserRemoteSource remote) {
        this.mLocalDataSource = local;
        this.mRemoteDataSource = remote;
    }
    /**
     * concat waits for the local Observable to complete before subscribing to the remote one, so
     * subscribers get the stored user first and then the fresh one. Only the remote half goes
     * through cacheUser and is saved; the local half is emitted as read.
     */
    public Observable<UserInfo> getUser() {
        Observable<UserInfo> remoteUser = getAndSaveUser();
        Observable<UserInfo> localUser = getLocalUser();
        return Observable.concat(localUser, remoteUser);
    }

    /**
     * Only the first family is looked at. A null user, a user with no family, or a null family
     * maps to a null Member.
     */
    public Observable<Member> getMember(final String userId) {
        // Each user emitted by getUser maps to one Member, so a subscriber may receive two
        // results: first from the local user, then from the remote one.
        return getUser()
                .map(new Func1<UserInfo, Family>() {
                    @Override
                    public Family call(UserInfo userInfo) {
                        return userInfo == null || userInfo.families == null || userInfo.families.isEmpty()
                                ? null : userInfo.families.get(0);
                    }
                })
                .map(new Func1<Family, Member>() {
                    @Override
                    public Member call(Family family) {
                        return family == null ? null : family.findMemberById(userId);
                    }
                });
    }

    /**
     * 使用空的OP_TAG更新用户信息
     */
    public void updateUserInfo() {
        LogUtils.d(TAG, "test login updateUserInfo");
        updateUserInfo("");
    }

    public void updateUserInfo(final String op_tag) {
        // Fetching runs on an io thread and the callbacks run on a new thread, so onNext and the
        // bus post happen off the main thread. getAndSaveUser filters out nulls, so onNext can set
        // OP_TAG without a null check. The tag is written onto the same object that is posted.
        getAndSaveUser().subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof MyHttpException) {
                            String msg = ((MyHttpException) e).msg;
                        } else {
                            String msg = e.getMessage();
                        }
                        e.printStackTrace();
                        LogUtils.d(TAG, "test login updateUserInfo,error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        userInfo.OP_TAG = op_tag;
                        RxBus.getDefault().post(userInfo);
                        LogUtils.d(TAG, "test login updateUserInfo,sucess,post userInfo");
                    }
                });
    }


    /**
     * 将用户信息缓存到内存中的R1UserManager
     *
     */
    private Observable<UserInfo> cacheUser(Observable<UserInfo> userInfo) {
        // Returns the stream with five doOnNext steps that run in order for each item before it
        // reaches downstream. Later steps read what earlier ones wrote, so the order matters.
        return userInfo
                //1 整体的赋值
                .doOnNext(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        // Step 1 copies the flags, phone, permission and profile fields into
                        // currentUser. The userId set here is the one step 5 uses to find the
                        // user's own member record.
                        if (userInfo != null) {
                            R1UserManager userManager = R1UserManager.getInstance();
                            userManager.currentUser.isprofile = userInfo.profile_completed;
                            userManager.currentUser.isBind = userInfo.timo_binded;
                            userManager.currentUser.need_bind = userInfo.need_bind;
                            userManager.currentUser.userId  = userInfo.profile.user_id;
                            userManager.currentUser.phone = userInfo.phone;
                            userManager.currentUser.permission = userInfo.permission;

                            userManager.currentUser.userGender = userInfo.profile.gender;
                            userManager.currentUser.userName = userInfo.profile.name;
                            userManager.currentUser.photo = userInfo.profile.photo;
                        }
                    }
                })//2 对于个人头像的拆分储存
                .doOnNext(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        // Step 2 parses the profile photo as JSON. optString yields an empty
                        // string for a missing size key, and a value that is not JSON is only
                        // printed, which leaves photo_100 and photo_200 as they were.
                        if (userInfo == null || userInfo.profile == null || TextUtils.isEmpty(userInfo.profile.photo)) {
                            return;
                        }
                        try {
                            JSONObject pt = NBSJSONObjectInstrumentation.init(userInfo.profile.photo);
                            userInfo.profile.photo_100 = pt.optString("100x100");
                            userInfo.profile.photo_200 = pt.optString("200x200");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })//3 群组的成员头像分裂出来
                .doOnNext(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        if (userInfo == null || userInfo.families == null || userInfo.families.size() <= 0) {
                            return;
                        }
                        // Step 3 handles only the first family, matching step 5 and getMember.
                        // Each member with a photo gets the same split, and a bad photo value is
                        // logged and skipped without stopping the loop.
                        Family family = userInfo.families.get(0);
                        if (family.members == null) {
                            return;
                        }
                        for (Member member : family.members) {
                            if (TextUtils.isEmpty(member.photo)) {
                                continue;
                            }
                            try {
                                JSONObject pts = NBSJSONObjectInstrumentation.init(member.photo);
                                member.photo_100 = pts.optString("100x100");
                                member.photo_200 = pts.optString("200x200");
                            } catch (JSONException e) {
                                LogUtil.d("TAG", member.photo);
                                e.printStackTrace();
                            }
                        }
                    }
                })//4 缓存当前用户的头像地址
                .doOnNext(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        if (userInfo == null) {
                            return;
                        }
                        R1UserManager userManager = R1UserManager.getInstance();
                        // Step 4 sets both the big and the small icon to the 200x200 URL. A blank
                        // photo, or one without that key, clears both, while a parse failure
                        // leaves the previous values in place.
                        if (StringUtils.isBlank(userInfo.profile.photo)) {
                            userManager.currentUser.userBigIcon = "";
                            userManager.currentUser.userIcon = "";
                            return;
                        }
                        try {
                            JSONObject pt = NBSJSONObjectInstrumentation.init(userInfo.profile.photo);
                            if (pt.has("200x200")) {
                                userManager.currentUser.userBigIcon = pt.getString("200x200");
                                userManager.currentUser.userIcon = pt.getString("200x200");
                            } else {
                                userManager.currentUser.userBigIcon = "";
                                userManager.currentUser.userIcon = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                //5 就在这里对家庭组进行更新就好了
                .doOnNext(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        if (userInfo == null) {
                            return;
                        }

                        R1UserManager userManager = R1UserManager.getInstance();
                        // Step 5 rebuilds familys and sets the current family id in both
                        // R1UserManager and CacheVariableUtils. With no families, both are reset
                        // and roleName is cleared.
                        if (userInfo.families == null || userInfo.families.size() <= 0) {
                            userManager.familys.clear();
                            userManager.currentUser.familyId = "";
                            userManager.currentUser.roleName = "";
                            CacheVariableUtils.getInstance().setCurrentFamilyId(userManager.currentUser.familyId);
                        } else {
                            userManager.familys.clear();
                            userManager.familys.addAll(userInfo.families);
                            // The first family becomes the current one; with families F1 and F2,
                            // familyId becomes F1's id.
                            userManager.currentUser.familyId = userInfo.families.get(0).id;

                            CacheVariableUtils.getInstance().setCurrentFamilyId(userManager.currentUser.familyId);
                            // The role name comes from the member whose id equals the userId
                            // stored in step 1.
                            Member userMember = userManager.findMemberById(userManager.currentUser.userId);
                            userManager.currentUser.roleName = userMember.role_name;

                        }
                    }
                });
    }

    /**
     * 从本地读取用户数据，并缓存到内存中
     */
    public void readCache() {
        // Fills memory from the stored user only, with no network call and no save. Emitted items
        // are ignored because the side effects in cacheUser are the point.
        cacheUser(getLocalUser()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(UserInfo userInfo) {
            }
        });
    }

    /**
     * 1 先缓存到R1UserManager，并过滤掉空的userinfo
     * 2 in the last doNext save the localUserinfo
     * @return
     */
    private Observable<UserInfo> getAndSaveUser() {
        // cacheUser sees the raw remote result, including null, which is why each of its steps
        // guards against null. flatMap then drops nulls, so only real users are saved and emitted.
        // The saved object already carries the photo_100 and photo_200 values that cacheUser split
        // out.
        return cacheUser(mRemoteDataSource.getUser())
                .flatMap(new Func1<UserInfo, Observable<UserInfo>>() {
                    @Override
                    public Observable<UserInfo> call(UserInfo userInfo) {
                        return userInfo == null ? Observable.<UserInfo>empty() : Observable.just(userInfo);
                    }
                })
                .doOnNext(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        if (userInfo != null) {
                            mLocalDataSource.saveUser(userInfo);
                        }
                    }
                });
    }

    /**
     * 退出群组，成功后清除本地保存的用户信息
     * @param familyId
     * @return
     */
    public Observable<HttpResult> exitFamily(String familyId) {
        // Only the local user record is cleared after the server accepts the exit; nothing is
        // refetched here.
        return mRemoteDataSource.exitFamily(familyId).doOnNext(new Action1<HttpResult>() {
            @Override
            public void call(HttpResult httpResult) {
                clear();
            }
        });
    }

    /** remove 成员，成功后整体更新用户信息
     * @param familyId
     * @param userId
     * @return
     */
    public Observable<HttpResult> removeMember(final String familyId, final String userId) {
        // After a successful removal, updateUserInfo starts a separate background refresh that
        // posts the new UserInfo with an empty OP_TAG. The HttpResult reaches the caller unchanged
        // and does not wait for that refresh.
        return mRemoteDataSource.removeUser(familyId, userId)
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        updateUserInfo();
                    }
                });
    }

    private Observable<UserInfo> getLocalUser() {
        // Reads straight from the local source without cacheUser, so by itself it updates no
        // in-memory state.
        return mLocalDataSource.getUser();
    }

    private void clear() {
        // Only the local store is cleared; R1UserManager keeps its in-memory values.
        mLocalDataSource.clearUser();
    }


}
