/*
 * Queues the logged-in user's social-feed work and runs it one task at a time on a single worker
 * thread: picture and video posts, banner covers, likes, comments and deletions. start() reloads
 * pending rows from TimeLineDao into the queue and starts SinglePublicRunnable. That runnable
 * peeks at the head and calls execute(); the returned code decides whether the head runs again for
 * its next step, waits for an HTTP callback, or the loop moves on. Tasks release the head
 * themselves: delTask() drops it when finished or abandoned, and moveNext() sends it to the back
 * after a failed attempt; both set headReleased and wake the worker through obj. The list is
 * changed under lock, the worker sleeps and wakes on obj, and taskWait()/taskNotify() pause and
 * resume the whole queue as the network comes and goes.
 */
package com.evrovan.teemo.r1.bean.social.httptmp;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.social.bean.CommentsResult;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.LikeItemResult;
import com.evrovan.teemo.r1.bean.social.bean.PostTimeLineResult;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.FamilyAlbumOpened;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.HostConfigUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetUtils;
import com.evrovan.teemo.r1.utils.UploadUtil;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

public class SingleTaskPublic {

    /**
     * Set by stop(), reset by start(). A worker exits once it is no longer the current thread; an
     * interrupt makes it clear the queue only if stop is set and it is still the current thread.
     */
    private volatile boolean stop = false;
    private static String TAG = SingleTaskPublic.class.getSimpleName();
    private static String TAG_THREAD = "_Thread";
    /**
     * The worker that owns the queue. A SinglePublicRunnable keeps looping only while it is the
     * thread stored here, so replacing this field or setting it to null retires the old worker.
     */
    private volatile Thread thread;

    /**
     * Monitor the worker sleeps on. addTask, taskNotify, delTask and moveNext call notifyAll on
     * it, while the list itself is changed under lock instead.
     */
    private final Object obj = new Object();
    /**
     * Held for every add, removal, rotation and clear of linkedList, for the snapshot in
     * readTaskFromDatabase and for the worker's peek at the head.
     */
    private final Object lock = new Object();
    private static SingleTaskPublic mInstance;

    /**
     * Pending tasks in run order. The head is the task in progress and stays in the list until it
     * calls delTask or moveNext, so a multi-step upload keeps its place across worker passes.
     */
    private LinkedList<Task> linkedList = new LinkedList<>();
    /**
     * Seeded from NetUtils.hasNet in the constructor and afterwards changed only by taskWait and
     * taskNotify. While it is false the worker sleeps, and addTask, delTask and moveNext send no
     * wake-up.
     */
    private volatile boolean networkConnect = false;
    /**
     * True from the moment the worker starts a task until it next goes to sleep. addTask skips
     * notifyAll while it is set, because the worker re-checks the list before sleeping again.
     */
    private volatile boolean isExecute = false;
    /**
     * Set by delTask and moveNext when the head is removed or rotated; the worker clears it before
     * running a task, and only then ends a TASK_WAIT.
     */
    private volatile boolean headReleased = false;

    public static CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * Captures connectivity at creation, so a queue created offline stays asleep until taskNotify
     * is called.
     */
    private SingleTaskPublic() {
        networkConnect = NetUtils.hasNet();
    }

    /**
     * Creates the shared queue on first use. Tasks and the database reload all reach the queue
     * through this accessor rather than through a reference of their own.
     */
    public static SingleTaskPublic getInstance() {
        if (mInstance == null) {
            mInstance = new SingleTaskPublic();
        }
        return mInstance;
    }

    /**
     * Restarts from a clean queue. stop() clears the list and retires any running worker, then
     * pending rows are reloaded before the new thread starts, so its first pass already sees them.
     * Only tasks rebuilt from TimeLineDao survive a restart; a queued BannerPublicTask is never
     * recreated by readTaskFromDatabase.
     */
    public void start() {
        this.stop();
        // Reset after stop() so that the new worker, if it is interrupted, does not treat itself
        // as stopped and clear the fresh queue.
        stop = false;
        LogUtils.d(TAG + TAG_THREAD, "SingleTaskPublic - start");
        this.thread = new Thread(new SinglePublicRunnable());
        readTaskFromDatabase();
        this.thread.start();
    }

    /**
     * Clears pending tasks before interrupting. The old thread, which is no longer the current
     * thread, then exits instead of running a leftover task.
     */
    public void stop() {
        LogUtils.d(TAG + TAG_THREAD, "SingleTaskPublic - stop");
        stop = true;
        synchronized (lock) {
            linkedList.clear();
        }

        if (this.thread != null) {
            Thread old = this.thread;
            this.thread = null;
            old.interrupt();
        }
    }

    public void addTask(Task task) {
        addTask(task, true);
    }

    /**
     * notify is false for bulk loads from readTaskFromDatabase. In that case the caller either
     * wakes the worker once itself (taskNotify) or the worker has not started yet (start). A task
     * added with notify false while the worker sleeps is picked up only at the next wake-up.
     */
    public void addTask(Task task, boolean notify) {
        LogUtils.d(TAG + TAG_THREAD, "addTask:" + task.getClass() + ",notify:" + notify);
        synchronized (lock) {
            linkedList.addLast(task);
        }
        synchronized (obj) {
            // isExecute is cleared under obj just before the worker waits, so testing it here
            // under the same monitor cannot miss a sleeping worker. A busy worker needs no notify
            // because it re-checks the list before it sleeps.
            if (notify && networkConnect && !isExecute) {
                obj.notifyAll();
            }
        }
    }

    /**
     * Pauses the queue without any notify. The worker finishes the step it is running and sleeps
     * at its next check of networkConnect, and queued tasks keep their places.
     */
    public void taskWait() {
        networkConnect = false;
    }

    /**
     * Resumes the queue after taskWait. It reloads any stored rows that are not already queued and
     * then wakes the worker. Calling readTaskFromDatabase inside synchronized(obj) is allowed
     * because addTask's own synchronized(obj) re-enters the monitor this thread already holds.
     */
    public void taskNotify() {
        networkConnect = true;
        synchronized (obj) {
            readTaskFromDatabase();
            obj.notifyAll();
        }
    }

