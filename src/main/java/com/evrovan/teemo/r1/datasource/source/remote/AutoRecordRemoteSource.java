/*
 * Loads a device's automatically recorded video list from the server and deletes single videos by
 * id. Every fetched list that is not null is written to AutoRecordLocalSource before subscribers
 * receive it. Both methods read the token from LoginRepository when they are called, not when the
 * Observable is subscribed.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.AutoRecordVideos;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.AutoRecordLocalSource;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AutoRecordRemoteSource {

    /**
     * deviceUserId is final because the anonymous doOnNext action captures it as the key under
     * which the list is saved locally.
     */
    public Observable<List<VideoItem>> getAutoRecordVideoList(final String deviceUserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("device_id", deviceUserId);
        return HttpManager.getDefaultInstance().getDefaultService().getAutoRecordList(params)
                .map(new Func1<HttpResult<AutoRecordVideos>, List<VideoItem>>() {
                    @Override
                    public List<VideoItem> call(HttpResult<AutoRecordVideos> videoCallSigHttpResult) {
                        // A missing response or missing data becomes a null item instead of an
                        // error, so the stream still emits and downstream code must handle null.
                        return videoCallSigHttpResult == null ||videoCallSigHttpResult.getData() == null? null: videoCallSigHttpResult.getData().videos;
                    }
                }).doOnNext(new Action1<List<VideoItem>>() {
                    @Override
                    public void call(List<VideoItem> list) {
                        // The local save runs as a side effect before the list reaches
                        // subscribers; a null list skips it, so a response without data leaves any
                        // stored list untouched.
                        if(list != null){
                            AutoRecordLocalSource autoRecordLocalSource = new AutoRecordLocalSource();
                            autoRecordLocalSource.saveAutoRecordList(deviceUserId,list);
                        }
                    }
                });
    }

    public Observable<HttpResult> deleteVideo(long id, String deviceId) {

        String token = LoginRepository.getInstance().getToken();
        return HttpManager.getDefaultInstance().getDefaultService().deleteVideo(id, deviceId, token);
    }

}
