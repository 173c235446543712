/*
 * Serves a device's auto-recorded videos as Rx observables, emitting the locally cached list first
 * and the remote list second. getAutoReocordList groups videos into DayVideo buckets keyed by the
 * day string of their timestamp. getAutoRecordLast6Video sorts each list with
 * DayVideo.MyComparator and keeps at most six items. Remote results are not written back to the
 * local source here, and deleteVideo goes only to the remote source.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.datasource.source.local.AutoRecordLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.AutoRecordRemoteSource;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AutoRecordRepository {
    public final static String TAG = AutoRecordRepository.class.getSimpleName();
    public static AutoRecordRepository instance ;
    private AutoRecordLocalSource mLocalSource;
    private AutoRecordRemoteSource mRemoteSource;

    private AutoRecordRepository(
            AutoRecordRemoteSource remoteSource,
            AutoRecordLocalSource localSource) {

        mLocalSource = localSource;
        mRemoteSource = remoteSource;
    }

    /**
     * The first call creates the remote and local sources inside a class-level lock. Later calls
     * return the same instance.
     */
    public static AutoRecordRepository getInstance() {
        if(instance == null) {
            synchronized (AutoRecordRepository.class){
                AutoRecordRemoteSource remoteSource = new AutoRecordRemoteSource();
                AutoRecordLocalSource localSource = new AutoRecordLocalSource();
                instance = new AutoRecordRepository(remoteSource,localSource);
            }
         }
        return instance;
    }

    public Observable<List<DayVideo>> getAutoReocordList(String device_id) {
        Observable<List<VideoItem>> localData = mLocalSource.getAutoRecordList(device_id);
        Observable<List<VideoItem>> remoteData = mRemoteSource.getAutoRecordVideoList(device_id);
        // concatDelayError lets the remote day list still arrive when the local read fails, with
        // the error reported at the end.
        return Observable.concatDelayError(
                makeupDayVideo(localData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                makeupDayVideo(remoteData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        );
     }

    public Observable<List<DayVideo>> makeupDayVideo(Observable<List<VideoItem>> observable){
        return observable.map(new Func1<List<VideoItem>, List<DayVideo>>() {
                                       @Override
                                       public List<DayVideo> call(List<VideoItem> videoItems) {
                                           return convert2Days(videoItems);
                                       }
                                   }
                );
    }

    public Observable<List<VideoItem>> getAutoRecordLast6Video(String device_id) {
        Observable<List<VideoItem>> localData = sortVideoItem(mLocalSource.getAutoRecordList(device_id));
        Observable<List<VideoItem>> remoteData = sortVideoItem(mRemoteSource.getAutoRecordVideoList(device_id));
        // Plain concat is used here, so an error from the local list ends the stream before the
        // remote list is emitted. Scheduling is set inside sortVideoItem.
        return Observable.concat(localData,remoteData);
     }




    public Observable<List<VideoItem>> sortVideoItem(Observable<List<VideoItem>> observable){
      // A null list stays null. Otherwise the list is sorted in place, which reorders the source's
      // own list object, and then cut down to six items.
      return observable.map(new Func1<List<VideoItem>, List<VideoItem>>() {
          @Override
          public List<VideoItem> call(List<VideoItem> list) {
              List<VideoItem> list1 = null;
              if(list != null){
                  LogUtils.d(TAG,"last6VideoItem videos:"+list.size());
                  Collections.sort(list, new DayVideo.MyComparator());
                  list1 =  cut2Items(list);
               }
               return list1;
          }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Copies the items to an array, clears the list and re-adds the first min(size, 6) items, so
     * the same list object is returned shortened. Example: 10 items keep the first 6, and 3 items
     * keep all 3. A null or empty list is returned as it is.
     */
    public List<VideoItem> cut2Items(List<VideoItem> list){
        if(list!=null && list.size()>0){
            VideoItem[] arr = new VideoItem[list.size()];
            list.toArray(arr);
            list.clear();
            int size = Math.min(arr.length,6);
            for(int i=0;i<size;i++){
                list.add(arr[i]);
            }
        }
        return list;
    }


    /**
     * Builds buckets in the order each day first appears. A bucket's time is the stamp of the
     * first video seen for that day. Example: stamps for day A, day B, day A give two buckets, A
     * with two videos and B with one. Each bucket's list is sorted only after all videos have been
     * placed. Null input yields an empty list.
     */
    public List<DayVideo> convert2Days(List<VideoItem> videoItems){

        List<DayVideo> mDayVideos = new ArrayList<>();
        if(videoItems!=null) {
            VideoItem videoItem;
            DayVideo tmpDayVideo;
            int i;
            for (i = 0; i < videoItems.size(); i++) {
                videoItem = videoItems.get(i);
                String key = TimestampUtils.getTimeStringYMD(videoItem.stamp);
                tmpDayVideo = findDayVideo(key, mDayVideos);
                if (tmpDayVideo == null) {
                    tmpDayVideo = new DayVideo();
                    tmpDayVideo.key = key;
                    tmpDayVideo.time = videoItem.stamp;
                    mDayVideos.add(tmpDayVideo);
                }

                tmpDayVideo.list.add(videoItem);
            }

            for (i = 0; i < mDayVideos.size(); i++) {
                mDayVideos.get(i).sortVideoList();
            }
        }
        return mDayVideos;

    }

    /**
     * Returns the first bucket whose key equals key, or null when there is none or when the list
     * is null. key must not be null, because equals is called on it.
     */
    public DayVideo findDayVideo(String key,List<DayVideo> dayVideos){
        if(dayVideos!=null){
            DayVideo dayVideo = null;
            for(int i=0;i<dayVideos.size();i++){
                dayVideo = dayVideos.get(i);
                if(key.equals(dayVideo.key)){
                    return dayVideo;
                }
            }

            dayVideo = null;
            return dayVideo;

        }else{
            return null;
        }

    }

    public Observable<HttpResult> deleteVideo(long video_id,String device_id){
        // Passes straight to the remote source; cached local lists are not changed here.
        return mRemoteSource.deleteVideo(video_id,device_id);
    }

}
