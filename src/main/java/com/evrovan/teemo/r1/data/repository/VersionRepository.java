/*
 * Fetches a user's version data by first reading the locally stored copy and then asking the
 * remote source for versions newer than that copy. The stamp of the first stored version entry is
 * sent, or 0 when there is none. Each remote result is handed back to the local source to save. A
 * lazily created shared instance wires in the default local and remote sources, and the public
 * constructor lets callers supply their own.
 */
package com.evrovan.teemo.r1.data.repository;

import com.evrovan.teemo.r1.data.source.local.VersionLocalSource;
import com.evrovan.teemo.r1.data.source.remote.VersionRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.TeemoVersion;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class VersionRepository {

    private VersionLocalSource mLocal;
    private VersionRemoteSource mRemote;

    private static VersionRepository INSTANCE;

    /**
     * Builds the shared instance with fresh local and remote sources on the first call. Later
     * calls return that same object, not any repository built directly through the constructor.
     */
    public static VersionRepository getInstance() {
        if (INSTANCE == null) {
            VersionLocalSource local = new VersionLocalSource();
            VersionRemoteSource remote = new VersionRemoteSource();
            INSTANCE = new VersionRepository(local, remote);
        }

        return INSTANCE;
    }

    public VersionRepository(VersionLocalSource local, VersionRemoteSource remote) {
        this.mLocal = local;
        this.mRemote = remote;
    }

    public Observable<TeemoVersion> getTeemoVersion(final String userId) {
        return this.mLocal.getTeemoVersion(userId).flatMap(new Func1<TeemoVersion, Observable<TeemoVersion>>() {
            @Override
            public Observable<TeemoVersion> call(TeemoVersion teemoVersion) {
                // The stamp stays 0 when the local copy is null, has no versions list, or has an
                // empty one. Otherwise the first entry's stamp is used: a stored first version
                // with stamp 1500 makes the remote request carry 1500.
                long stamp = 0;
                if(teemoVersion != null && teemoVersion.versions != null && teemoVersion.versions.size() > 0) {
                    stamp = teemoVersion.versions.get(0).stamp;
                }
                return VersionRepository.this.mRemote.getTeemoVersion(userId, stamp);
            }
        }).doOnNext(new Action1<TeemoVersion>() {
            @Override
            public void call(TeemoVersion teemoVersion) {
                // Each remote emission is saved for this user, so a later call starts from the
                // stamp of what was saved.
                VersionRepository.this.mLocal.saveTeemoVersion(userId, teemoVersion);
            }
        });
    }
}
