/*
 * Caches the DayVideo list for each pair of user and device in a serialized file named userId +
 * deviceId + "_video.dat". saveVideos writes that file and getVideos reads it back.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import java.util.List;

import rx.Observable;

public class VideoLocalSource {
    private static final String VIDEO_NAME = "_video.dat";


    public void saveVideos(String deviceId, List<DayVideo> items) {
        long userId = LoginRepository.getInstance().getUserId();
        SerializeUtils.Serialize<List<DayVideo>> serialize = new SerializeUtils.Serialize<List<DayVideo>>();
        serialize.saveData(MyApplication.getInstance(), items, userId + deviceId + VIDEO_NAME);
    }

    public Observable<List<DayVideo>> getVideos(String deviceId) {
        try {
            long userId = LoginRepository.getInstance().getUserId();
            SerializeUtils.Serialize<List<DayVideo>> serialize = new SerializeUtils.Serialize<List<DayVideo>>();
            // Builds the same name as saveVideos, so for user 42 and device "abc" it reads
            // "42abc_video.dat".
            List<DayVideo> dayAudios = serialize.readData(MyApplication.getInstance(), userId + deviceId + VIDEO_NAME);
            return Observable.just(dayAudios);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.empty();
    }
}
