/*
 * Lists and deletes recorded videos for a device: getVideos fetches the result and unwraps its
 * videos list of DayVideo entries, while deleteVideo returns the server's HttpResult for the
 * caller to check. Both read the login token when called and use the shared default
 * RequestService.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.VideoResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class VideoRemoteSource {
    private static final String TAG = VideoRemoteSource.class.getSimpleName();

    public VideoRemoteSource() {

    }

    public Observable<List<DayVideo>> getVideos(String deviceId) {

        String token = LoginRepository.getInstance().getToken();

        return getRequestService()
                .getVideos(deviceId, token)
                .map(new Func1<HttpResult<VideoResult>, List<DayVideo>>() {
                    @Override
                    public List<DayVideo> call(HttpResult<VideoResult> videoResultHttpResult) {
                        // A null payload throws here and reaches onError; a null videos field is
                        // passed on as a null item.
                        return videoResultHttpResult.getData().videos;
                    }
                });
    }

    public Observable<HttpResult> deleteVideo(long video_id, String deviceId) {

        String token = LoginRepository.getInstance().getToken();

        // video_id and deviceId go first, then the token, in the order RequestService.deleteVideo
        // takes.
        return getRequestService().deleteVideo(video_id, deviceId, token);
    }
    public RequestService getRequestService(){
        return  HttpManager.getDefaultInstance().getDefaultService();
    }
}
