/*
 * Turns each day's selected photos into a local feed item, stores it and its images in the
 * timeline database, and queues one picture upload task per feed. publishArray drives the flow:
 * each entry goes through convert2FeedItemBean, then publishSingle writes the database rows and
 * calls addSendPictureTask. The field lastId carries over between calls, so ids stay strictly
 * increasing for as long as this presenter lives. The view hears publishFailed for an empty input,
 * or else publishSuccess with the built feeds once all are queued.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.publishfeed;

import android.graphics.BitmapFactory;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.PublishDayMediaItems;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.httptmp.SingleTaskPublic;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.manager.R1UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MutiImagePushPresenter implements MutiImagePublishContract.Presenter {

    private MutiImagePublishContract.View mView;
    /**
     * Last local feed id handed out by convert2FeedItemBean; it starts at 0, so the first id is
     * simply the current time.
     */
    private long lastId;

    public MutiImagePushPresenter(MutiImagePublishContract.View view){
        mView = view;
    }

    @Override
    public MutiImagePublishContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    /**
     * 单条动态推送，保存到DB 入栈
     */
    public void publishSingle(FeedItemBean feedItemBean, boolean isLast){
        //保存到db
        TimeLineDao.getInstance().insertPics(feedItemBean.getId(), feedItemBean.imgList);
        // Both inserts use the feed's local id as the key, and the upload task is queued only
        // after they return.
        TimeLineDao.getInstance().insertFeed(feedItemBean);
        addSendPictureTask(feedItemBean, isLast);
    }

    public FeedItemBean  convert2FeedItemBean(PublishDayMediaItems publishItem){
        if (publishItem == null){
            return null;
        }
        FeedItemBean feedItemBean = new FeedItemBean();
        // the local id is the feed's key in timeline_feed: feeds of one batch made in the same
        // millisecond still get distinct ids
        long id = Math.max(System.currentTimeMillis(), lastId + 1);
        lastId = id;
        feedItemBean.setId(id);
        feedItemBean.setDesc(publishItem.desc != null ? publishItem.desc : "");
        feedItemBean.setCreate_time(System.currentTimeMillis());

        //根据照片list打包成feedItemBean，只读取图片尺寸
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and allocates no
        // pixels; the platform sets them to -1 if the file can't be decoded, and this one options
        // object is reused, so each decode overwrites the previous size.
        newOpts.inJustDecodeBounds = true;
        List<FeedItemBean.Imgs> picList = new ArrayList<>();
        for (int i = 0; i < publishItem.media_list.size(); i++) {
            MediaItem mediaItem = publishItem.media_list.get(i);
            FeedItemBean.Imgs picBean = new FeedItemBean.Imgs();
            // Each image is tied to the feed by its local id.
            picBean.feed_id = feedItemBean.id;
            picBean.send_status = 0;
            picBean.upload_num = 0;
            picBean.localPath = mediaItem.url;
            NBSBitmapFactoryInstrumentation.decodeFile(picBean.localPath, newOpts);
            picBean.width = newOpts.outWidth;
            picBean.height = newOpts.outHeight;
            picBean.stamp = mediaItem.stamp;
            // A missing stamp falls back to the file's modification time, which File.lastModified
            // reports as 0 if the file doesn't exist.
            if (picBean.stamp == 0){
                picBean.stamp = new File(picBean.localPath).lastModified();
            }
            picList.add(picBean);
        }
        if (publishItem.media_list != null && publishItem.media_list.size() > 0){
            // feed_time uses the first image's stamp, including the fallback computed above.
            feedItemBean.feed_time = picList.get(0).stamp;
        } else {
            feedItemBean.feed_time = System.currentTimeMillis();
        }


        feedItemBean.imgList = picList;
        // The user id is turned into a String for the member lookup and parsed back to a Long for
        // user_id.
        String userid = LoginRepository.getInstance().getUserId() + "";
        Member member = R1UserManager.getInstance().findMemberById(userid);
        feedItemBean.user.user_id = Long.valueOf(userid);
        if (member != null) {
            feedItemBean.user.name = member.name;
            feedItemBean.user.role_name = member.role_name;
            feedItemBean.user.head = member.photo;
        }
        // The feed as a whole is marked local with send_status 2, while each of its images starts
        // at send_status 0.
        feedItemBean.type = 2;
        feedItemBean.feed_type = 1;
        feedItemBean.isLocal = true;
        feedItemBean.send_status = 2;
        feedItemBean.feed_create_time = System.currentTimeMillis();

        // Replaces the create_time set earlier, so it ends up equal to feed_time.
        feedItemBean.create_time = feedItemBean.feed_time;

        return feedItemBean;
    }

    @Override
    public void publishArray(List<PublishDayMediaItems> mPublishArray) {
        if (mPublishArray == null || mPublishArray.size() == 0){
            getView().publishFailed("发布内容为空");
            return;
        }

        List<FeedItemBean> feedArray = new ArrayList<>();
        for (int i = 0; i < mPublishArray.size(); i++) {
            PublishDayMediaItems item = mPublishArray.get(i);
            FeedItemBean feedItemBean = convert2FeedItemBean(item);
            if (feedItemBean != null){
                feedArray.add(feedItemBean);
                publishSingle(feedItemBean, i == mPublishArray.size() - 1);
            }
        }

        getView().publishSuccess(feedArray);
    }

    /**
     * The isLast flag is handed to addTask as its second argument; the flag and the feed bean are
     * the task's only inputs.
     */
    private void addSendPictureTask(FeedItemBean itemBean, boolean isLast) {
        SingleTaskPublic.PictureTask pt = new SingleTaskPublic.PictureTask();
        pt.bean = itemBean;
        if (!isLast) {
            SingleTaskPublic.getInstance().addTask(pt, false);
        } else {
            SingleTaskPublic.getInstance().addTask(pt, true);
        }
    }

    /**
     * 单条视频推送入栈
     */
    private void addSendVideoTask(FeedItemBean itemBean){
        SingleTaskPublic.VideoTask vt = new SingleTaskPublic.VideoTask();
        vt.bean = itemBean;
        SingleTaskPublic.getInstance().addTask(vt);
    }
}
