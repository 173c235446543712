/*
 * Fetches a user's version list incrementally: the cached list is read first, the stamp of its
 * first entry is sent to the server, and the server's reply is merged in front of the cached
 * entries before being written back to the cache. The first cached entry is taken as the newest,
 * and putting fresh entries first keeps that order for the next call.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.TeemoVersion;
import com.evrovan.teemo.r1.datasource.source.local.VersionLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.VersionRemoteSource;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class VersionRepository {

    private static VersionRepository INSTANCE;

    private VersionLocalSource mLocal;
    private VersionRemoteSource mRemote;


    /**
     * Creates the instance on the first call with new local and remote sources; later calls return
     * the same object.
     */
    public static VersionRepository getInstance() {
        if (INSTANCE == null) {
            VersionLocalSource local = new VersionLocalSource();
            VersionRemoteSource remote = new VersionRemoteSource();
            INSTANCE =  new VersionRepository(local,remote);
        }
        return INSTANCE;
    }

    public VersionRepository(VersionLocalSource local, VersionRemoteSource remote){
        mLocal = local;
        mRemote = remote;
    }

    /**
     * Each value emitted by the local source starts one remote request, and each merged result is
     * saved and emitted.
     */
    public Observable<TeemoVersion> getTeemoVersion(final String userId){

        return mLocal.getTeemoVersion(userId)
                .flatMap(new Func1<TeemoVersion, Observable<TeemoVersion>>() {
                    @Override
                    public Observable<TeemoVersion> call(TeemoVersion teemoVersion) {
                        // A stamp of 0 is passed when nothing is cached or the cached list is
                        // empty.
                        long lastStamp = 0L;
                        if(teemoVersion!=null && teemoVersion.versions!=null && teemoVersion.versions.size()>0) {
                            lastStamp = teemoVersion.versions.get(0).stamp;
                        }
                        // Held in a final local so the inner map can merge against it.
                        final TeemoVersion cached = teemoVersion;
                        return mRemote.getTeemoVersion(userId, lastStamp)
                                .map(new Func1<TeemoVersion, TeemoVersion>() {
                                    @Override
                                    public TeemoVersion call(TeemoVersion fresh) {
                                        // Nothing usable cached: the server reply is returned as
                                        // is, even when it is null.
                                        if (cached == null || cached.versions == null) {
                                            return fresh;
                                        }
                                        // Server reply null: the cached value is kept and saved
                                        // again.
                                        if (fresh == null) {
                                            return cached;
                                        }
                                        if (fresh.versions == null) {
                                            fresh.versions = cached.versions;
                                        } else {
                                            // Fresh entries stay first and cached ones follow,
                                            // e.g. fresh [v5, v4] with cached [v3] gives [v5, v4,
                                            // v3], so index 0 holds the latest stamp; entries
                                            // returned by the server that are already cached
                                            // appear twice.
                                            fresh.versions.addAll(cached.versions);
                                        }
                                        return fresh;
                                    }
                                });
                    }
                })
                .doOnNext(new Action1<TeemoVersion>() {
                    @Override
                    public void call(TeemoVersion teemoVersion) {
                        // The newer entries from the server, followed by the cached ones, replace
                        // the cache for this user.
                        mLocal.saveTeemoVersion(userId, teemoVersion);
                    }
                });

    }
}
