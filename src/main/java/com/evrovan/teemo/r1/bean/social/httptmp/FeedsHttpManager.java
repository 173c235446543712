/*
 * Sends the social timeline requests: fetching, posting and deleting feeds, commenting, liking,
 * reporting, editing banners and uploading video. Each request puts the login token into its
 * parameters. Most methods build a string map, call the service from getFeedsService on the io
 * scheduler, and hand the result to an HttpListener on the main thread. They also register the
 * Subscription through addSubscription, so the shared static set tracks it until the request ends.
 * reportFeed and editBanner instead post RequestParams through the inherited syncHttpClient, and
 * uploadVideoToServer returns the server's JSON straight to its caller.
 */
package com.evrovan.teemo.r1.bean.social.httptmp;

import com.google.gson.reflect.TypeToken;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.social.bean.CommentsResult;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemResult;
import com.evrovan.teemo.r1.bean.social.bean.LikeItemResult;
import com.evrovan.teemo.r1.bean.social.bean.PostTimeLineResult;
import com.evrovan.teemo.r1.bean.social.httptmp.http.JsonPackHttpResPonseHandler;
import com.evrovan.teemo.r1.bean.social.httptmp.http.RequestParams;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.datasource.service.UploadService;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDataManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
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

/**
 * Every method is static, so callers never need an instance; extending BaseHttpManager gives
 * access to its static gson, context and syncHttpClient.
 */
public class FeedsHttpManager extends BaseHttpManager {
    public static final String TAG = FeedsHttpManager.class.getSimpleName();
    /**
     * Holds the Rx subscriptions started here while they run; each leaves when it ends.
     */
    private static CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Must receive the value returned by subscribe with a Subscriber, because the cast below needs
     * it. The subscription enters the set before the removal action is attached. If the request
     * has already ended, Subscriber.add runs that action at once, so nothing stays behind.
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
     * Looks the service up on every call instead of caching it, so each request uses whatever
     * default service HttpManager holds at that moment.
     */
    public static RequestService getFeedsService() {
        return com.evrovan.teemo.r1.http.HttpManager.getDefaultInstance().getDefaultService();
    }

