/*
 * Loads family album feeds from the remote source, records side data from each response and
 * returns a filtered feed list. getFeeds first stores the response's photo count for the user and,
 * when direction is 1, the parsed banner list. Its map step then prepares each feed's pictures and
 * keeps only feed types 1, 2 and 3. For direction 1 it also saves that list locally and sets a
 * per-user has-feeds flag. The other methods pass through to the remote or local source, and
 * getBannerObject turns banner JSON text into a list.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemResult;
import com.evrovan.teemo.r1.datasource.source.local.FamilyAlbumLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.FamilyAlbumRemoteSource;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;

import org.json.JSONArray;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@NBSInstrumented
public class FamilyAlbumRepository {

    public static FamilyAlbumRepository mInstance;

    FamilyAlbumLocalSource localSource;
    FamilyAlbumRemoteSource remoteSource;

    public static FamilyAlbumRepository getInstance(){
        if(mInstance==null){
            synchronized(FamilyAlbumRepository.class){
                mInstance = new FamilyAlbumRepository(new FamilyAlbumLocalSource(),new FamilyAlbumRemoteSource());
            }
        }
        return mInstance;
    }

    public FamilyAlbumRepository(FamilyAlbumLocalSource localSource, FamilyAlbumRemoteSource remoteSource){
        this.localSource = localSource;
        this.remoteSource = remoteSource;
    }

    public Observable<List<FeedItemBean>> getFeeds(long time, final int direction, int type){
        return remoteSource.getFeed(time,direction,type).doOnNext(new Action1<HttpResult<FeedItemResult>>() {
            @Override
            public void call(HttpResult<FeedItemResult> mFeedItemResult) {
                // Skips this step when getData() is null; map below applies the same null check.
                if (mFeedItemResult == null || mFeedItemResult.getData() == null) {
                    return;
                }
                int upload_nums = mFeedItemResult.getData().photo_count;

                // The user id is turned into a string key, so the upload count is kept per user.
                CacheVariableUtils.getInstance().setFamilyAlbumUpLoadNums(LoginRepository.getInstance().getUserId() + "", upload_nums);

                List<FeedItemResult.Banners> bannersList = getBannerObject(mFeedItemResult.getData().banner);

                // A null banner list means the JSON could not be parsed, so the save is skipped.
                if (direction == 1 && bannersList != null) {
                    localSource.saveBannerData(MyApplication.getInstance(), bannersList);
                }
            }
        }).map(new Func1<HttpResult<FeedItemResult>, List<FeedItemBean>>() {
            @Override
            public List<FeedItemBean> call(HttpResult<FeedItemResult> mFeedItemResult) {

                List<FeedItemBean> dataList = null;
                if(mFeedItemResult!=null && mFeedItemResult.getData()!=null){
                    // dataList is the response's own feeds list, so the removals below also change
                    // the object held by the HttpResult.
                    dataList = mFeedItemResult.getData().feeds;

                    if (dataList != null && dataList.size() > 0) {
                        for( int i = 0 ; i < dataList.size() ; i ++){
                            // setPicList runs on every feed before filtering, including feeds that
                            // are about to be removed.
                            dataList.get(i).setPicList();
                        }

                        Iterator<FeedItemBean> iterator = dataList.iterator();
                        while (iterator.hasNext()) {
                            FeedItemBean itemBean = iterator.next();
                            // Removal goes through the iterator so the loop stays valid; for feed
                            // types [1, 4, 2] the list ends as [1, 2].
                            if (itemBean.feed_type != 1
                                    && itemBean.feed_type != 2
                                    && itemBean.feed_type != 3)
                                iterator.remove();
                        }
                    }


                        // The save happens even when dataList is null or empty after filtering,
                        // and in that case the has-feeds flag is set to false.
                        if(direction==1) {
                            localSource.saveFeedList(dataList,""+LoginRepository.getInstance().getUserId());
                            //设置保存在本地数据库有朋友圈数据
                            if(dataList != null && dataList.size() != 0) {
                                CacheVariableUtils.getInstance().setHasFeeds(LoginRepository.getInstance().getUserId() + "",true);
                            } else {
                                CacheVariableUtils.getInstance().setHasFeeds(LoginRepository.getInstance().getUserId() + "",false);
                            }
                        }
                }

                // This is null when the response or its data is null, so subscribers must handle a
                // null list.
                return dataList;
            }

        });
    }

    public Observable<List<FeedItemBean>> getFeeds(long time, final int direction){
        // Feed type 2 is the default for callers that pass none.
        return getFeeds(time,direction,2);
    }


    public Observable<HttpResult<String>> updateBannerPicture(String familyId, FeedItemBean.Imgs img) {
        return remoteSource.updateBannerPicture(familyId, img);
    }

    public static List<FeedItemResult.Banners> getBannerObject(String json) {
        // Returns null on any parse failure, such as an empty string or a JSON object instead of
        // an array; "[]" gives an empty list.
        try {
            // rejects text that is not a JSON array
            new JSONArray(json);
            Type listType = new TypeToken<List<FeedItemResult.Banners>>() {
            }.getType();
            Gson gson = new Gson();
            return gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<FeedItemBean> getFeedListFromLocal(String userId){
        return localSource.readFeedList(userId);
    }



}
