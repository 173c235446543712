/*
 * Supplies the signed-in user's profile and family, first from the local cache and then from the
 * server, and copies them into the shared R1UserManager state as they pass. Both sources run
 * through makeupData, a chain of side effects that fills R1UserManager.currentUser, parses photo
 * JSON into sized URLs for the profile and family members, and replaces the manager's family list.
 * Remote results are also saved locally, so a later cached read returns them. updateUserInfo
 * fetches remotely and broadcasts the result on RxBus; exitFamily clears the cache and
 * removeMember triggers such a refresh once the server call emits.
 */
package com.evrovan.teemo.r1.datasource.repository;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.source.local.UserLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.UserRemoteSource;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserRepository {

    private static final String TAG = UserRepository.class.getSimpleName();
    /**
     * Public and mutable, so any caller can replace the instance that getInstance hands out.
     */
    public static UserRepository INSTANCE;

    private final UserLocalSource mLocalDataSource;
    private final UserRemoteSource mRemoteDataSource;

    /**
     * Creates the instance on the first call with new local and remote sources; later calls return
     * the same object.
     */
    public static UserRepository getInstance() {
        if (INSTANCE == null) {
            UserLocalSource local = new UserLocalSource();
            UserRemoteSource remote = new UserRemoteSource();
            INSTANCE = new UserRepository(local, remote);
        }
        return INSTANCE;
    }

    public UserRepository(UserLocalSource local, UserRemoteSource remote) {
        mLocalDataSource = local;
        mRemoteDataSource = remote;
    }

    /**
     * Emits the cached user first, then the server's; concatDelayError still subscribes to the
     * remote source if the local one errors and reports that error only after the remote finishes,
     * so subscribers can receive more than one user.
     */
    public Observable<UserInfo> getUser() {
        return Observable.concatDelayError(getLocalUser(), getUserRemote());
    }

    /**
     * Only the first family is searched; a null user, a null or empty family list, or no member
     * with that id yields null, which is passed on downstream. One result is emitted for each user
     * that getUser emits.
     */
    public Observable<Member> getMember(final String userId) {
        return getUser().map(new Func1<UserInfo, Family>() {
            @Override
            public Family call(UserInfo userInfo) {
                return userInfo == null || userInfo.families == null || userInfo.families.isEmpty()
                        ? null : userInfo.families.get(0);
            }
        }).map(new Func1<Family, Member>() {
            @Override
            public Member call(Family family) {

                return family == null ? null : family.findMemberById(userId);
            }
        });
    }

    /**
     * Same as updateUserInfo with an empty tag.
     */
    public void updateUserInfo() {
        LogUtils.d(TAG, "test login updateUserInfo");
        updateUserInfo("");
    }

    /**
     * The subscription is not returned, so callers cannot cancel it. The fetched user gets op_tag
     * written onto it and is posted on RxBus, so listeners can read which tag the refresh carried.
     */
    public void updateUserInfo(final String op_tag) {
        // getUserRemote already applies subscribeOn(io) closer to the source, and in RxJava the
        // upstream-most subscribeOn decides the subscription thread; observeOn here moves delivery
        // to a new thread.
        getUserRemote().subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                String error = "";
                if(e instanceof MyHttpException){
                    MyHttpException exception = (MyHttpException) e;
                    error = exception.msg;
                }else{
                    error = e.getMessage();
                }
                e.printStackTrace();
                LogUtils.d(TAG, "test login updateUserInfo,error:"+e.getMessage());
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
     * Four doOnNext steps run in order on every emitted user, each mutating shared manager state
     * or the user object and passing the same object downstream. The last step reads the user id
     * set by the first, so their order matters.
     */
    private Observable<UserInfo> makeupData(Observable<UserInfo> userInfo){
        return userInfo.doOnNext(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo userInfo) {
                if(userInfo!=null) {
                    R1UserManager manager = R1UserManager.getInstance();
                    manager.currentUser.isprofile = userInfo.profile_completed;
                    manager.currentUser.isBind = userInfo.timo_binded;
                    manager.currentUser.need_bind = userInfo.need_bind;
                    manager.currentUser.userId = userInfo.profile.user_id;
                    manager.currentUser.phone = userInfo.phone;
                    manager.currentUser.permission = userInfo.permission;
                    manager.currentUser.userGender = userInfo.profile.gender;
                    manager.currentUser.userName = userInfo.profile.name;
                    manager.currentUser.photo = userInfo.profile.photo;
                    // Both icon fields take the 200x200 URL; if the photo is blank, is not JSON or
                    // lacks that key, both are reset to empty strings, clearing any earlier value.
                    String userBigIcon = "";
                    String userIcon = "";
                    if (!StringUtils.isBlank(userInfo.profile.photo)) {
                        try {
                                JSONObject pt = NBSJSONObjectInstrumentation.init(userInfo.profile.photo);
                                if(pt.has("200x200")) {
                                    userBigIcon = pt.getString("200x200");
                                    userIcon = pt.getString("200x200");
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                    }
                    manager.currentUser.userBigIcon = userBigIcon;
                    manager.currentUser.userIcon = userIcon;
                }
            }
        }).doOnNext(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo userInfo) {
                // optString returns an empty string for a missing size, e.g. {"200x200":"a.png"}
                // gives photo_100 "" and photo_200 "a.png".
                if(userInfo!=null && userInfo.profile!=null && !TextUtils.isEmpty(userInfo.profile.photo)) {
                    try {
                            JSONObject pt = NBSJSONObjectInstrumentation.init(userInfo.profile.photo);
                            userInfo.profile.photo_100 = pt.optString("100x100");
                            userInfo.profile.photo_200 = pt.optString("200x200");

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }).doOnNext(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo userInfo) {
                // Applies the same size parsing to each member of the first family only; members
                // with an empty photo are skipped.
                if(userInfo!=null && userInfo.families!=null && userInfo.families.size()>0){
                    Family family = userInfo.families.get(0);
                    if(family.members!=null) {
                        for (Member member : family.members) {
                            if(!TextUtils.isEmpty(member.photo)) {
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
                    }
                }
            }
        }).doOnNext(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo userInfo) {
                if(userInfo!=null){
                    R1UserManager manager = R1UserManager.getInstance();
                    // Replaces the manager's family list wholesale and makes the first family
                    // current, also recording its id in CacheVariableUtils.
                    if(userInfo.families!=null&&userInfo.families.size()>0){
                        manager.familys.clear();
                        manager.familys.addAll(userInfo.families);
                        manager.currentUser.familyId = userInfo.families.get(0).id;
                        CacheVariableUtils.getInstance().setCurrentFamilyId(manager.currentUser.familyId);
                        // Looks the user up by the userId set in the first step of this chain,
                        // then reads the role name straight from the result.
                        Member userMember = manager.findMemberById(manager.currentUser.userId);
                        manager.currentUser.roleName = userMember.role_name;

                    }else{
                        manager.familys.clear();
                        manager.currentUser.familyId = "";
                        manager.currentUser.roleName = "";
                        CacheVariableUtils.getInstance().setCurrentFamilyId(manager.currentUser.familyId);
                    }
                }
            }
        });
    }

    /**
     * Subscribes to the cached user only for makeupData's side effects, filling R1UserManager
     * without a network call; the emitted values are ignored.
     */
    public void readCache(){
        getLocalUser().subscribe(new Subscriber<UserInfo>() {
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
     * The save comes after makeupData, so the object handed to saveUser has already been through
     * all four steps.
     */
    private Observable<UserInfo> getUserRemote() {
        return makeupData(mRemoteDataSource.getUser())
                .doOnNext(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        if (userInfo != null)
                            mLocalDataSource.saveUser(userInfo);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Clears the cached user on each emission of the server response, whatever the HttpResult
     * contains.
     */
    public Observable<HttpResult> exitFamily(String familyId) {
        return mRemoteDataSource.exitFamily(familyId).doOnNext(new Action1<HttpResult>() {
            @Override
            public void call(HttpResult s) {
                clear();
            }
        });
    }

    /**
     * Each emission starts a separate refresh through updateUserInfo, which posts the new user on
     * RxBus.
     */
    public Observable<HttpResult> removeMember(String familyId, String userId) {
        return mRemoteDataSource.removeUser(familyId, userId).doOnNext(new Action1<HttpResult>() {
            @Override
            public void call(HttpResult s) {
               updateUserInfo();
            }
        });
    }

    /**
     * Same makeupData processing as the remote path, but nothing is saved back.
     */
    private Observable<UserInfo> getLocalUser() {
        return makeupData(mLocalDataSource.getUser())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void clear() {
        mLocalDataSource.clearUser();
    }
}