    /**
     * Fetches a page of the timeline around the time stamp. On success it records the photo count,
     * parses banners, prepares and filters the feed list, and for direction 1 caches banners and
     * feeds before passing the list to the listener. Network or parse failures go to onFailure
     * with the Throwable.
     */
    public static void getTimeLineData(final long stamp, final int direction, final int type, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("direction", direction + "");
        params.put("time", stamp + "");
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("type", type + "");

        // subscribeOn(io) keeps the network call off the main thread and observeOn(mainThread)
        // delivers onNext and onError on the UI thread, so listeners may update views; every Rx
        // request in this class uses the same chain.
        Subscription subscription = getFeedsService().getTimeLineData(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<FeedItemResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(listener!=null){
                            listener.onFailure(e);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<FeedItemResult> mFeedItemResult) {
                        // The photo count is stored under the current user id as a string before
                        // anything else, so it is saved even when feeds is empty.
                        int photo_count = mFeedItemResult.getData().photo_count;
                        CacheVariableUtils.getInstance().setFamilyAlbumUpLoadNums(LoginRepository.getInstance().getUserId() + "", photo_count);
                        // banner arrives as a JSON string inside the response; a malformed one
                        // yields null, which only skips the banner save below.
                        List<FeedItemResult.Banners> banners = getBannerObject(mFeedItemResult.getData().banner);

                        if (direction == 1 && banners != null) {
                            TimeLineDataManager.saveBannerData(context, banners);
                        }

                        List<FeedItemBean> list = mFeedItemResult.getData().feeds;
                        // A null or empty feeds list skips this block but still reaches the cache
                        // save and the listener unchanged.
                        if (null != list && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // setPicList runs on every item, including those the filter below
                                // then drops.
                                list.get(i).setPicList();
                            }
                            // keep only feed types 1, 2 and 3
                            Iterator<FeedItemBean> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                FeedItemBean itemBean = iterator.next();
                                // Example: feed types [1, 5, 2, 0] leave [1, 2].
                                if (itemBean.feed_type != 1 && itemBean.feed_type != 2 && itemBean.feed_type != 3) {
                                    iterator.remove();
                                }
                            }
                        }
                        // Filtering happens before this save, so the cache holds only types 1 to
                        // 3; other directions never write to the cache.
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
     * Turns the banner JSON text into Banners objects and returns null rather than throwing when
     * parsing fails. A text such as "[]" gives an empty list, and an object text such as "{}" is
     * rejected by the array check.
     */
    public static List<FeedItemResult.Banners> getBannerObject(String banner) {
        List<FeedItemResult.Banners> list = null;
        try {
            // fails with an exception unless the string is a JSON array
            JSONArray jsonArray = new JSONArray(banner);
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds a
            // List of Banners instead of a list of generic maps.
            TypeToken<List<FeedItemResult.Banners>> token = new TypeToken<List<FeedItemResult.Banners>>() {
            };
            list = gson.fromJson(banner, token.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Key names for the four photo sizes, read by index 0 to 3 in postTimeLineNew and editBanner
     * so both write the photos object with the same keys.
     */
    private static String[] iconSize = new String[]{"tiny", "small", "large", "original"};

    /**
     * Publishes a feed. Each entry of the item's image list is turned into one JSON object, and
     * all of them travel as the content parameter. The listener receives the whole HttpResult on
     * success or the Throwable on failure.
     */
    public static void postTimeLineNew(FeedItemBean itemBean, HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("desc", itemBean.getDesc());
        params.put("feed_type", itemBean.getFeed_type() + "");
        params.put("feed_time", itemBean.feed_time + "");
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("type", itemBean.getType() + "");
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        JSONArray contentArr = new JSONArray();
        // A null or empty image list leaves contentArr empty, so content is sent as "[]".
        if (itemBean.getImgList() != null && itemBean.getImgList().size() > 0) {
            for (int i = 0; i < itemBean.getImgList().size(); i++) {
                JSONObject imgsJson = new JSONObject();
                try {
                    // When a value such as video_url is null, org.json removes the key instead of
                    // writing null, so an image without video simply lacks that field.
                    imgsJson.put("video_url", itemBean.getImgList().get(i).video_url);
                    imgsJson.put("length", itemBean.getImgList().get(i).video_length);
                    JSONObject iconJson = new JSONObject();
                    // photos becomes a nested object, for example {"tiny":…, "small":…, "large":…,
                    // "original":…}, taken from the image's photos field.
                    iconJson.put(iconSize[0], itemBean.getImgList().get(i).photos.tiny);
                    iconJson.put(iconSize[1], itemBean.getImgList().get(i).photos.small);
                    iconJson.put(iconSize[2], itemBean.getImgList().get(i).photos.large);
                    iconJson.put(iconSize[3], itemBean.getImgList().get(i).photos.original);
                    imgsJson.put("photos", iconJson);
                    imgsJson.put("width", itemBean.getImgList().get(i).width);
                    imgsJson.put("height", itemBean.getImgList().get(i).height);
                    imgsJson.put("stamp", itemBean.getImgList().get(i).stamp);
                    JSONArray tagsArr = new JSONArray();
                    // Tags default to an empty array, so every image object carries a tags key.
                    if (itemBean.getImgList().get(i).tags != null && itemBean.getImgList().get(i).tags.size() > 0) {
                        for (int j = 0; j < itemBean.getImgList().get(i).tags.size(); j++) {
                            try {
                                JSONObject tagJson = new JSONObject();
                                tagJson.put("type", itemBean.getImgList().get(i).tags.get(j).type);
                                tagJson.put("content", itemBean.getImgList().get(i).tags.get(j).content);
                                tagJson.put("x", itemBean.getImgList().get(i).tags.get(j).x);
                                tagJson.put("y", itemBean.getImgList().get(i).tags.get(j).y);
                                tagJson.put("direction", itemBean.getImgList().get(i).tags.get(j).direction);
                                tagJson.put("info", itemBean.getImgList().get(i).tags.get(j).info);
                                tagsArr.put(j, tagJson);

                            } catch (JSONException ex) {
                                // JSONException is rethrown unchecked. It escapes the outer catch,
                                // which only takes JSONException, and aborts the call on the
                                // caller's thread before any request is sent.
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
        // The nested structure travels as one form value holding JSON text.
        params.put("content", contentArr.toString());
        LogUtils.d(TAG, "postTimeLineNew:" + params.toString());

        Subscription subscription = getFeedsService().postTimeLineNew(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<PostTimeLineResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                        LogUtils.d(TAG, "postTimeLineNew - onError:" + e.getLocalizedMessage());
                    }

                    // Passes the whole HttpResult rather than its data, so the listener unwraps
                    // PostTimeLineResult itself.
                    @Override
                    public void onNext(HttpResult<PostTimeLineResult> response) {
                        LogUtils.d(TAG, "postTimeLineNew - onNext:");
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Loads a single feed by feed id and sender id. Only onSuccess and onFailure of the
     * HttpListeners are called here; onSuccess receives the FeedItemBean itself rather than the
     * wrapping HttpResult.
     */
    public static void getTimeLineItem(long feedId, long senderId, final HttpListeners listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("feed_id", "" + feedId);
        params.put("user_id", "" + senderId);
        params.put("token", LoginRepository.getInstance().getToken());

        Subscription subscription = getFeedsService().getTimeLineItem(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<FeedItemBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<FeedItemBean> response) {
                        // The bean is unpacked and its picture list prepared only when a listener
                        // exists, since nothing else uses the result.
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
     * Deletes a feed by id and hands the raw HttpResult or the Throwable to the listener.
     */
    public static void delTimeLineItem(final long feedId, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("feed_id", "" + feedId);
        params.put("token", LoginRepository.getInstance().getToken());
        // The write requests add app_version and a millisecond stamp; the two read requests,
        // getTimeLineData and getTimeLineItem, send only their query fields and the token.
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        Subscription subscription = getFeedsService().delTimeLineItem(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult response) {
                        if(listener!=null){
                            listener.onSuccess(response);
                        }
                    }
                });

        addSubscription(subscription);
    }

    /**
     * Posts a comment on a feed on behalf of the publisher id, optionally addressed to another
     * user, and passes the HttpResult with CommentsResult to the listener.
     */
    public static void replyFeedItem(long feedId, long sendid, long replyUserId, String comment, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("comment", comment);
        params.put("publisher", "" + sendid);
        params.put("feed_id", "" + feedId);
        // Any negative replyUserId sends an empty reply_to: -1 gives "", 42 gives "42", and 0 is
        // sent as "0".
        if (replyUserId < 0) {
            params.put("reply_to", "");
        } else {
            params.put("reply_to", "" + replyUserId);
        }
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        Subscription subscription = getFeedsService().replyFeedItem(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<CommentsResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<CommentsResult> response) {
                        if(listener!=null){
                            listener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Deletes one comment, identified by both feed id and comment id, and passes the raw
     * HttpResult or the Throwable on.
     */
    public static void delFeedComment(long feedId, long commentId, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("comment_id", "" + commentId);
        params.put("feed_id", "" + feedId);
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        Subscription subscription =  getFeedsService().delFeedComment(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult response) {
                        if(listener!=null){
                            listener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Likes a feed for the given publisher id; success passes the HttpResult with LikeItemResult.
     */
    public static void likeFeeds(final long feedId, final long userid, final HttpListener httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("feed_id", "" + feedId);
        params.put("publisher", "" + userid);
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        Subscription subscription =  getFeedsService().likeFeeds(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<LikeItemResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (httpListener != null) {
                            httpListener.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<LikeItemResult> response) {
                        if (httpListener != null) {
                            httpListener.onSuccess(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Reports an item by id and type through syncHttpClient rather than the Rx service. The
     * listener receives the parsed JSONObject on success.
     */
    public static void reportFeed(long id, String type, final HttpListener listener) {
        RequestParams params = new RequestParams();
        params.put("id", id + "");
        params.put("type", type);
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        // Each URLs getter reloads the host config, and this line calls it twice, so the post URL
        // and the handler's URL are resolved separately.
        syncHttpClient.post(context, URLs.getTIMELINE_USER_REPORT_URL(), params, new JsonPackHttpResPonseHandler(context, URLs.getTIMELINE_USER_REPORT_URL(), false) {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The handler's own failure handling runs before the listener is told.
                super.onFailure(error);
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * Replaces a family's banner with one image. Only its photos, width and height are sent, as a
     * one-element JSON array in the img parameter; results arrive through syncHttpClient as in
     * reportFeed.
     */
    public static void editBanner(String familyId, FeedItemBean.Imgs img, final HttpListener listener) {
        RequestParams params = new RequestParams();
        params.put("family_id", familyId);
        params.put("token", LoginRepository.getInstance().getToken());
        JSONArray contentArr = new JSONArray();
        JSONObject imgsJson = new JSONObject();
        try {
            JSONObject iconJson = new JSONObject();

            iconJson.put(iconSize[0], img.photos.tiny);
            iconJson.put(iconSize[1], img.photos.small);
            iconJson.put(iconSize[2], img.photos.large);
            iconJson.put(iconSize[3], img.photos.original);
            imgsJson.put("photos", iconJson);
            imgsJson.put("width", img.width);
            imgsJson.put("height", img.height);
            // The array always holds exactly this one object, at index 0.
            contentArr.put(0, imgsJson);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        params.put("img", contentArr.toString());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        syncHttpClient.post(context, URLs.getTIMELINE_BANNER_EDIT(), params, new JsonPackHttpResPonseHandler(context, URLs.getTIMELINE_BANNER_EDIT(), false) {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    listener.onSuccess(response);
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
     * Uploads a video file or stream together with size, count, index and id, each sent as a
     * string next to the token. Unlike the other requests it returns the server's JSONObject
     * directly to the caller instead of using a listener.
     */
    public static JSONObject uploadVideoToServer(File file, InputStream is, long size, int count, long id, int index) {
        RequestParams params = new RequestParams();
        params.put("size", size+"");
        params.put("token", LoginRepository.getInstance().getToken());

        params.put("count", count + "");
        params.put("index", index + "");
        params.put("id", id + "");

        // The endpoint comes from HttpManager.URL, not from URLs, so updateUrl does not affect it.
        return UploadUtil.uploadFileToServer(file, is, params, com.evrovan.teemo.r1.http.HttpManager.URL+ "/social/feed/video/upload.do", "file");
    }

}
