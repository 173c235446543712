/*
 * Backs the auto-record screen: it loads a user's recorded videos and the device config, deletes
 * one video, and downloads a video either as a plain saved file or as a file that becomes a local
 * timeline feed entry. Every request is an Observable from a repository singleton, and its outcome
 * goes to the one view given to the constructor. sendVideoToFamily downloads first and only then
 * calls sendVideoItem2Socail, which writes the feed rows through TimeLineDao and queues a
 * SingleTaskPublic.VideoTask. unsubscribe has to be called when the view goes away.
 */
package com.evrovan.teemo.r1.business.autorecord;

import android.os.Environment;

import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.httptmp.SingleTaskPublic;
import com.evrovan.teemo.r1.datasource.repository.AutoRecordRepository;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.datasource.repository.DownloadRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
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
 * Presenter for the auto-record screen. Each request runs on the io scheduler and delivers on the
 * main thread, and every Subscription but sendVideoToFamily's is kept in one CompositeSubscription,
 * so a video sent to the family is still posted after the screen has gone.
 */
public class AutoRecordPresenter implements AutoRecordContact.Presenter {
    /**
     * Collects every started request. It is cleared in unsubscribe, so callbacks stop reaching
     * mView once the view has gone.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Receives every result; getView() returns this same object, which is set once in the
     * constructor.
     */
    private AutoRecordContact.View mView;
    private AutoRecordRepository mAutoRecordRepository = AutoRecordRepository.getInstance();

    public AutoRecordPresenter(AutoRecordContact.View mView) {
        this.mView = mView;
    }

    @Override
    public AutoRecordContact.View getView() {
        return mView;
    }

