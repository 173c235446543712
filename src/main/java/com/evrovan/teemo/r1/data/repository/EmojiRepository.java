/*
 * Provides emoji packages and single emoji info by chaining a local source into a remote one: each
 * local result triggers a server request, and only server results reach the caller. Packages that
 * come back with at least one emoticon are written back locally and put in an in-memory map.
 * getLocalEmojiPackageBean reads that map before falling back to the local source.
 */
package com.evrovan.teemo.r1.data.repository;

import android.support.annotation.NonNull;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.data.source.local.EmojiLocalDataSource;
import com.evrovan.teemo.r1.data.source.remote.EmojiRemoteDataSource;
import com.evrovan.teemo.r1.data.source.remote.data.EmojiBean;
import com.evrovan.teemo.r1.data.source.remote.data.EmojiPackageBean;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class EmojiRepository {
    private static final String TAG = "EmojiRepository";
    private static EmojiRepository INSTANCE = null;
    private final EmojiRemoteDataSource emojiRemoteDataSource;
    private final EmojiLocalDataSource emojiLocalDataSource;
    /**
     * Keyed by package id, and holds at most one package, because setLocalEmojiPackageBean clears
     * the map before each put.
     */
    Map<Integer, EmojiPackageBean> mCachedEmojiPackageBean;

    private EmojiRepository(@NonNull EmojiRemoteDataSource mEojiRemoteDataSource, @NonNull EmojiLocalDataSource mEojiLocalDataSource) {
        this.emojiRemoteDataSource = mEojiRemoteDataSource;
        this.emojiLocalDataSource = mEojiLocalDataSource;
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
     * Writes the package to local storage, then makes it the only cached package.
     */
    public void updateEmojiPackandInfo(EmojiPackageBean emojiPackageBean){
        this.emojiLocalDataSource.updateEmojiPackandInfo(emojiPackageBean);
        setLocalEmojiPackageBean(emojiPackageBean);
    }

    /**
     * Reads the package locally, then fetches it from the server and stores it when it has emoticons.
     */
    public Observable<EmojiPackageBean> getEmojiPackBean(EmojiPackageBean emojiPackageBean) {

        // The local bean is passed to the remote request as its argument; if the local source
        // emits nothing, no request is made.
        Observable<EmojiPackageBean> emojiPackage = emojiLocalDataSource.getEmojiPackBean(emojiPackageBean)
                .flatMap(new Func1<EmojiPackageBean, Observable<EmojiPackageBean>>() {
                    @Override
                    public Observable<EmojiPackageBean> call(EmojiPackageBean emojiPackageBean) {
                        return emojiRemoteDataSource.getEmojiPackBean(emojiPackageBean);
                    }
                }).doOnNext(new Action1<EmojiPackageBean>() {
                    @Override
                    public void call(EmojiPackageBean emojiPackageBean) {
                        LogUtils.e(TAG,"getEmojiPackBean[].doOnNext");
                        // Packages with a null or empty emoticon list are still emitted, but they
                        // are neither stored nor cached.
                        if (emojiPackageBean != null && emojiPackageBean.getEmoticons() != null && emojiPackageBean.getEmoticons().size() > 0) {
                            updateEmojiPackandInfo(emojiPackageBean);
                        }
                    }
                });

        return emojiPackage;
    }

    /**
     * Reads the emoji locally, then fetches its info from the server.
     */
    public Observable<EmojiBean> getEmojiInfo(final String emojiId) {
        // The local bean is ignored; the remote lookup uses the id alone, with one request per
        // local emission.
        Observable<EmojiBean> emojiInfo = emojiLocalDataSource.getEmojiInfo(emojiId).flatMap(new Func1<EmojiBean, Observable<EmojiBean>>() {
            @Override
            public Observable<EmojiBean> call(EmojiBean emojiBean) {
                return emojiRemoteDataSource.getEmojiInfo(emojiId);
            }
        });
        return emojiInfo;
    }

    public EmojiBean getEmojiInfos(final String emojiId) {
        return null;
    }


    /**
     * For example, caching package 7 and then package 9 leaves only package 9 in the map.
     */
    private void setLocalEmojiPackageBean(EmojiPackageBean emojiPackageBean) {
        if (mCachedEmojiPackageBean == null) {
            mCachedEmojiPackageBean = new HashMap<>();
        } else {
            mCachedEmojiPackageBean.clear();
        }
        mCachedEmojiPackageBean.put(emojiPackageBean.getPackage_id(), emojiPackageBean);

    }

    public Observable<EmojiPackageBean> getLocalEmojiPackageBean() {
        Observable observable;
        // A non-empty cache is served as it is, with no storage read.
        if (mCachedEmojiPackageBean != null && mCachedEmojiPackageBean.size() > 0) {
            observable = Observable.from(mCachedEmojiPackageBean.values());
        } else {
            if (mCachedEmojiPackageBean == null) {
                // Creates an empty map but does not fill it; the storage read below, made with a
                // null argument, leaves the cache empty.
                mCachedEmojiPackageBean = new LinkedHashMap<>();
            }
            observable = emojiLocalDataSource.getEmojiPackBean(null);
        }
        return observable;
    }
}
