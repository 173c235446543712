/*
 * Sends the social-feed requests and hands each result to a caller-supplied listener. Most methods
 * build a string map holding the login token, and often the app version code and a millisecond
 * stamp. They pass the map to the default RequestService, run the request on the io scheduler and
 * deliver onNext or onError on the Android main thread. Each of these subscriptions sits in a
 * shared static set until it ends. reportFeed and editBanner instead post RequestParams through
 * the inherited syncHttpClient. uploadVideoToServer hands one file to UploadUtil and returns its
 * JSON directly.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.httptmp;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.local.social.TimeLineDataManager;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.CommentsResult;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.FeedItemResult;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.LikeItemResult;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.PostTimeLineResult;
import com.evrovan.teemo.r1.data.source.remote.data.social.httptmp.http.JsonPackHttpResPonseHandler;
import com.evrovan.teemo.r1.data.source.remote.data.social.httptmp.http.RequestParams;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.data.source.remote.service.UploadService;
import com.evrovan.teemo.r1.utils.UploadUtil;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class FeedsHttpManager extends BaseHttpManager {

    /**
     * Holds the Rx subscriptions started here while they run; each leaves when it ends.
     */
    private static CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * The subscription goes into the set before the removal hook is attached. An Rx Subscriber
     * that has already unsubscribed runs a newly added action at once. So a request that finished
     * early is still removed. In the reverse order, the remove would run first and the later add
     * would leave a dead entry behind.
     */
    private static void addSubscription(final Subscription subscription) {
        mSubscriptions.add(subscription);
        // subscribe answers its Subscriber, which unsubscribes itself when the request ends
        ((Subscriber<?>) subscription).add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                mSubscriptions.remove(subscription);
            }
        }));
    }

    private UploadService mService;


    /**
     * Looked up on every call, so requests always use whatever service the app-wide HttpManager
     * holds as its default.
     */
    public static RequestService getFeedsService() {
        return com.evrovan.teemo.r1.http.HttpManager.getDefaultInstance().getDefaultService();
    }

    /**
     * Numbers travel as decimal strings, e.g. time 1500000000000 becomes "1500000000000". The
     * listener gets the processed feed list, which can be empty or null when the server sent no
     * feeds.
     */
    public static void getTimeLineData(long time, final int direction, int type, final HttpListener listener) {
        HashMap<String, String> map = new HashMap();
        map.put("direction", direction + "");
        map.put("time", time + "");
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("type", type + "");

        Subscription subscription = getFeedsService().getTimeLineData(map)
                //请求在io线程
                .subscribeOn(Schedulers.io())
                //结果在主线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<FeedItemResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener!=null){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<FeedItemResult> mFeedItemResult) {
                        // Reading getData() assumes the response always carries a data payload.
                        List<FeedItemBean> list = mFeedItemResult.getData().feeds;
                        if (list != null && list.size() > 0) {
                            // setPicList runs on every feed before filtering, so even feeds about
                            // to be dropped are processed.
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setPicList();
                            }
                            // Removal goes through the iterator because removing from the list
                            // inside a for-each would throw ConcurrentModificationException. Only
                            // feed types 1, 2 and 3 survive, e.g. types [1, 4, 2] leave [1, 2].
                            Iterator<FeedItemBean> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                FeedItemBean itembean = iterator.next();
                                if (itembean.feed_type != 1 && itembean.feed_type != 2 && itembean.feed_type != 3) {
                                    iterator.remove();
                                }
                            }
                        }
                        // Only direction 1 writes the cache, and it stores the filtered list,
                        // possibly null, before the listener sees it.
                        if (direction == 1) {
                            TimeLineDataManager.saveTimeLineData(context, list);

                        }

                        if (listener != null) {
                            listener.onSuccess(list);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Sends a new post whose images and videos are serialized into one JSON string under
     * "content". An empty or null image list sends "[]".
     */
    public static void postTimeLineNew(final FeedItemBean bean, final HttpListener listener) {
        HashMap<String, String> map = new HashMap();
        map.put("desc", bean.getDesc());
        map.put("feed_type", bean.getFeed_type() + "");
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("type", bean.getType() + "");
        map.put("app_version", Utils.getVersionCode() + "");
        // Millisecond wall-clock time at the moment the request is built, not when it is sent.
        map.put("stamp", String.valueOf(System.currentTimeMillis()));

        JSONArray contentArr = new JSONArray();
        // Each image must have a non-null photos object, since its fields are read without a
        // check.
        if (bean.getImgList() != null && bean.getImgList().size() > 0) {
            for (int i = 0; i < bean.getImgList().size(); i++) {
                JSONObject imgsJson = new JSONObject();
                // A JSONException here is rethrown as RuntimeException on the caller's thread,
                // before any request starts. The same holds for a tag-level failure inside.
                try {
                    imgsJson.put("video_url", bean.getImgList().get(i).video_url);
                    imgsJson.put("length", bean.getImgList().get(i).video_length);

                    JSONObject iconJson = new JSONObject();
                    // Keys come from iconSize by position, so index 0 must stay paired with tiny,
                    // 1 with small, 2 with large and 3 with original.
                    iconJson.put(iconSize[0], bean.getImgList().get(i).photos.tiny);
                    iconJson.put(iconSize[1], bean.getImgList().get(i).photos.small);
                    iconJson.put(iconSize[2], bean.getImgList().get(i).photos.large);
                    iconJson.put(iconSize[3], bean.getImgList().get(i).photos.original);
                    imgsJson.put("photos", iconJson);
                    imgsJson.put("width", bean.getImgList().get(i).width);
                    imgsJson.put("height", bean.getImgList().get(i).height);
                    imgsJson.put("stamp", bean.getImgList().get(i).stamp);
                    JSONArray tagsArr = new JSONArray();
                    if (bean.getImgList().get(i).tags != null && bean.getImgList().get(i).tags.size() > 0) {
                        for (int j = 0; j < bean.getImgList().get(i).tags.size(); j++) {
                            try {
                                JSONObject tagJson = new JSONObject();
                                tagJson.put("type", bean.getImgList().get(i).tags.get(j).type);
                                tagJson.put("content", bean.getImgList().get(i).tags.get(j).content);
                                tagJson.put("x", bean.getImgList().get(i).tags.get(j).x);
                                tagJson.put("y", bean.getImgList().get(i).tags.get(j).y);
                                tagJson.put("direction", bean.getImgList().get(i).tags.get(j).direction);
                                tagJson.put("info", bean.getImgList().get(i).tags.get(j).info);
                                // Explicit indexes keep tags in list order. An image with two tags
                                // yields "tags":[{…},{…}], and one with none yields "tags":[].
                                tagsArr.put(j, tagJson);
                            } catch (JSONException ex) {
                                throw new RuntimeException(ex);
                            }
                        }

                    }
                    imgsJson.put("tags", tagsArr);
                    contentArr.put(i, imgsJson);
                } catch (JSONException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        // The array is sent as text inside a form field, not as a JSON request body.
        map.put("content", contentArr.toString());
        Subscription subscription = getFeedsService().postTimeLineNew(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<PostTimeLineResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener!=null){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<PostTimeLineResult> response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Takes the richer HttpListeners, but only its onSuccess and onFailure are called here.
     */
    public static void getTimeLineItem(final long feed_id, final long user_id, final HttpListeners listener) {
        HashMap<String, String> map = new HashMap();
        map.put("feed_id", feed_id + "");
        map.put("user_id", user_id + "");
        map.put("token", LoginRepository.getInstance().getToken());
        Subscription subscription = getFeedsService().getTimeLineItem(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<FeedItemBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener!=null){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<FeedItemBean> response) {
                        // setPicList runs only when a listener exists, so without one the response
                        // is fetched and discarded.
                        if (listener != null) {
                            FeedItemBean bean = response.getData();
                            bean.setPicList();
                            listener.onSuccess(bean);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * The whole HttpResult is passed on untouched, so the caller must inspect it for success.
     */
    public static void delTimeLineItem(long id, final HttpListener listener) {
        HashMap<String, String> map = new HashMap();
        map.put("feed_id", id + "");
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("app_version", Utils.getVersionCode() + "");
        map.put("stamp", String.valueOf(System.currentTimeMillis()));
        Subscription subscription = getFeedsService().delTimeLineItem(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener!=null){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Posts a comment on a feed, optionally addressed to one user. The listener gets the full
     * HttpResult wrapping CommentsResult.
     */
    public static void replyFeedItem(long feed_id, long userid, long toUserId, String content, final HttpListener listener) {
        HashMap<String, String> map = new HashMap();
        //封装参数
        map.put("comment", content);
        map.put("publisher", userid + "");
        map.put("feed_id", feed_id + "");

        // A negative toUserId sends an empty reply_to, while 0 and above send the number, e.g. -1
        // gives "" and 42 gives "42".
        if (toUserId < 0) {
            map.put("reply_to", "");
        } else {
            map.put("reply_to", toUserId + "");

        }
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("app_version", Utils.getVersionCode() + "");
        map.put("stamp", String.valueOf(System.currentTimeMillis()));

        Subscription subscription = getFeedsService().replyFeedItem(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<CommentsResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener!=null){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<CommentsResult> response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Both ids are sent, so the server gets the comment together with its feed.
     */
    public static void delFeedComment(final long feed_Id, final long comment_id, final HttpListener listener) {
        HashMap<String, String> map = new HashMap();
        map.put("comment_id", comment_id + "");
        map.put("feed_id", feed_Id + "");
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("app_version", Utils.getVersionCode() + "");
        map.put("stamp", String.valueOf(System.currentTimeMillis()));

        Subscription subscription = getFeedsService().delFeedComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {
                        if (listener!=null){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * userid is sent as "publisher", and the listener gets the full HttpResult wrapping
     * LikeItemResult.
     */
    public static void likeFeeds(long feed_id, long userid, final HttpListener listener) {
        HashMap<String, String> map = new HashMap();
        map.put("feed_id", feed_id + "");
        map.put("publisher", userid + "");
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("app_version", Utils.getVersionCode() + "");
        map.put("stamp", String.valueOf(System.currentTimeMillis()));

        Subscription subscription = getFeedsService().likeFeeds(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<LikeItemResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener!=null){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<LikeItemResult> response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Unlike the Rx methods above, this goes through the inherited syncHttpClient and is never
     * added to mSubscriptions. The listener gets the response JSONObject on success.
     */
    public static void reportFeed(long id, String type, final HttpListener listener) {
        //post请求
        RequestParams params = new RequestParams();
        //封装参数
        params.put("id", id + "");
        params.put("type", type);
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        syncHttpClient.post(context, URLs.TIMELINE_USER_REPORT, params, new JsonPackHttpResPonseHandler(context, URLs.TIMELINE_USER_REPORT, false) {
            @Override
            public void onSuccess(JSONObject data) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The handler's own failure handling runs first, and only then is the listener
                // told.
                super.onFailure(error);
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * Builds a one-element img array with just the photo sizes, width and height, with no video
     * fields or tags. imgs and its photos must be non-null.
     */
    public static void editBanner(String familiyAid, FeedItemBean.Imgs imgs, final HttpListener listener) {
        RequestParams params = new RequestParams();
        params.put("family_id", familiyAid);
        params.put("token", LoginRepository.getInstance().getToken());
        JSONArray contentArr = new JSONArray();
        JSONObject imgsJson = new JSONObject();
        try {

            JSONObject iconJson = new JSONObject();
            iconJson.put(iconSize[0], imgs.photos.tiny);
            iconJson.put(iconSize[1], imgs.photos.small);
            iconJson.put(iconSize[2], imgs.photos.large);
            iconJson.put(iconSize[3], imgs.photos.original);
            imgsJson.put("photos", iconJson);
            imgsJson.put("width", imgs.width);
            imgsJson.put("height", imgs.height);
            // Always index 0, because only one image is ever sent.
            contentArr.put(0, imgsJson);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        params.put("img", contentArr.toString());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        // Uses the same synchronous client and handler pattern as reportFeed, keyed by the
        // banner-edit URL.
        syncHttpClient.post(context, URLs.TIMELINE_BANNER_EDIT, params, new JsonPackHttpResPonseHandler(context, URLs.TIMELINE_BANNER_EDIT, false) {
            @Override
            public void onSuccess(JSONObject data) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * Order is significant: both JSON builders read this array by index to name the four photo
     * sizes.
     */
    private static String[] iconSize = {"tiny", "small", "large", "original"};


    /**
     * Takes no listener and returns UploadUtil's JSONObject result straight to the caller. size,
     * count, index and id go out as string form fields. The file is sent under the field name
     * "file" to the upload path appended to the HttpManager base URL.
     */
    public static JSONObject uploadVideoToServer(File file, InputStream is, long size, int count, long id, int index) {
        RequestParams params = new RequestParams();
        params.put("size", size + "");
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("count", count + "");
        params.put("index", index + "");
        params.put("id", id + "");
        return UploadUtil.uploadFileToServer(file, is, params, com.evrovan.teemo.r1.http.HttpManager.URL + "/social/feed/video/upload.do", "file");
    }


}
