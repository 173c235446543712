/*
 * Supplies the TeemoStatus from a local cache and from the network, keeping R1UserManager's device
 * list in step with whichever arrives. Every status, local or remote, passes through makeupData,
 * which replaces deviceBeans, and remote results are also saved to the local cache. getTeemoStatus
 * streams the cache and then the network. updateStatus pushes a fresh network status onto RxBus,
 * and unbind triggers updateStatus after the server answers.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.TeemoStatus;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.source.local.TeemoLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.TeemoRemoteSource;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.LogUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TeemoRepository {

    public static TeemoRepository INSTANCE = null;

    private static final String TAG = TeemoRepository.class.getSimpleName();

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
        this.mLocalDataSource = localSource;
        this.mRemoteDataSource = remoteSource;
    }

    /**
     * 拿到Teemo状态，先拿缓存，再拿网络
     */
    public Observable<TeemoStatus> getTeemoStatus()
    {
        Observable<TeemoStatus> localTeemo = getTeemoStatusLocal();
        Observable<TeemoStatus> remoteTeemo = getTeemoStatusRemote();
        // concatDelayError subscribes to the network only after the cache source finishes, so
        // cached values arrive first. A cache error is held back until the network source ends, so
        // it does not stop the network fetch.
        return Observable.concatDelayError(localTeemo, remoteTeemo);
    }

    /**
     * 只从网络拿teemo状态
     */
    public void updateStatus()
    {
        // The status is fetched on IO and posted to RxBus on the main thread. Errors are only
        // printed.
        getTeemoStatusRemote().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TeemoStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e instanceof MyHttpException)
                        {
                            MyHttpException myHttpException = (MyHttpException)e;
                            String msg = myHttpException.msg;
                        }else
                        {
                            String message = e.getMessage();
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TeemoStatus teemoStatus) {
                        RxBus.getDefault().post(teemoStatus);
                    }
                });
    }

    /**
     * 只从数据库获取数据
     */
    public void readCache()
    {
        // Although the status is only logged here, the read still passes through makeupData, so
        // the cached device list replaces R1UserManager.deviceBeans.
        getTeemoStatusLocal().subscribe(new Subscriber<TeemoStatus>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(TeemoStatus teemoStatus) {
                LogUtils.d(TAG, "teemoStatus:" + teemoStatus.toString());
            }
        });
    }

    /**
     * 解除绑定Teemo
     */
    public Observable<HttpResult> unbind(String userId)
    {
        // The caller must subscribe for the request to go out. Any reply, whatever its code,
        // starts a separate network refresh through updateStatus.
        return mRemoteDataSource.unbind(userId).doOnNext(new Action1<HttpResult>() {
            @Override
            public void call(HttpResult httpResult) {
                //解绑请求返回后，重新从网络获取一遍，拉取Teemo数据
                updateStatus();
            }
        });
    }

    //拿本地Teemo数据
    private Observable<TeemoStatus> getTeemoStatusLocal() {

        return makeupData(mLocalDataSource.getTeemoStatus())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //拿远程的Teemo数据
    private Observable<TeemoStatus> getTeemoStatusRemote() {

        // makeupData's step is added first, so for each status the device list is replaced before
        // the status is saved to the local cache.
        return makeupData(mRemoteDataSource.getTeemoStatus())
                .doOnNext(new Action1<TeemoStatus>() {
                    @Override
                    public void call(TeemoStatus teemoStatus) {
                        if( teemoStatus != null )
                        {
                            mLocalDataSource.saveTeemoStatus(teemoStatus);    //每次请求网络后，都把数据缓存起来。
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<TeemoStatus> makeupData(Observable<TeemoStatus> teemoStatus) {
        return teemoStatus.doOnNext(new Action1<TeemoStatus>() {
                    @Override
                    public void call(TeemoStatus teemoStatus) {
                        R1UserManager userManager = R1UserManager.getInstance();
                        // The list is cleared and refilled only when a status with a non-null
                        // timos list arrives. A null status or a null list leaves the old devices
                        // in place.
                        if( teemoStatus != null && teemoStatus.timos != null) {
                            userManager.deviceBeans.clear();
                            userManager.deviceBeans.addAll(teemoStatus.timos);
                        }
                    }
                });
    }
}
