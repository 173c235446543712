/*
 * Implements the video-playback presenter on RxJava 1: each request builds an Observable from a
 * repository singleton, runs it on the io scheduler and hands the result to the View on the
 * Android main thread. Every Subscription goes into one CompositeSubscription, including the
 * kick-off listener started by subscribe(), so unsubscribe() can stop them together. Deleting
 * reports to the View and posts a VideoChangeMessage on RxBus. Sharing writes a local feed entry
 * through TimeLineDao and queues it with SingleTaskPublic. Saving downloads the file to disk and
 * reports its path.
 */
package com.evrovan.teemo.r1.business.videoplay;

import android.os.Environment;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginResponse;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.httptmp.SingleTaskPublic;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.VideoChangeMessage;
import com.evrovan.teemo.r1.datasource.repository.DownloadRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.VideoRepository;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 功能描述:用于播放视频
 *
 */
public class VideoPresenter implements VideoContract.Presenter {
    /**
     * Holds every live Subscription. unsubscribe() clears it rather than unsubscribing it, so the
     * set stays open and later requests can still be added.
     */
    private CompositeSubscription mSubscription;

    private VideoContract.View view;

    /**
     * Keeps the View that every callback reports to; no Rx work starts until a request method or
     * subscribe() is called.
     */
    public VideoPresenter(VideoContract.View activity) {
        view = activity;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void deleteVideo(final long videoId, final String userId) {
        Subscription s = VideoRepository.getInstance().deleteVideo(videoId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Only MyHttpException carries a msg for the View; any other error is
                        // printed and the View is not told.
                        if (e instanceof MyHttpException) {
                            view.showDeleteFail(((MyHttpException) e).msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        view.showDeleteSuccess();
                        // After the View is told, a VideoChangeMessage carrying the deleted
                        // video's userId is posted for RxBus subscribers of that type.
                        VideoChangeMessage msg = new VideoChangeMessage();
                        msg.userId = userId;
                        RxBus.getDefault().post(msg);
                    }
                });
        mSubscription.add(s);
    }

    @Override
    public void sendVideoToFamily(VideoItem videoItem) {
        // Runs on the calling thread: builds a feed item holding one video entry copied from
        // videoItem, stores it with TimeLineDao, then queues it with SingleTaskPublic.
        FeedItemBean itemBean = new FeedItemBean();
        long time = System.currentTimeMillis();
        // The current time in milliseconds serves as the feed id, and picBean.feed_id copies it to
        // tie the video entry to its feed.
        itemBean.setId(time);
        itemBean.setDesc("");
        itemBean.setCreate_time(System.currentTimeMillis());
        List<FeedItemBean.Imgs> picList = new ArrayList<>();
        FeedItemBean.Imgs picBean = new FeedItemBean.Imgs();
        picBean.feed_id = itemBean.id;
        picBean.video_url = videoItem.video_url;
        picBean.video_length = (long) videoItem.duration;
        picBean.width = videoItem.width;
        picBean.height = videoItem.height;
        picBean.stamp = videoItem.stamp;
        picBean.photos.small = videoItem.snapshot;
        picBean.photos.original = videoItem.snapshot;
        picBean.photos.large = videoItem.snapshot;
        picBean.photos.tiny = videoItem.snapshot;
        picBean.send_status = 1;
        picList.add(picBean);
        itemBean.imgList = picList;
        // The logged-in id is turned into a string for the member lookup and parsed back to a long
        // for user_id; Long.valueOf throws NumberFormatException if the text is not numeric.
        String userId = "" + LoginRepository.getInstance().getUserId();
        Member member = R1UserManager.getInstance().findMemberById(userId);
        itemBean.user.user_id = Long.valueOf(userId);
        // With no matching member, only user_id is set, and name, role name and head keep their
        // defaults.
        if (null != member) {
            itemBean.user.name = member.name;
            itemBean.user.role_name = member.role_name;
            itemBean.user.head = member.photo;
        }
        itemBean.type = 2;
        itemBean.feed_type = 3;
        itemBean.isLocal = true;
        itemBean.send_status = 2;
        // The picture rows are inserted under the feed id first, then the feed itself, and then
        // the stored picture row and its video url are updated from picBean.
        TimeLineDao.getInstance().insertPics(itemBean.getId(), picList);
        TimeLineDao.getInstance().insertFeed(itemBean);
        TimeLineDao.getInstance().updatePicsById(picBean);
        TimeLineDao.getInstance().updateVideoUrlById(picBean);
        // The item goes to SingleTaskPublic as a VideoTask only after its local rows exist.
        SingleTaskPublic.VideoTask vt = new SingleTaskPublic.VideoTask();
        vt.bean = itemBean;
        SingleTaskPublic.getInstance().addTask(vt);
    }

    @Override
    public void saveVideoToLocal(String url) {
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Names the file after the current millisecond inside the public DCIM directory, for
        // example DCIM/1500000000000.mp4. The path is final so the map and onNext closures can
        // read it.
        final String localPath = new File(appDir, System.currentTimeMillis() + ".mp4").getPath();
        Subscription s = DownloadRepository.getInstance().downloadUrl(url, localPath)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, Boolean>() {
                    @Override
                    public Boolean call(ResponseBody responseBody) {
                        // Runs on the io thread, because subscribeOn applies upstream and
                        // observeOn comes after this map. The Boolean says whether the body
                        // reached the disk.
                        return DownloadRepository.getInstance().writeResponseBodyToDisk(localPath, responseBody);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Download and write errors are only printed; the View gets neither a
                        // success call nor the failure toast.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean writtenToDisk) {
                        // Writing the body happens in map on the io thread; onNext runs on the
                        // main thread because of observeOn above.
                        if (writtenToDisk) {
                            view.showSaveSuccess(localPath);
                        } else {
                            ViewUtils.showToast("保存视频失败");
                        }
                    }
                });
        mSubscription.add(s);
    }

    @Override
    public void saveVideoToLocal(String url, final String localPath) {
        // Same pipeline as the one-argument overload, but it writes to the caller's localPath as
        // given instead of making a file name.
        Subscription s = DownloadRepository.getInstance().downloadUrl(url, localPath)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, Boolean>() {
                    @Override
                    public Boolean call(ResponseBody responseBody) {
                        return DownloadRepository.getInstance().writeResponseBodyToDisk(localPath, responseBody);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean writtenToDisk) {
                        if (writtenToDisk) {
                            view.showSaveSuccess(localPath);
                        } else {
                            ViewUtils.showToast("保存视频失败");
                        }
                    }
                });
        mSubscription.add(s);
    }

    @Override
    public VideoContract.View getView() {
        return view;
    }

    @Override
    public void subscribe() {
        // Receives every TcpLoginResponse posted on RxBus for as long as this subscription lives,
        // and delivers each one on the main thread.
        Subscription kickOff = RxBus.getDefault().toObservable(TcpLoginResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpLoginResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TcpLoginResponse tcpLoginResponse) {
                        // Only error_code 402 reaches the View; every other response is ignored.
                        if (tcpLoginResponse.error_code == 402) {
                            getView().loginUserKickOff();
                        }
                    }
                });
        mSubscription.add(kickOff);
    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes each held Subscription and empties the set but leaves it open, so
        // subscribe() and new requests work again afterwards.
        mSubscription.clear();
    }
}
