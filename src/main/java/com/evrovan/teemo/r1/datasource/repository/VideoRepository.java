/*
 * Serves a user's videos from the local cache and then from the server, saving each server result
 * to the cache on the way, and sends deletions straight to the server.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.source.local.VideoLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.VideoRemoteSource;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoRepository {

    private static VideoRepository INSTANCE;

    private final VideoLocalSource mLocal;
    private final VideoRemoteSource mRemote;

    public VideoRepository(VideoLocalSource local, VideoRemoteSource remote) {
        mLocal = local;
        mRemote = remote;
    }

    public static VideoRepository getInstance() {
        if (INSTANCE == null) {
            VideoLocalSource local = new VideoLocalSource();
            VideoRemoteSource remote = new VideoRemoteSource();
            INSTANCE = new VideoRepository(local, remote);
        }
        return INSTANCE;
    }

    /**
     * Cached list first, then the server's; concatDelayError holds back a local error until the
     * remote has run, so subscribers can receive two lists.
     */
    public Observable<List<DayVideo>> getVideos(final String userId) {
        Observable<List<DayVideo>> local = mLocal.getVideos(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Observable<List<DayVideo>> remote = getAndSaveVideos(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        return Observable.concatDelayError(local, remote);

    }

    /**
     * No schedulers are applied here, so callers choose the threads; each list is saved before it
     * reaches the subscriber.
     */
    public Observable<List<DayVideo>> getAndSaveVideos(final String userId) {
        return mRemote.getVideos(userId).doOnNext(new Action1<List<DayVideo>>() {
            @Override
            public void call(List<DayVideo> videoItems) {
                mLocal.saveVideos(userId, videoItems);
            }
        });
    }

    /**
     * The local cache is not touched, so a cached list can still contain the deleted video until
     * the next getAndSaveVideos.
     */
    public Observable<HttpResult> deleteVideo(long videoId, String deviceId) {
        return mRemote.deleteVideo(videoId, deviceId);
    }

}
