/*
 * Fetches emoji packages and emoji details through a local source and a remote source, and keeps
 * an in-memory cache that holds at most one package. getEmojiPackBean chains the local lookup into
 * a remote lookup. It writes each non-empty remote package to local storage and to the cache
 * through updateEmojiPackandInfo. getLocalEmojiPackageBean answers from that cache when it has an
 * entry and otherwise falls back to the local source. The singleton is built on first use with the
 * application instance.
 */
package com.evrovan.teemo.r1.datasource.repository;

import android.support.annotation.NonNull;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiPackageBean;
import com.evrovan.teemo.r1.datasource.source.local.EmojiLocalDataSource;
import com.evrovan.teemo.r1.datasource.source.remote.EmojiRemoteDataSource;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class EmojiRepository {

    private final static String TAG = "EmojiRepository";

    private static EmojiRepository INSTANCE = null;
    private final EmojiRemoteDataSource emojiRemoteDataSource;
    private final EmojiLocalDataSource emojiLocalDataSource;
    /**
     * Maps package id to package. It stays null until first written or read, and
     * setLocalEmojiPackageBean keeps it to a single entry.
     */
    Map<Integer,EmojiPackageBean> mCachedEmojiPackageBean;

    private EmojiRepository(@NonNull EmojiRemoteDataSource mEojiRemoteDataSource, @NonNull EmojiLocalDataSource mEojiLocalDataSource) {
        emojiRemoteDataSource = mEojiRemoteDataSource;
        emojiLocalDataSource = mEojiLocalDataSource;
    }


    public static EmojiRepository getInstance() {
        if (INSTANCE == null) {
            EmojiRemoteDataSource remote = new EmojiRemoteDataSource();
            EmojiLocalDataSource local = EmojiLocalDataSource.getInstance(MyApplication.getInstance());
            INSTANCE = new EmojiRepository(remote, local);
        }
        return INSTANCE;
    }

    /**
     * Writes to local storage first, then replaces the whole cache with this package.
     */
    public void updateEmojiPackandInfo(EmojiPackageBean emojiPackageBean){
        emojiLocalDataSource.updateEmojiPackandInfo(emojiPackageBean);
        setLocalEmojiPackageBean(emojiPackageBean);
    }

    //本地 + 最新下载 合并
    public Observable<EmojiPackageBean> getEmojiPackBean(final EmojiPackageBean local) {
        // The local result becomes the input of the remote call, and the flatMap makes one remote
        // call per local emission; a local stream that emits nothing makes no remote call.
        Observable<EmojiPackageBean> emojiPackage = emojiLocalDataSource.getEmojiPackBean(local)
                .flatMap(new Func1<EmojiPackageBean, Observable<EmojiPackageBean>>() {
                    @Override public Observable<EmojiPackageBean> call(EmojiPackageBean emojiPackageBean) {
                        return emojiRemoteDataSource.getEmojiPackBean(emojiPackageBean);
                    }
                }).doOnNext(new Action1<EmojiPackageBean>() {
                    @Override public void call(EmojiPackageBean remoteEmojiPackageBean) {
                        LogUtils.e(TAG, "getEmojiPackBean[].doOnNext");
                        // Packages with a null or empty emoticons list still pass downstream but
                        // are neither stored nor cached.
                        if (remoteEmojiPackageBean != null && remoteEmojiPackageBean.getEmoticons() != null
                                && remoteEmojiPackageBean.getEmoticons().size()>0) {
                            updateEmojiPackandInfo(remoteEmojiPackageBean);
                        }
                    }
                });
        return emojiPackage;
    }

    // 下载 + 本地
    public Observable<EmojiBean> getEmojiInfo(final String emojiId) {
        // The local emission only triggers the remote request; its value is ignored, and the
        // remote EmojiBean is what reaches the subscriber.
        Observable<EmojiBean> emojiPackage = emojiLocalDataSource.getEmojiInfo(emojiId)
                .flatMap(new Func1<EmojiBean, Observable<EmojiBean>>() {
                    @Override public Observable<EmojiBean> call(EmojiBean lEmojiBean) {
                        return emojiRemoteDataSource.getEmojiInfo(emojiId);
                    }
                });
        return emojiPackage;
    }

    public EmojiBean getEmojiInfos(final String emojiId) {
        return null;
    }

    /**********************Cache************/
    private void setLocalEmojiPackageBean(EmojiPackageBean emojiPackageBean){
        // Clearing before the put means that caching package 3 after package 5 leaves only package
        // 3.
        if(mCachedEmojiPackageBean == null){
            mCachedEmojiPackageBean = new HashMap<Integer, EmojiPackageBean>();
        }else{
            mCachedEmojiPackageBean.clear();
        }
        mCachedEmojiPackageBean.put(emojiPackageBean.getPackage_id(),emojiPackageBean);
    }

    public Observable<EmojiPackageBean> getLocalEmojiPackageBean(){
        Observable<EmojiPackageBean> emojiPackageBeanObservable = null;
        // An empty map is created here, but the local read does not fill it, so later calls keep
        // going to the local source until updateEmojiPackandInfo runs.
        if(mCachedEmojiPackageBean == null || mCachedEmojiPackageBean.size() <=0){
            if(mCachedEmojiPackageBean == null)
                mCachedEmojiPackageBean = new LinkedHashMap<>();
            emojiPackageBeanObservable = emojiLocalDataSource.getEmojiPackBean(null);
        }else{
            emojiPackageBeanObservable = Observable.from(mCachedEmojiPackageBean.values());
        }
        return emojiPackageBeanObservable;
    }


}
