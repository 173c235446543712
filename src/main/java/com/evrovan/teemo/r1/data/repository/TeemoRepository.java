/*
 * Loads Teemo device status from a local store and a remote service, and mirrors the device list
 * into R1UserManager.deviceBeans. Remote results are also saved locally, so the next local read
 * returns the last fetched status. getTeemoStatus streams local then remote, updateStatus
 * refreshes in the background and posts the result on RxBus, and readCache only fills memory from
 * the local store. unbind triggers updateStatus after the server accepts the request.
 */
package com.evrovan.teemo.r1.data.repository;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.data.source.local.TeemoLocalSource;
import com.evrovan.teemo.r1.data.source.remote.TeemoRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.TeemoStatus;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.manager.R1UserManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Teemo 相关的就在这里
 */
public class TeemoRepository {

    public static TeemoRepository INSTANCE;
    private final TeemoLocalSource mLocalDataSource;
    private final TeemoRemoteSource mRemoteDataSource;

    public static TeemoRepository getInstance() {
        if (INSTANCE == null) {
            TeemoLocalSource localSource = new TeemoLocalSource();
            TeemoRemoteSource remoteSource = new TeemoRemoteSource();
            INSTANCE = new TeemoRepository(localSource, remoteSource);
        }
        return INSTANCE;
    }
    
    public TeemoRepository(TeemoLocalSource localSource, TeemoRemoteSource remoteSource) {
        mLocalDataSource = localSource;
        mRemoteDataSource = remoteSource;
    }

    /**
     * concat subscribes to the remote Observable only after the local one completes, so a
     * subscriber sees the stored status first and then the fresh one. If the local read fails, the
     * remote fetch never starts.
     */
    public  Observable<TeemoStatus>  getTeemoStatus() {
        Observable<TeemoStatus> remoteTeemo = getAndSaveTeemoStatus();
        Observable<TeemoStatus> localTeemo = getAndCacheTeemoStatus();
        // 先发送本地的记录数据，然后发送网络的数据
        return Observable.concat(localTeemo, remoteTeemo);
    }

    /**
     * 从服务器拉取Teemo状态，保存后通过总线发出去
     */
    public void updateStatus() {
        // Fetches on an io thread and delivers on the Android main thread. The bus post in onNext
        // therefore happens on the main thread, after the status has been cached in memory and
        // saved.
        getAndSaveTeemoStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TeemoStatus>() {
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
            }

            @Override
            public void onNext(TeemoStatus teemoStatus) {
                //还需要走一个event出来
                RxBus.getDefault().post(teemoStatus);
            }
        });
    }

    public void readCache() {
        // No schedulers are applied here. Emitted items are ignored because the memory update in
        // getAndCacheTeemoStatus is the point.
        getAndCacheTeemoStatus().subscribe(new Subscriber<TeemoStatus>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(TeemoStatus teemoStatus) {
            }
        });
    }

    /**
     * 解绑Teemo，这个行为是在派发到服务器
     * @param id 
     * @return
     */
    public Observable<HttpResult> unbind(String id) {
        // After a successful unbind, updateStatus starts a separate background fetch whose result
        // is posted on the bus. The HttpResult itself still passes to the caller unchanged.
        return mRemoteDataSource.unbind(id)
                            .doOnNext(new Action1<HttpResult>() {
                                @Override
                                public void call(HttpResult httpResult) {
                                    updateStatus();
                                }
                            });
    }




    /**
     * clear then addAll replaces the list's contents in place. A null status or a null device list
     * leaves the previous contents untouched.
     */
    private Observable<TeemoStatus>  getAndCacheTeemoStatus() {
        return mLocalDataSource.getTeemoStatus()
                .doOnNext(new Action1<TeemoStatus>() {
                    @Override
                    public void call(TeemoStatus teemoStatus) {
                        R1UserManager userManager = R1UserManager.getInstance();
                        //把本地的设备列表缓存到内存
                        if (teemoStatus != null && teemoStatus.timos != null) {
                            userManager.deviceBeans.clear();
                            userManager.deviceBeans.addAll(teemoStatus.timos);
                        }
                    }
                });
    }

    /**
     * Memory is refreshed before the local save. The save step runs for every emitted status,
     * including a null one that the memory step skipped.
     */
    private Observable<TeemoStatus> getAndSaveTeemoStatus() {
        return mRemoteDataSource.getTeemoStatus()
                .doOnNext(new Action1<TeemoStatus>() {
                    @Override
                    public void call(TeemoStatus teemoStatus) {
                        R1UserManager userManager = R1UserManager.getInstance();
                        //把来自网络的设备列表缓存到内存
                        if (teemoStatus != null && teemoStatus.timos != null) {
                            userManager.deviceBeans.clear();
                            userManager.deviceBeans.addAll(teemoStatus.timos);
                        }
                    }
                }).doOnNext(new Action1<TeemoStatus>() {
                    @Override
                    public void call(TeemoStatus teemoStatus) {
                        mLocalDataSource.saveTeemoStatus(teemoStatus);
                    }
                });
    }

}
