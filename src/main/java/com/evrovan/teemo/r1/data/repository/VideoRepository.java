/*
 * Supplies a user's day-by-day video lists by emitting the locally stored list first and then the
 * list fetched from the remote source. The remote list is also saved locally. Deleting a video
 * goes straight to the remote source. A lazily created shared instance wires in the default
 * sources.
 */
package com.evrovan.teemo.r1.data.repository;

import com.evrovan.teemo.r1.data.source.local.VideoLocalSource;
import com.evrovan.teemo.r1.data.source.remote.VideoRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.DayVideo;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class VideoRepository {
    private final VideoLocalSource mLocal;
    private final VideoRemoteSource mRemote;

    private static VideoRepository INSTANCE;

    public static VideoRepository getInstance() {
        if (INSTANCE == null) {
            VideoLocalSource local = new VideoLocalSource();
            VideoRemoteSource remote = new VideoRemoteSource();
            INSTANCE = new VideoRepository(local, remote);
        }

        return INSTANCE;
    }

    public VideoRepository(VideoLocalSource local, VideoRemoteSource remote) {
        this.mLocal = local;
        this.mRemote = remote;
    }

    public Observable<List<DayVideo>> getVideos(final String userId) {
        Observable<List<DayVideo>> local = mLocal.getVideos(userId);
        Observable<List<DayVideo>> remote = getAndSaveVideos(userId);
        // concat subscribes to the remote fetch only after the local observable completes, so
        // cached data reaches subscribers before the network result. If the local stream errors or
        // never completes, the remote fetch does not run.
        return Observable.concat(local, remote);
    }

    public Observable<List<DayVideo>> getAndSaveVideos(final String userId) {
        // Saving happens as a side effect of each remote emission. A subscriber to this method
        // alone still gets the fresh list and updates the cache.
        return mRemote.getVideos(userId).doOnNext(new Action1<List<DayVideo>>() {
            @Override
            public void call(List<DayVideo> videoItems) {
                mLocal.saveVideos(userId, videoItems);
            }
        });
    }

    public Observable<HttpResult> deleteVideo(long videoId, String deviceId) {
        // Passes straight through to the remote source; the local cache is not touched here.
        return mRemote.deleteVideo(videoId, deviceId);
    }
}
