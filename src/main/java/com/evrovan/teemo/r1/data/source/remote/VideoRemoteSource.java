/*
 * Lists a device's recorded videos grouped by day and deletes a video. Both calls send the current
 * login token.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.DayVideo;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.VideoResult;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class VideoRemoteSource {
    private final static String TAG = VideoRemoteSource.class.getSimpleName();

    public Observable<List<DayVideo>> getVideos(String deviceId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getVideos(deviceId, token).map(new Func1<HttpResult<VideoResult>, List<DayVideo>>() {
            @Override
            public List<DayVideo> call(HttpResult<VideoResult> videoResultHttpResult) {
                // Emits only the videos list. A null payload throws inside map, which RxJava
                // delivers as onError.
                return videoResultHttpResult.getData().videos;
            }
        });
    }

    public Observable<HttpResult> deleteVideo(long startTime, String deviceId) {
        String token = LoginRepository.getInstance().getToken();
        // The video to delete is identified by its start time together with the device id.
        return getRequestService().deleteVideo(startTime, deviceId, token);
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
