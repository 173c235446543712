/*
 * Supplies the app configuration from a local and a remote source held by one lazily built
 * instance. getConfig emits the local value first and then the server value, while
 * getConfigFromServer and updateConfig reach only the server.
 */
package com.evrovan.teemo.r1.data.repository;

import com.evrovan.teemo.r1.data.source.local.ConfigLocalSource;
import com.evrovan.teemo.r1.data.source.remote.ConfigRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.ConfigInfo;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConfigRepository {
    private static ConfigRepository INSTANCE;

    private ConfigLocalSource mLocal;
    private ConfigRemoteSource mRemote;

    private ConfigRepository(ConfigLocalSource local, ConfigRemoteSource remote) {
        mLocal = local;
        mRemote = remote;
    }

    public static ConfigRepository getInstance() {
        if (INSTANCE == null) {
            ConfigLocalSource local = new ConfigLocalSource();
            ConfigRemoteSource remote = new ConfigRemoteSource();
            INSTANCE = new ConfigRepository(local, remote);
        }
        return INSTANCE;
    }

    public Observable<ConfigInfo> getConfig() {
        // concat subscribes to the remote source only after the local Observable completes, so a
        // local source that never completes blocks the server fetch.
        return Observable.concat(mLocal.getConfigInfo(), mRemote.getConfigInfo());
    }

    public Observable<ConfigInfo> getConfigFromServer () {
        return mRemote.getConfigInfo();
    }
    public void updateConfig() {
        // Runs the fetch on an io thread; the emitted config is not used here, and errors are only
        // printed.
        mRemote.getConfigInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ConfigInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ConfigInfo configInfo) {
                    }
                });
    }


}