    /**
     * Nothing loads on subscribe, so the view has to call getAutoRecordList and getConfig itself.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getAutoRecordList(String userId) {
        Subscription subscription = mAutoRecordRepository.getAutoReocordList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DayVideo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are only printed, so after a failed load the view keeps whatever list
                    // it already shows.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<DayVideo> dayvideos) {
                        // A null list is dropped and the view gets no callback.
                        if(dayvideos!=null)
                        getView().showVideoList(dayvideos);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void deleteVideo(final VideoItem videoItem, String deviceId) {
        // A null item makes this a no-op: no request is made and the view gets no callback.
        if (videoItem != null) {

            Subscription subscription = mAutoRecordRepository.deleteVideo(videoItem.id, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();

                            // Only a MyHttpException reaches showDeleteFailed, with its code and
                            // msg; any other error is printed and nothing reaches the view.
                            if (e instanceof MyHttpException) {
                                MyHttpException myHttpException = (MyHttpException) e;

                                getView().showDeleteFailed(myHttpException.code, myHttpException.msg);

                            }
                        }

                        @Override
                        public void onNext(HttpResult httpResult) {
                            // The view gets back the VideoItem it passed in; nothing from
                            // httpResult is used.
                            getView().showDeleteSuccess(videoItem);
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }

    @Override
    public void saveVideoToLocal(String url) {
        // Files go under the external storage root in R1/R1Video and are named by the current
        // millisecond count, so a call at 1234 ms writes .../R1/R1Video/1234.mp4.
        String dir = Environment.getExternalStorageDirectory() + File.separator + "R1" + File.separator + "R1Video";
        final String localPath = new File(dir, System.currentTimeMillis() + ".mp4").getPath();
        Subscription subscribe = DownloadRepository.getInstance().downloadUrl(url, localPath)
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

                    // A thrown exception lands here, while a false from writeResponseBodyToDisk
                    // lands in onNext; both end in showSaveFailed with code -1.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        getView().showSaveFailed(-1,"保存失败");
                    }

                    @Override
                    public void onNext(Boolean result) {
                        // The body is written in map before observeOn, so only the result reaches
                        // the main thread.
                        if(result){
                            // On success the view gets the full local path of the written file.
                            getView().showSaveSuccess(localPath);
                        } else {
                            getView().showSaveFailed(-1,"保存失败");
                        }
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void sendVideoToFamily(final VideoItem item) {
        // Uses the same directory and naming as saveVideoToLocal. The feed entry is built only in
        // onNext, after the file has been fully written.
        String dir = Environment.getExternalStorageDirectory() + File.separator + "R1" + File.separator + "R1Video";
        final String localPath = new File(dir, System.currentTimeMillis() + ".mp4").getPath();
        DownloadRepository.getInstance().downloadUrl(item.video_url, localPath)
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
                        // A failed download shows nothing to the user; only a false write result
                        // shows the toast.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if(result){
                            sendVideoItem2Socail(item, localPath);
                        } else {
                            ViewUtils.showToast("转存失败");
                        }

                    }
                });
    }

    /**
     * Builds a FeedItemBean that holds one video entry taken from item and the downloaded file,
     * stores it through TimeLineDao, and then queues it for SingleTaskPublic. When called from
     * sendVideoToFamily it runs on the main thread.
     */
    public void sendVideoItem2Socail(VideoItem item, String localPath){
        FeedItemBean itemBean = new FeedItemBean();

        // The millisecond clock value becomes the feed id. create_time reads the clock again, so
        // it can be a millisecond later than the id.
        long id = System.currentTimeMillis();
        itemBean.setId(id);
        itemBean.setDesc("");
        itemBean.setCreate_time(System.currentTimeMillis());
        List<FeedItemBean.Imgs> picList = new ArrayList<>();
        FeedItemBean.Imgs picBean = new FeedItemBean.Imgs();
        picBean.feed_id = itemBean.id;

        // The entry keeps both the remote URL and the path of the local copy.
        picBean.video_url = item.video_url;
        picBean.video_local = localPath;

        picBean.video_length = (long) item.duration;
        picBean.width = item.width;
        picBean.height = item.height;
        picBean.stamp = item.stamp;

        // The record's single snapshot fills all four photo sizes.
        picBean.photos.small = item.snapshot;
        picBean.photos.original = item.snapshot;
        picBean.photos.large = item.snapshot;
        picBean.photos.tiny = item.snapshot;
        picBean.send_status = 1;

        picList.add(picBean);
        itemBean.imgList = picList;

        // The user id is turned into a string for the member lookup and then parsed back for
        // user_id; a value that is not a plain long throws NumberFormatException.
        String userid = "" + LoginRepository.getInstance().getUserId();

        Member member = R1UserManager.getInstance().findMemberById(userid);
        itemBean.user.user_id = Long.valueOf(userid);
        // With no matching member, the feed carries only the numeric id, and name, role_name and
        // head keep the bean's defaults.
        if (member != null) {
            itemBean.user.name = member.name;
            itemBean.user.role_name = member.role_name;
            itemBean.user.head = member.photo;
        }

        itemBean.type = 2;
        itemBean.feed_type = 3;
        itemBean.isLocal = true;
        itemBean.send_status = 2;
        // All local rows are written before the task is queued: the pictures under the feed id,
        // then the feed, then two updates of the video entry by id.
        TimeLineDao.getInstance().insertPics(itemBean.getId(),picList);
        TimeLineDao.getInstance().insertFeed(itemBean);
        TimeLineDao.getInstance().updatePicsById(picBean);
        TimeLineDao.getInstance().updateVideoUrlById(picBean);
        SingleTaskPublic.VideoTask vt = new SingleTaskPublic.VideoTask();

        vt.bean = itemBean;
        SingleTaskPublic.getInstance().addTask(vt);
        // The toast follows the local write and the queueing, not the end of the queued task.
        ViewUtils.showToast("已保存");

    }

    @Override
    public void getConfig(String userId) {
        // Only a non-null config reaches the view, through mView directly. A MyHttpException
        // message is toasted, and any other error is only printed.
        Subscription subscribe = DeviceConfigRepository.getInstance().getDeviceConfig(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException) e;
                            ViewUtils.showToast(myHttpException.msg);
                        }
                    }

                    @Override
                    public void onNext(DeviceConfig deviceConfig) {
                        if (deviceConfig != null) {
                            mView.showDeviceConfig(deviceConfig);
                        }
                    }
                });
        mCompositeSubscription.add(subscribe);
    }
}
