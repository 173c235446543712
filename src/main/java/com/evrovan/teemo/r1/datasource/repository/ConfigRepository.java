/*
 * Serves one ConfigInfo source built from a local and a remote source, created on the first
 * getInstance call. getConfig emits the local value first and then the remote one, each fetched on
 * the io scheduler and delivered on the Android main thread. getConfigFromServer returns the bare
 * remote stream. updateConfig starts a remote fetch and drops its result.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.datasource.source.local.ConfigLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.ConfigRemoteSource;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConfigRepository{

    private static ConfigRepository INSTANCE;

    private ConfigLocalSource mLocal;

    private ConfigRemoteSource mRemote;

    private ConfigRepository(ConfigLocalSource local, ConfigRemoteSource remote) {
        this.mLocal = local;
        this.mRemote = remote;
    }

    public static ConfigRepository getInstance(){
        if(INSTANCE == null){
            ConfigLocalSource local = new ConfigLocalSource();
            ConfigRemoteSource remote =new ConfigRemoteSource();
            INSTANCE = new ConfigRepository(local, remote);
        }
        return INSTANCE;
    }

    public Observable<ConfigInfo> getConfig() {
        // concatDelayError subscribes to the remote stream only after the local one completes, and
        // holds back an error from either until both have finished, so a failing local read still
        // lets the remote value arrive.
        return Observable.concatDelayError(
                mLocal.getConfigInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                mRemote.getConfigInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
    }

    public Observable<ConfigInfo> getConfigFromServer(){
        // No schedulers are applied here, so the caller picks the threads.
        return mRemote.getConfigInfo();
    }

    public void updateConfig() {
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