    /**
     * Rebuilds tasks from five kinds of pending rows for the logged-in user: unsent posts, unsent
     * likes and comments, and pending deletions of comments and feeds. A row becomes a task only
     * if no queued task of the same class has the same id, so a reload on every reconnect does not
     * queue a row twice. The check runs against one snapshot taken before any adds, so tasks
     * created in the same pass are not compared with each other.
     */
    private void readTaskFromDatabase() {
        // 读取所有发布失败的Feed信息
        String userId = "" + LoginRepository.getInstance().getUserId();
        LinkedList<FeedItemBean> localFeeds = TimeLineDao.getInstance().getSendFailData(userId);
        List<FeedItemBean.Likes> sendLike = TimeLineDao.getInstance().getSendLike(userId);
        LinkedList<FeedItemBean.Comments> commentList = TimeLineDao.getInstance().getSendComment(userId);

        LinkedList<FeedItemBean.Comments> delComment = TimeLineDao.getInstance().getDelComment(userId);
        LinkedList<FeedItemBean> feedItemBeans = TimeLineDao.getInstance().getDelFeed(userId);
        // The queue is copied under lock so the duplicate scans below run without holding lock
        // while the worker or a callback changes the list.
        LinkedList<Task> queued;
        synchronized (lock) {
            queued = new LinkedList<>(linkedList);
        }

        //获得发送失败的图文和视频
        if (localFeeds != null) {
            LogUtils.d(TAG + TAG_THREAD, "readTaskFromDatabase:" + localFeeds.size());
            for (FeedItemBean feed : localFeeds) {
                LogUtils.d(TAG + TAG_THREAD, "readTaskFromDatabase  feed:" + feed.getId() + ",type:" + feed.feed_type + ",feed.desc:"+feed.getDesc());
                // Only feeds with send_status 2 are resumed. A post that is abandoned is written
                // back with 0, so it stays out of the queue.
                if (feed.send_status == 2) {
                    // feed_type 3 becomes a VideoTask and feed_type 1 a PictureTask; rows of any
                    // other type are skipped.
                    if (feed.feed_type == 3) {
                        VideoTask pt = new VideoTask();
                        pt.bean = feed;
                        boolean contains = false;
                        // Duplicate check by local feed id, on a copy of the queue taken under
                        // lock.
                        for (Task task : queued) {
                            if (task instanceof VideoTask) {
                                VideoTask taskPublic = (VideoTask) task;
                                if (taskPublic.bean.id == pt.bean.id) {
                                    contains = true;
                                    break;
                                }
                            }
                        }
                        if (!contains) {
                            SingleTaskPublic.getInstance().addTask(pt, false);
                        }
                    } else if(feed.feed_type == 1){
                        PictureTask pt = new PictureTask();
                        pt.bean = feed;
                        boolean contains = false;
                        // Pictures are matched on the local feed id, the same way as videos above.
                        for (Task task : queued) {
                            if (task instanceof PictureTask) {
                                PictureTask taskPublic = (PictureTask) task;
                                if (taskPublic.bean.id == pt.bean.id) {
                                    contains = true;
                                    break;
                                }
                            }
                        }
                        if (!contains) {
                            SingleTaskPublic.getInstance().addTask(pt, false);
                        }
                    }
                }
            }
        }

        if (sendLike != null) {
            for (FeedItemBean.Likes like : sendLike) {
                // Likes are matched on like_id, the local row key that LikeTask later passes to
                // delLikeById.
                LikeTask pt = new LikeTask();
                pt.feedId = like.feed_id;
                pt.user_id = like.user_id;
                pt.like_id = like.like_id;
                boolean contains = false;
                for (Task task : queued) {
                    if (task instanceof LikeTask) {
                        LikeTask taskPublic = (LikeTask) task;
                        if (taskPublic.like_id == pt.like_id) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    SingleTaskPublic.getInstance().addTask(pt, false);
                }
            }
        }

        if (commentList != null) {
            for (FeedItemBean.Comments comment : commentList) {
                CommentTask pt = new CommentTask();
                pt.sendId = comment.user.user_id;
                // A reply target that is missing or has user id 0 is stored as -1. comment() drops
                // only a replyId of 0, so -1 still goes to the server as a plain comment.
                if (comment.reply_to != null && comment.reply_to.user_id != 0) {
                    pt.replyId = comment.reply_to.user_id;
                } else {
                    pt.replyId = -1;
                }
                pt.feedId = comment.feedId;
                pt.text = comment.comment;
                // commentId is the local row id. It is used both for the duplicate check here and
                // for delCommentById once the server accepts the comment.
                pt.commentId = comment.id;
                boolean contains = false;
                for (Task task : queued) {
                    if (task instanceof CommentTask) {
                        CommentTask taskPublic = (CommentTask) task;
                        if (taskPublic.commentId == pt.commentId) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    SingleTaskPublic.getInstance().addTask(pt, false);
                }
            }

        }

        if (delComment != null) {
            for (FeedItemBean.Comments comment : delComment) {
                DelCommentTask pt = new DelCommentTask();
                // Pending comment deletions are matched on commentId.
                pt.commentId = comment.id;
                pt.feedId = comment.feedId;
                boolean contains = false;
                for (Task task : queued) {
                    if (task instanceof DelCommentTask) {
                        DelCommentTask taskPublic = (DelCommentTask) task;
                        if (taskPublic.commentId == pt.commentId) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    SingleTaskPublic.getInstance().addTask(pt, false);
                }
            }

        }

        if (feedItemBeans != null) {
            for (FeedItemBean feed : feedItemBeans) {
                DelFeedTask pt = new DelFeedTask();
                // Pending feed deletions are matched on feedId.
                pt.feedId = feed.id;
                boolean contains = false;
                for (Task task : queued) {
                    if (task instanceof DelFeedTask) {
                        DelFeedTask taskPublic = (DelFeedTask) task;
                        if (taskPublic.feedId == pt.feedId) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    SingleTaskPublic.getInstance().addTask(pt, false);
                }
            }

        }

    }

    /**
     * Removes the head for good, after success or when a task gives up, and marks the head
     * released so a worker sleeping on TASK_WAIT moves on. It is called both from inside execute()
     * on the worker and from HTTP callbacks; the notify matters only in the callback case. On an
     * empty list poll() returns null and nothing is removed.
     */
    public void delTask() {
        synchronized (lock) {
            linkedList.poll();
        }
        LogUtils.d(TAG, "delTask -- linkedList.currentSize:" + linkedList.size() + "，networkConnect:" + networkConnect);
        synchronized (obj) {
            // headReleased is set inside obj, and the worker tests it inside obj before wait().
            // The worker therefore cannot test it, miss this write and then sleep through the
            // notify.
            headReleased = true;
            if (networkConnect) {
                obj.notifyAll();
            }
        }
    }

    /**
     * Rotates the head to the tail after a failed attempt, so other tasks get a turn before it is
     * retried; with a single task queued, that task stays at the head. Every caller passes notify
     * false from inside execute(), where the worker loops on without sleeping, and true from HTTP
     * callbacks, where the worker may be asleep on TASK_WAIT.
     */
    public void moveNext(boolean notify) {
        LogUtils.d(TAG, "moveNext --linkedList.currentSize:" + linkedList.size() + "，networkConnect:" + networkConnect);
        synchronized (lock) {
            Task t = linkedList.poll();
            linkedList.addLast(t);
        }
        synchronized (obj) {
            headReleased = true;
            if (notify && networkConnect) {
                obj.notifyAll();
            }
        }
    }

    /**
     * Contract between a queued unit of work and the worker. execute() runs one step and returns
     * TASK_EXECUTE to be run again at once, or TASK_WAIT after starting an asynchronous call whose
     * callback will release the head. It returns TASK_SUCCESS or TASK_FAIL to have success() or
     * fail() called; the worker deletes the head for any other value. Removing or rotating the
     * head is the task's own job, through delTask or moveNext.
     */
    public interface Task {
        int TASK_EXECUTE = 2;
        int TASK_FAIL = 3;
        int TASK_SUCCESS = 4;
        int TASK_WAIT = 5;

        /**
         * @return 根据执行情况返回Success 或者 Fail的Code
         */
        int execute();

        /**
         * The worker calls fail() and success() for TASK_FAIL and TASK_SUCCESS. Every task in this
         * class leaves both empty and does its bookkeeping in execute and its callbacks.
         */
        void fail();

        void success();
    }

    /**
     * 图文发布
     */
    @NBSInstrumented
    public static class PictureTask implements Task {
        /**
         * The local feed being posted. Its upload_num counts failed attempts, and each failure
         * writes the new count to the database through updateFeedById.
         */
        public FeedItemBean bean;
        public HttpListener listener;

        @Override
        public int execute() {
            LogUtils.d(TAG, "PictureTask execute: FeedItemBean.id:" + bean.getId() + ",start");
            // Failed attempts raise upload_num from 0 to 1, 2 and then 3, so the third failure
            // makes this check true and the post is abandoned. It is written back with status 0, a
            // fail broadcast is sent and the task is dropped. A missing file sets the count to
            // Integer.MAX_VALUE, so the next call ends here at once.
            if (bean.upload_num > 2) {
                bean.send_status = 0;
                TimeLineDao.getInstance().updateFeedById(bean.id, 0, bean.upload_num);
                sendFailBroadcast(this);
                SingleTaskPublic.getInstance().delTask();
                LogUtils.d(TAG, "PictureTask execute : FeedItemBean.id:" + bean.getId() + ",failed - bean.upload_num :" + bean.upload_num);
                return TASK_FAIL;
            }
            boolean hasAllPicUpload = true;
            if (bean.imgList != null && bean.imgList.size() > 0) {
                Iterator<FeedItemBean.Imgs> iterator = bean.imgList.iterator();
                while (iterator.hasNext()) {
                    FeedItemBean.Imgs bean = iterator.next();
                    if (bean.localPath != null && bean.send_status != 1) {
                        hasAllPicUpload = false;
                        break;
                    }
                }
            }
            if (!hasAllPicUpload) {
                LogUtils.d(TAG, "PictureTask execute : FeedItemBean.id:" + bean.getId() + ", stage: upload Images,total:"+bean.getImgList().size());
            } else {
                LogUtils.d(TAG, "PictureTask execute : FeedItemBean.id:" + bean.getId() + " stage: sendFeedBean2Server!");
                return postTimeLineNew(this);
            }
            return uploadPicList(this);
        }

        /**
         * Uploads only the first image that still has a local path and is not yet marked sent,
         * then returns; later images wait for later calls. On success it stores the returned photo
         * URLs, each URL-encoded as UTF-8, marks the image with send_status 1 and saves it through
         * updatePicsById.
         */
        private int uploadPicList(PictureTask task) {
            try {
                List<FeedItemBean.Imgs> list = task.bean.imgList;
                Iterator<FeedItemBean.Imgs> iterator = list.iterator();
                while (iterator.hasNext()) {
                    FeedItemBean.Imgs bean = iterator.next();
                    if (bean.localPath == null) {
                        continue;
                    }
                    if (bean.send_status == 1) {
                        continue;
                    }
                    String localPath = bean.localPath;
                    File file = new File(localPath);
                    if (file.exists()) {
                        LogUtils.d(TAG, "uploadPicList - id:" + bean.img_id + ",localPath:" + bean.localPath);
                        HostConfigUtils.loadHostConfig();
                        JSONObject json = HttpManager.uploadPicToServer(bean, bean.localPath, URLs.getTIMELINE_UPLOAD_PIC(), "file");
                        // A reply without a code, or with a code other than 200, counts as one
                        // failed attempt and rotates the task. Because TASK_FAIL does not stop the
                        // worker, it runs whatever is now at the head.
                        if (json != null && json.has("code")) {
                            if (json.getInt("code") == 200) {
                                JSONObject dataJson = NBSJSONObjectInstrumentation.init(json.getString("data"));
                                try {
                                    bean.photos.small = URLEncoder.encode(dataJson.getString("small"), "UTF-8");
                                    bean.photos.large = URLEncoder.encode(dataJson.getString("large"), "UTF-8");
                                    bean.photos.tiny = URLEncoder.encode(dataJson.getString("tiny"), "UTF-8");
                                    bean.photos.original = URLEncoder.encode(dataJson.getString("original"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                bean.send_status = 1;
                                TimeLineDao.getInstance().updatePicsById(bean);
                                LogUtils.d(TAG, "PictureTask execute : FeedItemBean.id:" + task.bean.getId() + ", upload image:" + bean.img_id);
                                return TASK_EXECUTE;
                            } else {
                                sendFail(task, 2, task.bean.upload_num + 1, false);
                                LogUtils.d(TAG, "PictureTask failed : FeedItemBean.id:" + task.bean.getId() + ", upload image:" + bean.img_id);
                                return TASK_FAIL;
                            }
                        } else {
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            LogUtils.d(TAG, "PictureTask failed : FeedItemBean.id:" + task.bean.getId() + ", upload image:" + bean.img_id);
                            return TASK_FAIL;
                        }
                    } else {
                        LogUtils.d(TAG, "PictureTask failed : FeedItemBean.id:" + task.bean.getId() + ", upload image:" + bean.img_id + ",file do not exit:" + bean.localPath);
                        // A local file that no longer exists cannot be retried, so upload_num
                        // jumps to Integer.MAX_VALUE and the next execute() abandons the post.
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                }
            } catch (JSONException e) {
                // A JSON error in the reply counts as one failed attempt, the same as a non-200
                // code.
                LogUtils.d(TAG, "PictureTask failed : FeedItemBean.id:" + task.bean.getId() + ",uploadImage failed:" + e.getLocalizedMessage());
                sendFail(task, 2, task.bean.upload_num + 1, false);
            }
            return TASK_FAIL;
        }

        /**
         * Sends the feed bean and returns TASK_WAIT. The worker keeps this task at the head and
         * sleeps until the listener calls delTask when the post is accepted, or moveNext(true)
         * after any failure, which is also counted in upload_num.
         */
        private int postTimeLineNew(PictureTask task) {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... results) {
                    // Any exception in this block, including a failed cast of results[0], is
                    // caught below and counted as a failed attempt.
                    HttpResult<PostTimeLineResult> response = (HttpResult<PostTimeLineResult>) results[0];
                    try {
                        int code = response.getCode();
                        if (code == 200) {
                            // Image rows are read before the local feed is deleted. They go out in
                            // the success broadcast as feed_image, alongside the server's feed_id
                            // paired with local_feed_id.
                            ArrayList<FeedItemBean.Imgs> imgList = TimeLineDao.getInstance().getImageData(task.bean.id);
                            TimeLineDao.getInstance().deleteFeedById(task.bean.id);
                            //更新成功后发送
                            if (response.getData() != null) {
                                PostTimeLineResult feed = response.getData();
                                long feedId = feed.feed_id;
                                long create_time = feed.create_time;
                                long feed_create_time = feed.feed_create_time;
                                String share_content = feed.share_content;
                                String share_url = feed.share_url;
                                LogUtils.d(TAG, "feed_create_time:" + feed_create_time);
                                Intent intent = new Intent();
                                intent.putExtra("local_feed_id", task.bean.id);
                                intent.putExtra("feed_id", feedId);
                                intent.putExtra("create_time", create_time);
                                intent.putExtra("feed_create_time", feed_create_time);
                                intent.putExtra("feed_image", imgList);
                                intent.putExtra("share_content", share_content);
                                intent.putExtra("share_url",share_url);
                                intent.setAction("com.evrovan.r1.feed.action.success");
                                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                                // FamilyAlbumOpened is posted on the RxBus only for a user flagged
                                // as new to the family album who has not yet been shown the opened
                                // dialog.
                                boolean isNewUser = CacheVariableUtils.getInstance().isNewFamilyAlbumUser("" + LoginRepository.getInstance().getUserId());
                                boolean hasShowFamilyAlbumOpenedDialog = CacheVariableUtils.getInstance().hasShowFamilyAlbumOpenDialog("" + LoginRepository.getInstance().getUserId());

                                if(isNewUser && !hasShowFamilyAlbumOpenedDialog){
                                    FamilyAlbumOpened familyAlbumOpened = new FamilyAlbumOpened();
                                    RxBus.getDefault().post(familyAlbumOpened);
                                }
                            }
                            LogUtil.d(TAG, "发布Feed成功");
                            LogUtils.d(TAG, "PictureTask success : FeedItemBean.id:" + PictureTask.this.bean.getId() + " stage:发布成功");
                            SingleTaskPublic.getInstance().delTask();
                        } else {
                            LogUtils.d(TAG, "PictureTask failed : FeedItemBean.id:" + PictureTask.this.bean.getId() + " stage:发布失败,code:" + code);
                            sendFail(task, 2, task.bean.upload_num + 1, true);
                        }
                    } catch (Exception e) {
                        LogUtils.d(TAG, "PictureTask failed : FeedItemBean.id:" + PictureTask.this.bean.getId() + " stage:发布失败:" + e.getLocalizedMessage());
                        sendFail(task, 2, task.bean.upload_num + 1, true);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Object... results) {
                    sendFail(task, 2, task.bean.upload_num + 1, true);
                }
            };
            FeedsHttpManager.postTimeLineNew(task.bean, listener);
            LogUtils.d(TAG, "执行了 postTimeLineNew ,return TASK_WAIT");
            return TASK_WAIT;
        }

        /**
         * Records a failed attempt: it writes the status and new attempt count to the bean and to
         * the database, then rotates the task to the tail. Every caller in this class passes
         * status 2, which keeps the feed eligible for readTaskFromDatabase; only status 0 also
         * sends the fail broadcast.
         */
        private void sendFail(PictureTask task, int status, int i, boolean notify) {
            task.bean.send_status = status;
            task.bean.upload_num = i;
            TimeLineDao.getInstance().updateFeedById(task.bean.id, status, i);
            if (status == 0) {
                sendFailBroadcast(task);
            }
            SingleTaskPublic.getInstance().moveNext(notify);
        }

        /**
         * Local broadcast carrying only local_feed_id, sent when a post is abandoned.
         */
        private void sendFailBroadcast(PictureTask task) {
            Intent intent = new Intent();
            intent.putExtra("local_feed_id", task.bean.id);
            intent.setAction("com.evrovan.r1.feed.action.fail");
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);

        }

        @Override
        public void fail() {

        }

        @Override
        public void success() {

        }
    }

    /**
     * 视频发布 任务
     */
    @NBSInstrumented
    public static class VideoTask implements Task {
        public FeedItemBean bean;
        public HttpListener listener;
        /**
         * Set to -1 when the video is already stored on the server, either from a saved video_url
         * or from the server's next_index, which switches execute() from sending blocks to the
         * cover stage.
         */
        public int uploadVideoIndex = 0; //for video upload //当前正执行的上传块的index

        /**
         * Opened anew by each sectionUpload call and closed in that method's finally block.
         */
        private RandomAccessFile raf;

        /**
         * Blocks of the video file cut by sectionUpload, keyed by feed id and held only in this
         * task object. A task rebuilt by readTaskFromDatabase starts with an empty map and cuts
         * the file again.
         */
        private HashMap<Long, ArrayList<UploadVideoBean>> hmVideoFiles = new HashMap<>();


        @Override
        public int execute() {

            // Same three-attempt limit as PictureTask: the post is written back with status 0,
            // announced as failed and dropped.
            if (bean.upload_num > 2) {
                bean.send_status = 0;
                TimeLineDao.getInstance().updateFeedById(bean.id, 0, bean.upload_num);
                sendFailBroadcast(this);
                SingleTaskPublic.getInstance().delTask();
                LogUtils.d(TAG, "VideoTask failed,bean.upload_num:" + bean.upload_num + ",max:2");
                return TASK_FAIL;
            }

            // A saved video_url means every block already reached the server, so block sending is
            // skipped from here on.
            if (bean.imgList != null && bean.imgList.size() > 0 && !Utils.isEmpty(bean.imgList.get(0).video_url)) {
                uploadVideoIndex = -1;
            }

            if (bean.imgList != null && bean.imgList.size() > 0 && !Utils.isEmpty(bean.imgList.get(0).video_url) && bean.imgList.get(0).send_status != 1) {// 视频已上传，封面未上传，先传封面
                LogUtils.d(TAG, "VideoTask video_upload success,now upload cover");
                return uploadVideoCover(this);
            } else if (!(hmVideoFiles.get(bean.getId()) != null && hmVideoFiles.get(bean.getId()).size() != 0) && bean.imgList != null && bean.imgList.size() > 0 && Utils.isEmpty(bean.imgList.get(0).video_url)) {
                LogUtils.d(TAG, "VideoTask cut videos into session");
                return sectionUpload(this, bean.getId(), bean.imgList.get(0).video_local);
            }

            if (uploadVideoIndex != -1) {
                LogUtils.d(TAG, "VideoTask start upload video !");
                return uploadVideo(this);
            } else if (bean.imgList != null && bean.imgList.size() > 0 && bean.imgList.get(0).send_status != 1) {
                LogUtils.d(TAG, "VideoTask start upload cover !");
                return uploadVideoCover(this);
            } else {
                LogUtils.d(TAG, "VideoTask start sendVideoFeed2Servers !");
                //upload feed
                return postTimeLineNew(this);
            }

        }

        /**
         * Reads the whole video into 1 MiB blocks held in memory as ByteArrayInputStreams and
         * stores them in hmVideoFiles; nothing is sent here. A read error counts as a failed
         * attempt and rotates the task, yet TASK_EXECUTE is still returned, so the worker goes
         * straight on with whatever is now at the head.
         */
        private int sectionUpload(VideoTask task, long id, String videoPath) {
            LogUtils.d(TAG, "VideoTask,sectionUpload:" + task + ",id:" + id + ",videoPath:" + videoPath);
            try {
                ArrayList<UploadVideoBean> alBeanList = new ArrayList<>();
                int blockIndex = 0;
                long blockSize = 1048576;

                File file = new File(videoPath);
                file.exists();
                LogUtils.d(TAG, "VideoTask test takeVideo:" + videoPath + ",file.exist:" + file.exists());
                FileInputStream fis = new FileInputStream(file);// 新建一个FileInputStream对象
                raf = new RandomAccessFile(file, "r");
                // The length comes from available() on a stream opened only for this purpose; fis
                // is not used for reading.
                int fileLen = fis.available();// 读取到的字节数就是该文件的长度

                // blockNumber is the length divided by 1048576, rounded up. A 2,500,000-byte file
                // gives 2 full blocks plus one for the 402,848-byte remainder, 3 in all.
                int blockNumber = (int) (fileLen / blockSize);
                if (fileLen % blockSize != 0) {
                    blockNumber++;
                }
                // 每次读取的字节数
                int temSec = 1024;
                int n;
                while (blockIndex < blockNumber) { //当还能读完一块的时候
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Block 0 is read without a seek, relying on raf being freshly opened at
                    // position 0. It reads 1024-byte chunks while a full chunk still fits, then
                    // makes one last partial read. For a 3000-byte file, chunks are read at 0 and
                    // 1024 and a final read returns 952 bytes, 3000 in all. For a file of at least
                    // 1 MiB, the loop alone reads exactly 1024 chunks.
                    if (blockIndex == 0) { // 第一块文件
                        long readLength = 0;
                        if (fileLen >= blockSize) {
                            while (readLength <= (blockSize - temSec)) {
                                n = raf.read(buffer, 0, temSec);
                                readLength += temSec;
                                baos.write(buffer, 0, n);
                            }
                            if (readLength < blockSize) {
                                n = raf.read(buffer, 0, temSec);
                                baos.write(buffer, 0, n);
                            }
                        } else {
                            while (readLength <= (fileLen - temSec)) {
                                n = raf.read(buffer, 0, temSec);
                                readLength += temSec;
                                baos.write(buffer, 0, n);
                            }
                            if (readLength < fileLen) {
                                n = raf.read(buffer, 0, temSec);
                                baos.write(buffer, 0, n);
                            }
                        }
                    } else {
                        // The last block seeks to its start and reads to end of file, so its size
                        // is whatever remains.
                        if (blockIndex >= (blockNumber - 1)) {//最后一块或者只用一块切
                            raf.seek(blockIndex * blockSize);
                            while ((n = raf.read(buffer, 0, temSec)) != (-1)) {
                                baos.write(buffer, 0, n);
                            }
                        } else {
                            // A middle block seeks to blockIndex * blockSize, computed as a long
                            // because blockSize is long, and then reads 1024 chunks of 1024 bytes.
                            raf.seek(blockIndex * blockSize);
                            long readLength = 0;
                            while (readLength <= (blockSize - temSec)) {
                                n = raf.read(buffer, 0, temSec);
                                readLength += temSec;
                                baos.write(buffer, 0, n);
                            }
                            if (readLength <= blockSize) {
                                n = raf.read(buffer, 0, (int) (blockSize - readLength));
                                baos.write(buffer, 0, n);
                            }
                        }
                    }
                    // ByteArrayOutputStream keeps its bytes after close(), so toByteArray() below
                    // still returns the block.
                    try {
                        if (baos != null) {
                            baos.flush();
                            baos.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UploadVideoBean bean = new UploadVideoBean();
                    InputStream inputs = new ByteArrayInputStream(baos.toByteArray());
                    bean.inputs = inputs;
                    bean.blockIndex = blockIndex;
                    bean.blockNumber = blockNumber;
                    // blockSize records the real byte count of this block, so the last block
                    // reports its shorter length.
                    bean.blockSize = inputs.available();
                    alBeanList.add(blockIndex, bean);
                    blockIndex++;
                }
                // Blocks are stored only after the whole file has been read. A failure partway
                // through leaves no entry in the map, and the next attempt cuts the file again.
                hmVideoFiles.put(id, alBeanList);
            } catch (FileNotFoundException e) {
                sendFail(task, 2, task.bean.upload_num + 1, false);
                e.printStackTrace();
            } catch (IOException e) {
                sendFail(task, 2, task.bean.upload_num + 1, false);
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return TASK_EXECUTE;
        }

        /**
         * Sends the block at uploadVideoIndex and takes the server's next_index as the next block
         * to send, returning TASK_EXECUTE so the worker comes straight back. With three blocks the
         * index runs 0, 1, 2 and then -1. The reply with -1 must carry the video url, which is
         * saved on the image and in the database.
         */
        private int uploadVideo(VideoTask task) {
            try {
                List<FeedItemBean.Imgs> list = task.bean.imgList;
                Iterator<FeedItemBean.Imgs> iterator = list.iterator();
                while (iterator.hasNext()) {
                    FeedItemBean.Imgs bean = iterator.next();
                    if (bean.video_local == null) {
                        continue;
                    }
                    if (bean.send_status == 1) {
                        continue;
                    }
                    String localPath = bean.video_local;
                    File file = new File(localPath);
                    if (file.exists()) { //此处uploadVideo与uploadCover不一样 需要非常注意
                        // execute() calls this method only when hmVideoFiles holds a non-empty
                        // block list for this feed, so the map lookup finds a list.
                        UploadVideoBean videoBean = this.hmVideoFiles.get(task.bean.getId()).get(task.uploadVideoIndex);
                        JSONObject json = FeedsHttpManager.uploadVideoToServer(file, videoBean.inputs, videoBean.blockSize, videoBean.blockNumber, task.bean.getId(), videoBean.blockIndex);
                        if (json != null && json.has("code")) {
                            if (json.getInt("code") == 200) {
                                JSONObject dataJson = NBSJSONObjectInstrumentation.init(json.getString("data"));

                                // If the server names the block just sent as the next one, the
                                // method returns TASK_FAIL without moving the head or counting an
                                // attempt. The worker therefore calls it again at once for the
                                // same block.
                                if (dataJson.getInt("next_index") == task.uploadVideoIndex) {
                                    return TASK_FAIL;
                                } else {
                                    task.uploadVideoIndex = dataJson.getInt("next_index");
                                }

                                // -1 from the server means every block has arrived. Without a url,
                                // the index goes back to 0 so a later try sends the video from the
                                // first block again, and this counts as a failed attempt.
                                if (task.uploadVideoIndex == -1) {//以服务器端返回为准
                                    if (Utils.isEmpty(dataJson.getString("url"))) {
                                        task.uploadVideoIndex = 0;
                                        sendFail(task, 2, task.bean.upload_num + 1, false);
                                        return TASK_FAIL;
                                    } else {
                                        bean.video_url = dataJson.getString("url");
                                        TimeLineDao.getInstance().updateVideoUrlById(bean);
                                    }
                                }
                                return TASK_EXECUTE;
                            } else {
                                sendFail(task, 2, task.bean.upload_num + 1, false);
                                return TASK_FAIL;
                            }
                        } else {
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            return TASK_FAIL;
                        }
                    } else {
                        // The video file is missing, so Integer.MAX_VALUE makes the next execute()
                        // abandon the post.
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                }
            } catch (JSONException e) {
                sendFail(task, 2, task.bean.upload_num + 1, false);
            }
            return TASK_FAIL;
        }

        /**
         * Uploads the cover image held in entry 0 and stores the returned URLs the same way as for
         * pictures. Only entry 0 is examined, since every branch inside the loop returns. A
         * missing local path, an entry already marked sent, or a missing file sets upload_num to
         * Integer.MAX_VALUE, so the post is abandoned on the next call.
         */
        private int uploadVideoCover(VideoTask task) {
            try {
                List<FeedItemBean.Imgs> list = task.bean.imgList;
                Iterator<FeedItemBean.Imgs> iterator = list.iterator();
                while (iterator.hasNext()) {
                    FeedItemBean.Imgs bean = iterator.next();
                    if (bean.localPath == null) {
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                    if (bean.send_status == 1) {
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                    String localPath = bean.localPath;
                    File file = new File(localPath);
                    if (file.exists()) {
                        JSONObject json = UploadUtil.uploadPicToServer(bean, bean.localPath, com.evrovan.teemo.r1.http.HttpManager.URL + "/social/feed/photo/upload.do", "file");
                        if (json != null && json.has("code")) {
                            if (json.getInt("code") == 200) {
                                JSONObject dataJson = NBSJSONObjectInstrumentation.init(json.getString("data"));
                                try {
                                    bean.photos.small = URLEncoder.encode(dataJson.getString("small"), "UTF-8");
                                    bean.photos.large = URLEncoder.encode(dataJson.getString("large"), "UTF-8");
                                    bean.photos.tiny = URLEncoder.encode(dataJson.getString("tiny"), "UTF-8");
                                    bean.photos.original = URLEncoder.encode(dataJson.getString("original"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    sendFail(task, 2, task.bean.upload_num + 1, false);
                                }

                                // send_status 1 on entry 0 is what lets execute() move from the
                                // cover stage to posting the feed.
                                bean.send_status = 1;
                                TimeLineDao.getInstance().updatePicsById(bean);
                                return TASK_EXECUTE;
                            } else {
                                sendFail(task, 2, task.bean.upload_num + 1, false);
                                return TASK_FAIL;
                            }
                        } else {
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            return TASK_FAIL;
                        }
                    } else {
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                }
            } catch (JSONException e) {
                sendFail(task, 2, task.bean.upload_num + 1, false);
            }
            return TASK_FAIL;
        }

        /**
         * Same flow as the picture post, plus renaming each local video file after the new server
         * feed id. If renameFile returns an empty name, the old path is kept; the resulting paths
         * travel in feed_image.
         */
        private int postTimeLineNew(VideoTask task) {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... results) {
                    HttpResult<PostTimeLineResult> response = (HttpResult<PostTimeLineResult>) results[0];
                    try {
                        int code = response.getCode();
                        if (code == 200) {
                            ArrayList<FeedItemBean.Imgs> imgList = TimeLineDao.getInstance().getImageData(task.bean.id);
                            TimeLineDao.getInstance().deleteFeedById(task.bean.id);
                            //更新成功后发送
                            if (response.getData() != null) {
                                PostTimeLineResult feed = response.getData();
                                long feedId = feed.feed_id;
                                for (FeedItemBean.Imgs item : imgList) {
                                    String old_name = item.video_local;
                                    if (item.video_local != null) {
                                        String newPath = Files.renameFile(old_name, feedId + "");
                                        LogUtils.d(TAG, "VideoTask:renameFile:" + newPath);
                                        if (!Utils.isEmpty(newPath)) {
                                            item.video_local = newPath;
                                        } else {
                                            item.video_local = old_name;
                                        }
                                    }
                                }
                                long create_time = feed.create_time;
                                long feed_create_time = feed.feed_create_time;
                                String share_content = feed.share_content;
                                String share_url = feed.share_url;

                                boolean isNewUser = CacheVariableUtils.getInstance().isNewFamilyAlbumUser("" + LoginRepository.getInstance().getUserId());
                                boolean hasShowFamilyAlbumOpenedDialog = CacheVariableUtils.getInstance().hasShowFamilyAlbumOpenDialog("" + LoginRepository.getInstance().getUserId());

                                if(isNewUser && !hasShowFamilyAlbumOpenedDialog){
                                    FamilyAlbumOpened familyAlbumOpened = new FamilyAlbumOpened();
                                    RxBus.getDefault().post(familyAlbumOpened);
                                }


                                Intent intent = new Intent();
                                intent.putExtra("local_feed_id", task.bean.id);
                                intent.putExtra("feed_id", feedId);
                                intent.putExtra("create_time", create_time);
                                intent.putExtra("feed_create_time", feed_create_time);
                                intent.putExtra("feed_image", imgList);
                                intent.putExtra("share_content", share_content);
                                intent.putExtra("share_url",share_url);
                                intent.setAction("com.evrovan.r1.feed.action.success");
                                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                            }
                            LogUtil.d(TAG, "发布Feed成功");
                            SingleTaskPublic.getInstance().delTask();
                        } else {
                            sendFail(task, 2, task.bean.upload_num + 1, true);
                        }
                    } catch (Exception e) {
                        sendFail(task, 2, task.bean.upload_num + 1, true);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Object... results) {
                    sendFail(task, 2, task.bean.upload_num + 1, true);
                }
            };
            FeedsHttpManager.postTimeLineNew(task.bean, listener);
            return TASK_WAIT;
        }

        /**
         * Same bookkeeping as PictureTask.sendFail: it persists the status and count, then rotates
         * the task.
         */
        private void sendFail(VideoTask task, int status, int i, boolean notify) {
            task.bean.send_status = status;
            task.bean.upload_num = i;
            TimeLineDao.getInstance().updateFeedById(task.bean.id, status, i);

            if (status == 0) {
                sendFailBroadcast(task);
            }
            SingleTaskPublic.getInstance().moveNext(notify);
        }

        private void sendFailBroadcast(VideoTask task) {
            Intent intent = new Intent();
            intent.putExtra("local_feed_id", task.bean.id);
            intent.setAction("com.evrovan.r1.feed.action.fail");
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        }

        @Override
        public void fail() {

        }

        @Override
        public void success() {

        }
    }

    /**
     * Feed 封面上传
     */
    @NBSInstrumented
    public static class BannerPublicTask implements Task {
        /**
         * The single cover image. Its upload_num and send_status live only on this object: nothing
         * about a banner is written to TimeLineDao, and readTaskFromDatabase never builds this
         * task.
         */
        public FeedItemBean.Imgs imgs;
        public HttpListener listener;

        @Override
        public int execute() {
            if (imgs == null || imgs.localPath == null) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            if (imgs.upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            boolean hasAllPicUpload = true;
            if (imgs.send_status != 1) {
                hasAllPicUpload = false;
            }
            return !hasAllPicUpload ? uploadPicList() : postBanner();
        }


        /**
         * A failed upload counts as an attempt and moves the task to the back of the queue, so
         * execute() drops it after the third failure.
         */
        private int uploadPicList() {
            try {
                if (imgs.localPath != null) {
                    if (imgs.send_status == 1) {
                        return TASK_FAIL;
                    }
                    String localPath = imgs.localPath;
                    File file = new File(localPath);
                    if (file.exists()) {
                        JSONObject json = HttpManager.uploadPicToServer(imgs, imgs.localPath, URLs.getTIMELINE_BANNER_UPLOAD_PIC(), "file");
                        if (json != null && json.has("code")) {
                            if (json.getInt("code") == 200) {
                                JSONObject dataJson = NBSJSONObjectInstrumentation.init(json.getString("data"));
                                try {
                                    imgs.photos.small = URLEncoder.encode(dataJson.getString("small"), "UTF-8");
                                    imgs.photos.large = URLEncoder.encode(dataJson.getString("large"), "UTF-8");
                                    imgs.photos.tiny = URLEncoder.encode(dataJson.getString("tiny"), "UTF-8");
                                    imgs.photos.original = URLEncoder.encode(dataJson.getString("original"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                imgs.send_status = 1;
                                return TASK_EXECUTE;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing file, a reply without code 200 and a JSON error all fall through to this
            // point, so each counts as one attempt, and a missing file is retried up to the same
            // limit.
            imgs.upload_num++;
            SingleTaskPublic.getInstance().moveNext(false);
            return TASK_FAIL;
        }

        /**
         * editBanner answers on this thread before it returns, so the listener has already moved
         * the queue on when this returns: a code other than 200 counts as a failed attempt.
         */
        private int postBanner() {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... results) {
                    JSONObject object = (JSONObject) results[0];
                    try {
                        if (object.getInt("code") == 200) {
                            Intent intent = new Intent();
                            intent.putExtra("banner_image", imgs);
                            intent.setAction("com.evrovan.r1.feed.action.banner.success");
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);

                            LogUtil.d(TAG, "上传封面成功");
                            SingleTaskPublic.getInstance().delTask();
                        } else {
                            imgs.upload_num++;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        imgs.upload_num++;
                        SingleTaskPublic.getInstance().moveNext(true);
                    }

                }

                @Override
                public void onFailure(Object... results) {
                    // Network failures count toward the 3-attempt limit too.
                    imgs.upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            };
            // The banner is set on whichever family is current when the call is made.
            String familyId = R1UserManager.getInstance().getCurrentFamily().id;
            FeedsHttpManager.editBanner(familyId, imgs, listener);
            // no wait: the answer has come already (see above)
            return TASK_SUCCESS;
        }

        @Override
        public void fail() {

        }

        @Override
        public void success() {

        }

    }

    /**
     * Sends one stored like and deletes its local row once the server accepts it or reports the
     * feed gone with code 300001. Attempts are counted only in this object, so a task rebuilt by
     * readTaskFromDatabase starts again from 0.
     */
    public static class LikeTask implements Task {
        public long feedId;
        public long user_id;
        private int upload_num;
        public long like_id;

        @Override
        public int execute() {
            return like();
        }

        private int like() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // A zero in any id drops the task without a request; its stored row is left in place.
            if (feedId == 0 || user_id == 0 || like_id == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            FeedsHttpManager.likeFeeds(feedId, user_id, new HttpListener() {
                @Override
                public void onSuccess(Object... results) {
                    HttpResult<LikeItemResult> reponse = (HttpResult<LikeItemResult>) results[0];
                    try {
                        int code = reponse.getCode();
                        // On 200, listeners receive the new like_count, the liked flag and the
                        // likes list for feed_id.
                        if (code == 200) {
                            //更新成功后发送
                            if (reponse.getData() != null) {
                                int like_count = reponse.getData().like_count;
                                boolean liked = reponse.getData().liked;
                                Intent intent = new Intent();
                                intent.putExtra("feed_id", feedId);
                                intent.putExtra("like_count", like_count);
                                intent.putExtra("liked", liked);
                                intent.putExtra("likes", reponse.getData().likes);
                                intent.setAction("com.evrovan.r1.feed.like.action.success");
                                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                            }

                            TimeLineDao.getInstance().delLikeById(like_id);
                            SingleTaskPublic.getInstance().delTask();
                            LogUtil.d(TAG, "喜欢成功");
                        } else if (code == 300001) {
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delLikeById(like_id);
                            LogUtil.d(TAG, "喜欢，新鲜事不存在");
                        } else {
                            upload_num++;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (Exception e) {
                        // An exception in the callback counts an attempt and rotates the task.
                        upload_num++;
                        e.printStackTrace();
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... results) {
                    upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            // The callback releases the head through delTask or moveNext(true), and either one
            // ends the worker's TASK_WAIT.
            return TASK_WAIT;
        }

        @Override
        public void fail() {

        }

        @Override
        public void success() {

        }
    }

    /**
     * Posts one stored comment or reply. replyId is the user being replied to, or -1 for a plain
     * comment as set by readTaskFromDatabase. Attempts are counted only in this object.
     */
    public static class CommentTask implements Task {
        public long feedId;
        public long sendId;
        public long replyId;
        public String text;
        private int upload_num;
        public long commentId;

        @Override
        public int execute() {
            return comment();
        }

        private int comment() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // A zero feedId, sendId or replyId drops the task; a replyId of -1 passes this check.
            if (feedId == 0 || sendId == 0 || replyId == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // Null or empty text also drops the task without a request.
            if (TextUtils.isEmpty(text)) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }

            FeedsHttpManager.replyFeedItem(feedId, sendId, replyId, text, new HttpListener() {
                @Override
                public void onSuccess(Object... results) {
                    HttpResult<CommentsResult> response = (HttpResult<CommentsResult>) results[0];
                    try {
                        int code = response.getCode();

                        // A 200 response without comment data counts an attempt and rotates the
                        // task.
                        if (code == 200) {
                            //更新成功后发送
                            if (response.getData() != null) {
                                CommentsResult obj = response.getData();
                                if (obj.comments != null) {
                                    List<FeedItemBean.Comments> list = obj.comments;

                                    // Listeners receive the feed's comment list as the server
                                    // returned it, under feed_id.
                                    Intent intent = new Intent();
                                    intent.putExtra("feed_id", feedId);
                                    intent.putExtra("comments", (Serializable) list);
                                    intent.setAction("com.evrovan.r1.feed.comment.action.success");
                                    LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);

                                    TimeLineDao.getInstance().delCommentById(commentId);
                                    SingleTaskPublic.getInstance().delTask();
                                    LogUtil.d(TAG, "评论成功");
                                }
                            }
                            if (response.getData() == null || response.getData().comments == null) {
                                upload_num++;
                                SingleTaskPublic.getInstance().moveNext(true);
                            }
                        } else if (code == 300001) {
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delCommentById(commentId);
                            LogUtil.d(TAG, "评论，新鲜事不存在");
                        } else {
                            upload_num++;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (Exception e) {
                        upload_num++;
                        e.printStackTrace();
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... results) {
                    upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return TASK_WAIT;
        }


        @Override
        public void fail() {

        }

        @Override
        public void success() {

        }
    }


    /**
     * Replays one stored feed deletion. On 200 or 300001 the pending-delete row is removed with
     * delDelFeedById; only 200 sends the delete broadcast. Any other result is retried, up to
     * three attempts.
     */
    public static class DelFeedTask implements Task {
        public long feedId;
        private int upload_num;

        @Override
        public int execute() {
            return del();
        }

        private int del() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            if (feedId == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }

            FeedsHttpManager.delTimeLineItem(feedId, new HttpListener() {
                @Override
                public void onSuccess(Object... results) {
                    HttpResult response = (HttpResult) results[0];
                    try {
                        if (response.getCode() == 200) {

                            TimeLineDao.getInstance().delDelFeedById(feedId);
                            Intent intent = new Intent();
                            intent.putExtra("feed_id", feedId);
                            intent.setAction("com.evrovan.r1.feed.delete.action.success");
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);

                            SingleTaskPublic.getInstance().delTask();
                            LogUtil.d(TAG, "删除Feed成功");
                        } else if (response.getCode() == 300001) {
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delDelFeedById(feedId);
                            LogUtil.d(TAG, "删除Feed，新鲜事不存在");
                        } else {
                            upload_num++;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (Exception e) {
                        upload_num++;
                        e.printStackTrace();
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... results) {
                    upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return TASK_WAIT;
        }


        @Override
        public void fail() {

        }

        @Override
        public void success() {

        }
    }


    /**
     * Replays one stored comment deletion. On 200 the pending row is removed and feed_id and
     * comment_id are broadcast; 200001 removes the row without a broadcast. Any other result is
     * retried, up to three attempts.
     */
    public static class DelCommentTask implements Task {
        public long feedId;
        public long commentId;
        private int upload_num;


        @Override
        public int execute() {
            return del();
        }

        private int del() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            if (feedId == 0 || commentId == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }

            FeedsHttpManager.delFeedComment(feedId, commentId, new HttpListener() {
                @Override
                public void onSuccess(Object... results) {
                    HttpResult response = (HttpResult) results[0];
                    try {
                        if (response.getCode() == 200) {
                            TimeLineDao.getInstance().delDelCommentById(commentId);
                            Intent intent = new Intent();
                            intent.putExtra("feed_id", feedId);
                            intent.putExtra("comment_id", commentId);
                            intent.setAction("com.evrovan.r1.feed.comment.delete.action.success");
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);

                            SingleTaskPublic.getInstance().delTask();
                            LogUtil.d(TAG, "删除评论成功");
                        } else if (response.getCode() == 200001) {
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delDelCommentById(commentId);
                            LogUtil.d(TAG, "删除评论，评论不存在");
                        } else {
                            upload_num++;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (Exception e) {
                        upload_num++;
                        e.printStackTrace();
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... results) {
                    upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return TASK_WAIT;
        }


        @Override
        public void fail() {

        }

        @Override
        public void success() {

        }
    }

    /**
     * One cut block of the video: its bytes as a stream, its position, the total block count and
     * its own length. sectionUpload overwrites all four defaults.
     */
    static class UploadVideoBean {
        InputStream inputs;
        int blockIndex = 0; //for video upload //当前正执行的上传块的index
        int blockNumber = 1;
        long blockSize = 1048576;
    }

    /**
     * The worker loop. Each pass sleeps on obj if needed, then runs one step of the head task and
     * acts on its return code. The head is removed here only for an unknown code, so a task that
     * returns TASK_EXECUTE simply runs again on the next pass.
     */
    class SinglePublicRunnable implements Runnable {

        /**
         * True after the head returned TASK_WAIT. Only the worker thread reads or writes it, so it
         * needs no volatile.
         */
        private boolean taskWait;

        @Override
        public void run() {
            // Loops only while this thread is the one stored in thread, so stop() and start() end
            // it by replacing that field. An interrupt that arrives while a task runs only sets
            // the flag, and this check ends the loop before the next wait().
            while (thread == Thread.currentThread()) {
                LogUtils.d(TAG + TAG_THREAD, "SinglePublicRunnable was going on ,currentListSize:" + linkedList.size());
                try {
                    synchronized (obj) {
                        // 队列为空、正在等待回调或网络断开时，挂起等待唤醒
                        if (linkedList.size() == 0 || (taskWait && !headReleased) || !networkConnect) {
                            // Cleared before sleeping so that addTask knows a notify is needed.
                            isExecute = false;
                            obj.wait();
                        }
                    }
                    // Only delTask/moveNext end the callback wait; other wake-ups (addTask,
                    // taskNotify) must not run the waiting head again.
                    if (headReleased) {
                        taskWait = false;
                    }
                    if (!taskWait && linkedList != null && linkedList.size() > 0) {
                        Task task = null;
                        synchronized (lock) {
                            task = linkedList.peekFirst();
                        }
                        if (task != null) {
                            isExecute = true;
                            // Cleared before execute() so that only a release made during or after
                            // this step counts. If the task calls delTask or moveNext inside
                            // execute(), or its callback fires before execute() returns, the flag
                            // stays set and the worker does not sleep on the resulting TASK_WAIT.
                            headReleased = false;
                            int result = task.execute();
                            // Nothing to do here: the next pass peeks at the head again, which is
                            // this task unless it called delTask or moveNext.
                            if (result == Task.TASK_EXECUTE) {
                                // 继续执行当前任务的下一步
                            } else if (result == Task.TASK_SUCCESS) {
                                task.success();
                            } else if (result == Task.TASK_FAIL) {
                                task.fail();
                            } else if (result == Task.TASK_WAIT) {
                                taskWait = true;
                            } else {
                                // An unknown code removes the head so it is not run again.
                                delTask();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    LogUtils.d(TAG, "SinglePublicRunnable - Exception:" + e.getLocalizedMessage());
                    // obj.wait() is the only call in the try that throws InterruptedException. If
                    // stop is not set and this worker is still current, the pass ends and the loop
                    // goes back to waiting.
                    if (stop && thread == Thread.currentThread()) {
                        synchronized (lock) {
                            linkedList.clear();
                        }
                        break;
                    }
                }
            }
        }
    }

}
