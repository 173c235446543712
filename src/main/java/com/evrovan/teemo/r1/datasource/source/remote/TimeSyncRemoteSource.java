/*
 * Keeps a clock offset between this device and the server. timeSync sends the time request on an
 * IO thread, gets the reply on the Android main thread, and passes a non-null stamp to
 * timeAdjustHttp. timeAdjustHttp stores server time minus local time in CacheVariableUtils. The
 * subscription is not kept, so a request cannot be cancelled once started, and a failure is only
 * printed.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.TimeSync;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimeSyncRemoteSource {

    private static final String TAG = TimeSyncRemoteSource.class.getSimpleName();

    public TimeSyncRemoteSource() {

    }

    public void timeSync() {

        HttpManager.getDefaultInstance().getDefaultService()
                .timeSync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<TimeSync>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<TimeSync> timeSyncHttpResult) {
                        //时间戳调整 对时接口
                        if( timeSyncHttpResult != null && timeSyncHttpResult.getData() != null ) {
                            LogUtils.d(TAG,"timeSync:" + timeSyncHttpResult.getData().time_stamp);
                            timeAdjustHttp(timeSyncHttpResult.getData().time_stamp);
                        }
                    }
                });

    }


    /**
     * server_stamp is subtracted directly from System.currentTimeMillis(), so it is treated as
     * milliseconds; for example, server 1000500 and local 1000000 store a delta of 500, and local
     * time plus that delta approximates server time.
     */
    public void timeAdjustHttp(long server_stamp) {
        // A zero stamp leaves the previously stored delta untouched.
        if (server_stamp != 0) {
            long localTimeStamp = System.currentTimeMillis();
            long delta = server_stamp - localTimeStamp;
            CacheVariableUtils.getInstance().setServerTimeStampDelta(delta);
            LogUtils.d(TAG + "_Video_Call",
                    "time_adjust" +
                            " server_stamp:" + server_stamp
                            + ",local_stamp:" + localTimeStamp
                            + ",delta:" + delta);
        } else {
            LogUtils.d(TAG + "_Video_Call", "time_adjust server_stamp == 0,丢弃此次时间校准");
        }
    }
}
