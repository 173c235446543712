/*
 * Runs a single background worker that sends pending social actions (feed posts with pictures or
 * video, banner pictures, comments, likes and deletions) from a FIFO queue, one task at a time.
 * Tasks are rebuilt from rows the local timeline store holds for the current user. Each task talks
 * back to the worker in two ways: through its return code, and through delTask or moveNext, which
 * remove or rotate the head and wake the worker. Synchronous steps return TASK_EXECUTE so they run
 * again, while network calls return TASK_WAIT and park the worker until their listener releases
 * the head. Results reach the UI as local broadcasts.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.httptmp;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.CommentsResult;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.LikeItemResult;
import com.evrovan.teemo.r1.data.source.remote.data.social.bean.PostTimeLineResult;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.Files;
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
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide instance that every task reaches through getInstance, so the queue calls made
 * inside tasks and their listeners all act on this one queue.
 */
public class SingleTaskPublic {
    /**
     * The live worker. The runnable keeps looping only while it is the thread stored here, so
     * clearing or replacing this field retires the old worker.
     */
    private volatile Thread thread;
    /**
     * Set by stop and cleared again by start. The worker reads it in its interrupt handler.
     */
    private volatile boolean stop = false;
    /**
     * Set by delTask and moveNext when the head task is removed or rotated; the worker clears it
     * before running a task.
     */
    private volatile boolean headReleased = false;
    /**
     * Monitor the worker waits on. The wait condition is tested under it, and addTask, taskNotify,
     * delTask and moveNext notify through it.
     */
    private final Object obj = new Object();
    /**
     * Queue edits take only this lock, and obj is held only around the wait check and the
     * notifications.
     */
    private final Object lock = new Object();
    /**
     * Guarded by lock for changes. readTaskFromDatabase iterates a copy taken under the lock.
     */
    private LinkedList<Task> linkedList = new LinkedList<Task>();
    /**
     * While this is false the worker waits before taking a task, even if the queue is not empty.
     * It is seeded once in the constructor; after that only taskWait and taskNotify change it.
     */
    private volatile boolean networkConnect = false;
    /**
     * True from the moment a task starts until the worker next goes to wait. addTask skips its
     * notify while this is true, because the running worker rechecks the queue on its next pass
     * anyway.
     */
    private volatile boolean isExecute = false;
    private static String TAG = SingleTaskPublic.class.getSimpleName();
    private static SingleTaskPublic mInstance;
    private SingleTaskPublic() {
        networkConnect = NetUtils.hasNet();
    };
    /**
     * Lazily creates the instance on the first call; the constructor samples network state at that
     * moment.
     */
    public static SingleTaskPublic getInstance() {
        if (mInstance == null) {
            mInstance = new SingleTaskPublic();
        }
        return mInstance;
    }

    /**
     * Worker loop: wait until there is a head it may run, run it, then act on the returned code.
     * taskWait lives here and not on the outer class, so each new worker starts unparked.
     */
    class SinglePublicRunnable implements Runnable {
        /**
         * True after the head returned TASK_WAIT. It keeps the worker waiting until delTask or
         * moveNext sets headReleased.
         */
        private boolean taskWait;
        @Override
        public void run() {
            // stop sets thread to null and start replaces it; either change ends this loop at the
            // next pass.
            while (thread == Thread.currentThread()) {
                try {
                    synchronized (obj) {
                        // The wait sits under if, not while, so any wake-up goes on to the checks
                        // below. Those checks test taskWait and the queue again before running
                        // anything.
                        if (linkedList.size() == 0 || (taskWait && !headReleased) || !networkConnect) {
                            // Cleared under obj just before waiting, so addTask can tell that a
                            // notify is needed.
                            isExecute = false;
                            obj.wait();
                        }
                    }

                    // Reset once delTask or moveNext has released the head, so a task that
                    // returned TASK_WAIT is not run again while its callback is pending, and the
                    // next pass runs whatever is at the head by then.
                    if (headReleased) {
                        taskWait = false;
                    }
                    // The size read here is only a hint; the head itself is taken under lock
                    // below.
                    if (!taskWait && linkedList != null && linkedList.size() > 0) {
                        Task task = null;
                        synchronized (lock) {
                            // peek, not poll: the head stays queued while it runs, and only
                            // delTask or moveNext removes or rotates it.
                            task = linkedList.peekFirst();
                        }
                        if (task != null) {
                            isExecute = true;
                            // Cleared before execute, not after. If a listener calls delTask or
                            // moveNext during execute, or before taskWait is set below,
                            // headReleased stays true and the worker does not wait on a head that
                            // has already been released.
                            headReleased = false;
                            int result = task.execute();
                            // TASK_EXECUTE falls through with nothing done, so the same head runs
                            // again on the next pass. This is how multi-step tasks advance one
                            // picture or one video chunk per call.
                            if (result != Task.TASK_EXECUTE) {
                                if (result == Task.TASK_SUCCESS) {
                                    // success and fail are empty in every task in this file; queue
                                    // changes happen inside execute through delTask and moveNext.
                                    task.success();
                                } else if (result == Task.TASK_FAIL) {
                                    task.fail();
                                } else if (result == Task.TASK_WAIT){
                                    // Parks the worker: on the next pass the wait condition holds
                                    // until a listener sets headReleased.
                                    taskWait = true;
                                } else {
                                    // A code outside the four constants drops the head.
                                    delTask();
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Interrupts end the thread once stop() or start() has replaced this worker,
                    // which the loop condition checks; any other interrupt just restarts the loop.
                    if (stop && thread == Thread.currentThread()) {
                        synchronized (lock) {
                            linkedList.clear();
                        }
                        return;
                    }
                }
            }
        }
    };

    /**
     * Restarts from stored state. stop clears the queue and retires any old worker, then the queue
     * is refilled from the database before the new thread starts, so the first pass finds the
     * tasks without a notify. Tasks that live only in memory, such as BannerPublicTask, are not
     * rebuilt here.
     */
    public void start() {
        stop();
        stop = false;
        thread = new Thread(new SinglePublicRunnable());
        readTaskFromDatabase();
        thread.start();
    }

    /**
     * Empties the queue and interrupts the worker, which returns once it is no longer the
     * current worker.
     */
    public void stop() {
        // Set before the queue is cleared and the thread interrupted, so the old worker's
        // interrupt handler sees it.
        stop = true;
        synchronized (lock) {
            linkedList.clear();
        }
        if (thread != null) {
            Thread old = thread;
            // Clearing the field first makes the old worker's loop check fail, so it exits whether
            // it was waiting or running a task.
            thread = null;
            old.interrupt();
        }
    }

    public void addTask(Task task) {
        addTask(task, true);
    }

    /**
     * Appends to the tail. With notify true, it wakes the worker only while the network flag is up
     * and no task is running. readTaskFromDatabase passes false and leaves the wake-up to its
     * caller.
     */
    public void addTask(Task task, boolean notify) {
        synchronized (lock) {
            linkedList.addLast(task);
        }
        synchronized (obj) {
            if (notify && networkConnect && !isExecute) {
                obj.notifyAll();
            }
        }
    }

    /**
     * Pauses dispatch without interrupting anything. A task already running finishes, and
     * listeners still call delTask or moveNext, which skip their notify while the flag is false.
     * The worker then waits at its next pass.
     */
    public void taskWait() {
        networkConnect = false;
    }

    /**
     * Resumes dispatch: re-reads stored tasks, skipping ones already queued, then wakes the worker
     * once. obj is reentrant, so the addTask calls inside readTaskFromDatabase can take it again.
     */
    public void taskNotify() {
        networkConnect = true;
        synchronized (obj) {
            readTaskFromDatabase();
            obj.notifyAll();
        }
    }

    /**
     * Rebuilds tasks for the current user from five DAO queries: unsent feeds, likes, comments,
     * comment deletions and feed deletions. A candidate is skipped when a task of the same type
     * with the same key is in the snapshot. The keys are the feed id for posts and feed deletions,
     * like_id for likes, and the comment id for comments and comment deletions.
     */
    private void readTaskFromDatabase() {
        String userId = LoginRepository.getInstance().getUserId() + "";
        LinkedList<FeedItemBean> dataList = TimeLineDao.getInstance().getSendFailData(userId);
        List<FeedItemBean.Likes> likeList = TimeLineDao.getInstance().getSendLike(userId);
        LinkedList<FeedItemBean.Comments> commentList = TimeLineDao.getInstance().getSendComment(userId);
        LinkedList<FeedItemBean.Comments> delCommentList = TimeLineDao.getInstance().getDelComment(userId);
        LinkedList<FeedItemBean> delFeedList = TimeLineDao.getInstance().getDelFeed(userId);
        LinkedList<Task> queued;
        synchronized (lock) {
            // Snapshot copied under lock so the scans below never walk the live list while addTask
            // appends to it. Tasks added during this pass are not in the snapshot, so two rows
            // with the same key in one result both get queued.
            queued = new LinkedList<Task>(linkedList);
        }
        if (dataList != null) {
            for (FeedItemBean item : dataList) {
                // Only rows with send_status 2, the value sendFail stores, are requeued. A feed
                // set to status 0 after too many attempts stays out.
                if (item.send_status == 2) {
                    // feed_type 3 builds a VideoTask and feed_type 1 a PublicTask; rows of any
                    // other type are not queued.
                    if (item.feed_type == 3) {
                        SingleTaskPublic.VideoTask pt = new SingleTaskPublic.VideoTask();
                        pt.bean = item;
                        boolean exist = false;
                        for (SingleTaskPublic.Task task : queued) {
                            if (task instanceof SingleTaskPublic.VideoTask) {
                                SingleTaskPublic.VideoTask taskPublic = (SingleTaskPublic.VideoTask)task;
                                if (taskPublic.bean.id == pt.bean.id) {
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        if (!exist) {
                            // notify false: start and taskNotify start or wake the worker after
                            // the whole pass.
                            SingleTaskPublic.getInstance().addTask(pt, false);
                        }
                    } else if (item.feed_type == 1) {
                        SingleTaskPublic.PublicTask pt = new SingleTaskPublic.PublicTask();
                        pt.bean = item;
                        boolean exist = false;
                        for (SingleTaskPublic.Task task : queued) {
                            if (task instanceof SingleTaskPublic.PublicTask) {
                                SingleTaskPublic.PublicTask taskPublic = (SingleTaskPublic.PublicTask)task;
                                if (taskPublic.bean.id == pt.bean.id) {
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        if (!exist) {
                            SingleTaskPublic.getInstance().addTask(pt, false);
                        }
                    }
                }
            }
        }
        // Likes are not filtered by status; each row getSendLike returns becomes a task unless its
        // like_id is already queued.
        if (likeList != null) {
            for (FeedItemBean.Likes item : likeList) {
                SingleTaskPublic.LikeTask pt = new SingleTaskPublic.LikeTask();
                pt.feedId = item.feed_id;
                pt.user_id = item.user_id;
                pt.like_id = item.like_id;
                boolean exist = false;
                for (SingleTaskPublic.Task task : queued) {
                    if (task instanceof SingleTaskPublic.LikeTask) {
                        SingleTaskPublic.LikeTask taskPublic = (SingleTaskPublic.LikeTask)task;
                        if (taskPublic.like_id == pt.like_id) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    SingleTaskPublic.getInstance().addTask(pt, false);
                }
            }
        }
        if (commentList != null) {
            for (FeedItemBean.Comments item : commentList) {
                SingleTaskPublic.CommentTask pt = new SingleTaskPublic.CommentTask();
                pt.sendId = item.user.user_id;
                // A missing reply target, or one whose user_id is 0, becomes -1. That passes
                // CommentTask's check, which drops a replyId of 0, so replyId built here is never
                // 0.
                if (item.reply_to != null && item.reply_to.user_id != 0) {
                    pt.replyId = item.reply_to.user_id;
                } else {
                    pt.replyId = -1;
                }

                pt.feedId = item.feedId;
                pt.text = item.comment;
                pt.commentId = item.id;
                boolean exist = false;
                for (SingleTaskPublic.Task task : queued) {
                    if (task instanceof SingleTaskPublic.CommentTask) {
                        SingleTaskPublic.CommentTask taskPublic = (SingleTaskPublic.CommentTask)task;
                        if (taskPublic.commentId == pt.commentId) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    SingleTaskPublic.getInstance().addTask(pt, false);
                }
            }
        }
        if (delCommentList != null) {
            for (FeedItemBean.Comments item : delCommentList) {
                DelCommentTask pt = new DelCommentTask();
                pt.commentId = item.id;
                pt.feedId = item.feedId;
                boolean exist = false;
                for (SingleTaskPublic.Task task : queued) {
                    if (task instanceof SingleTaskPublic.DelCommentTask) {
                        SingleTaskPublic.DelCommentTask taskPublic = (SingleTaskPublic.DelCommentTask)task;
                        if (taskPublic.commentId == pt.commentId) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    SingleTaskPublic.getInstance().addTask(pt, false);
                }
            }
        }

        if (delFeedList != null) {
            for (FeedItemBean item : delFeedList) {
                SingleTaskPublic.DelFeedTask pt = new SingleTaskPublic.DelFeedTask();
                pt.feedId = item.id;
                boolean exist = false;
                for (SingleTaskPublic.Task task : queued) {
                    if (task instanceof SingleTaskPublic.DelFeedTask) {
                        SingleTaskPublic.DelFeedTask taskPublic = (SingleTaskPublic.DelFeedTask)task;
                        if (taskPublic.feedId == pt.feedId) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    SingleTaskPublic.getInstance().addTask(pt, false);
                }
            }
        }
    }

    /**
     * Removes the head (poll on an empty list does nothing) and marks it released, so a worker
     * parked on TASK_WAIT moves on. It notifies only while the network flag is up. It is called on
     * the worker thread when a task gives up, and from listeners after a network call.
     */
    public void delTask() {
        synchronized (lock) {
            linkedList.poll();
        }
        synchronized (obj) {
            headReleased = true;
            if (networkConnect) {
                obj.notifyAll();
            }
        }
    }

    /**
     * Rotates the head to the tail so the rest of the queue runs before the retry; with a single
     * task queued, the same task comes straight back. Tasks pass notify false on the worker
     * thread, where nobody is waiting, and true from listeners.
     */
    public void moveNext(boolean notify) {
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
     * Contract between the worker and a task. execute runs one step and returns one of the codes
     * below, and the task itself calls delTask or moveNext when it finishes, gives up or needs a
     * retry.
     */
    public interface Task {
        //继续执行当前任务
        int TASK_EXECUTE = 2;
        /**
         * TASK_FAIL and TASK_SUCCESS only make the worker call fail or success, so removal or
         * rotation must already have happened inside execute.
         */
        int TASK_FAIL = 3;
        int TASK_SUCCESS = 4;
        //等待异步回调
        int TASK_WAIT = 5;

        int execute();

        void fail();

        void success();
    }

    /**
     * Posts a picture feed. Each execute uploads the next pending picture and returns
     * TASK_EXECUTE; once no picture is pending, it posts the feed and waits for the listener. The
     * attempt count is kept in bean.upload_num and persisted through the DAO.
     */
    @NBSInstrumented
    public static class PublicTask implements Task {
        public FeedItemBean bean;
        public HttpListener listener;
        @Override
        public int execute() {
            // Attempt cap: sendFail adds one per failure, so from 0, three failures reach 3. The
            // next run then sets status 0, persists it, broadcasts the failure and drops the task.
            // A missing file jumps the count to Integer.MAX_VALUE, so the next run gives up at
            // once.
            if (bean.upload_num > 2) {
                bean.send_status = 0;
                TimeLineDao.getInstance().updateFeedById(bean.id, 0, bean.upload_num);
                sendFailBroadcast(this);
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // A picture is pending when it has a local path and its send_status is not 1, the
            // value set after a successful upload. A feed with no pictures goes straight to
            // posting.
            boolean isAttrUploadPics = true;
            if (bean.imgList != null && bean.imgList.size() > 0) {
                for (FeedItemBean.Imgs listBean : bean.imgList) {
                    if (listBean.localPath != null && listBean.send_status != 1) {
                        isAttrUploadPics = false;
                        break;
                    }
                }
            }
            if (!isAttrUploadPics) {
                return uploadPicList(this);
            } else {
                return postTimeLineNew(this);
            }
        }

        /**
         * Uploads only the first pending picture per call; the return inside the loop ends it
         * after one item. On success the returned URLs are stored URL-encoded as UTF-8, and the
         * picture is marked 1 and persisted, so the next call moves on to the next picture. A
         * failure counts an attempt and rotates the queue without notifying, since this runs on
         * the worker thread.
         */
        private int uploadPicList(PublicTask task) {
            try {
                List<FeedItemBean.Imgs> listBean = task.bean.imgList;
                for (FeedItemBean.Imgs bean : listBean) {
                    if (bean.localPath == null || bean.send_status == 1) {
                        continue;
                    }
                    String attrImg = bean.localPath;
                    File file = new File(attrImg);
                    if (file.exists()) {
                        JSONObject json = HttpManager.uploadPicToServer(bean, bean.localPath, URLs.TIMELINE_UPLOAD_PIC, "file");
                        // Success requires a JSON body whose code is 200; its data field holds a
                        // JSON string, which is parsed again.
                        if (json != null && json.has("code") && json.getInt("code") == 200) {
                            JSONObject object = NBSJSONObjectInstrumentation.init(json.getString("data"));
                            try {
                                bean.photos.small = URLEncoder.encode(object.getString("small"), "UTF-8");
                                bean.photos.large = URLEncoder.encode(object.getString("large"), "UTF-8");
                                bean.photos.tiny = URLEncoder.encode(object.getString("tiny"), "UTF-8");
                                bean.photos.original = URLEncoder.encode(object.getString("original"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            bean.send_status = 1;
                            TimeLineDao.getInstance().updatePicsById(bean);
                        } else {
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            return TASK_FAIL;
                        }
                    } else {
                        // A local file that no longer exists cannot succeed on a later attempt, so
                        // the count jumps past the cap.
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                    return TASK_EXECUTE;
                }
            } catch (JSONException e) {
                sendFail(task, 2, task.bean.upload_num + 1, false);
                return TASK_FAIL;
            }

            // Reached only when no picture was pending.
            return TASK_FAIL;
        }

        /**
         * Posts the feed and parks the worker; the listener releases the head on every path. On
         * code 200 it drops the stored feed and sends a success broadcast carrying the local id,
         * the server feed id, the creation time, the share fields and the stored images.
         */
        private int postTimeLineNew(final PublicTask task) {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    HttpResult<PostTimeLineResult> reponse = (HttpResult<PostTimeLineResult>)response[0];
                    try {
                        int code = reponse.getCode();
                        if (code == 200) {
                            // Read before the delete on the next line, so the broadcast carries
                            // the images as they are stored.
                            ArrayList<FeedItemBean.Imgs> data = TimeLineDao.getInstance().getImageData(task.bean.id);
                            TimeLineDao.getInstance().deleteFeedById(task.bean.id);
                            if (reponse.getData() != null) {
                                PostTimeLineResult bean = reponse.getData();
                                long feedId = bean.feed_id;
                                long createTime = bean.create_time;
                                String share_cotent = bean.share_content;
                                String share_url = bean.share_url;
                                Intent intent = new Intent();
                                intent.putExtra("local_feed_id", task.bean.id);
                                intent.putExtra("feed_id", feedId);
                                intent.putExtra("create_time", createTime);
                                intent.putExtra("feed_image", data);
                                intent.putExtra("share_content", share_cotent);
                                intent.putExtra("share_url", share_url);
                                intent.setAction("com.evrovan.r1.feed.action.success");
                                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                            }
                            LogUtil.d(TAG, "发布Feed成功");
                            // Removing the head also wakes the worker, which is parked on
                            // TASK_WAIT.
                            SingleTaskPublic.getInstance().delTask();
                        } else {
                            // notify true: the worker is waiting for this listener.
                            sendFail(task, 2, task.bean.upload_num + 1, true);
                        }
                    } catch (Exception e) {
                        sendFail(task, 2, task.bean.upload_num + 1, true);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Object... object) {
                    sendFail(task, 2, task.bean.upload_num + 1, true);
                }
            };
            // Returning TASK_WAIT parks the worker. If the listener has already released the head
            // by then, headReleased keeps the worker from waiting.
            FeedsHttpManager.postTimeLineNew(task.bean, listener);
            return TASK_WAIT;
        }

        /**
         * Stores the new status and count on the bean and in the DAO, broadcasts failure only for
         * status 0, then rotates the queue so other tasks run before the retry.
         */
        private void sendFail(PublicTask task,
                              int sendStatus, int numbers, boolean notify) {
            task.bean.send_status = sendStatus;
            task.bean.upload_num = numbers;
            TimeLineDao.getInstance().updateFeedById(task.bean.id, sendStatus, numbers);
            if (sendStatus == 0) {
                sendFailBroadcast(task);
            }
            SingleTaskPublic.getInstance().moveNext(notify);
        }

        private void sendFailBroadcast(PublicTask task) {
            Intent intent = new Intent();
            intent.putExtra("local_feed_id", task.bean.id);
            intent.setAction("com.evrovan.r1.feed.action.fail");
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        }

        @Override
        public void success() {

        }

        @Override
        public void fail() {

        }
    }

    /**
     * Posts a video feed in stages across execute calls: slice the local video into 1 MB chunks
     * held in memory, upload one chunk per call, upload the cover picture, then post the feed and
     * wait. Each call works out the stage again from the first image's video_url and send_status,
     * the chunk cache and uploadVideoIndex.
     */
    @NBSInstrumented
    public static class VideoTask implements Task {
        public FeedItemBean bean;
        public HttpListener listener;
        /**
         * Index of the next chunk to send, taken from the server's next_index; -1 means the video
         * is uploaded.
         */
        public int uploadVideoIndex = 0;

        /**
         * One chunk: its bytes as a stream, its position, the total chunk count, and its length in
         * bytes, which sectionUpload overwrites with the real size.
         */
        private static class UploadVideoBean {
            InputStream inputs;
            int blockIndex = 0;
            int blockNumber = 1;
            long blockSize = 1 * 1024 * 1024; //1M
        }

        private RandomAccessFile raf;

        /**
         * Chunk cache keyed by feed id and kept only in memory, so a task rebuilt by
         * readTaskFromDatabase slices the file again.
         */
        private HashMap<Long, ArrayList<UploadVideoBean>> hmVideoFiles = new HashMap<>();

        @Override
        public int execute() {
            if (bean.upload_num > 2) {
                bean.send_status = 0;
                TimeLineDao.getInstance().updateFeedById(bean.id, 0, bean.upload_num);
                sendFailBroadcast(this);
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // A stored video_url means the video is already uploaded, so the chunk stage is
            // skipped.
            if(bean.imgList != null && bean.imgList.size() > 0 && !Utils.isEmpty(bean.imgList.get(0).video_url)){
                uploadVideoIndex = -1;
            }
            //1.上传视频截图
            if(bean.imgList != null && bean.imgList.size() > 0 && !Utils.isEmpty(bean.imgList.get(0).video_url) && bean.imgList.get(0).send_status != 1){
                // The cover is uploaded next when the video is up but its picture is not marked 1.
                return uploadVideoCover(this);
            }
            ArrayList<UploadVideoBean> arrayList = hmVideoFiles.get(bean.getId());
            // Moves to a later stage when chunks are cached, when there are no images, or when the
            // video is already uploaded; otherwise the chunks still have to be built.
            if ((arrayList != null && arrayList.size() != 0) || bean.imgList == null || (bean.imgList != null && bean.imgList.size() <= 0) ||
                   (bean.imgList != null && bean.imgList.size() > 0 && !Utils.isEmpty(bean.imgList.get(0).video_url))) {
                //视频分片已缓存
                if (uploadVideoIndex != -1) {
                    return uploadVideo(this);
                } else if (bean.imgList != null && bean.imgList.size() > 0 && bean.imgList.get(0).send_status != 1) {
                    return uploadVideoCover(this);
                } else {
                    return postTimeLineNew(this);
                }
            } else {
                //缓存视频分片
                return sectionUpload(this , bean.getId() , bean.imgList.get(0).video_local);
            }
        }

        /**
         * Copies every chunk of the file into memory, stores the list in hmVideoFiles and returns
         * TASK_EXECUTE, so the next call starts uploading. The count rounds up: a 2,621,440-byte
         * file holds 2 whole blocks plus 524,288 bytes, so it gives 3 chunks of 1,048,576,
         * 1,048,576 and 524,288 bytes. fis supplies only the length, through available().
         */
        private int sectionUpload(VideoTask task ,long id ,String videoPath){
            try {
                ArrayList<UploadVideoBean> alBeanList = new ArrayList<>();
                int blockIndex = 0;
                long blockSize = 1 * 1024 * 1024; //1M
                File file = new File(videoPath);
                FileInputStream fis = new FileInputStream(file);
                raf = new RandomAccessFile(file, "r");
                int fileLen = fis.available();
                int blockNumber = (int) (fileLen / blockSize);
                if (fileLen % blockSize != 0) {
                    blockNumber++;
                }
                while (blockIndex < blockNumber) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Chunk 0 reads from the start without a seek. A one-chunk file takes this
                    // branch, not the last-chunk one, because this test comes first.
                    if (blockIndex == 0) {
                        int n;
                        long readLength = 0;//已经读了多少字节
                        if (fileLen >= blockSize) { //当视频大小大于分块的各自大小的情况
                            // Reads 1024-byte pieces while a full piece still fits: readLength
                            // runs 0, 1024, … 1,047,552, so 1024 reads fill exactly 1,048,576
                            // bytes and the tail check below is false.
                            while ((readLength <= blockSize - 1024)) {//文件正常读写
                                n = raf.read(buffer, 0, 1024);
                                readLength += 1024;
                                baos.write(buffer, 0, n);
                            }
                            //再处理大小不足1024的部分(文件尾端)
                            if (readLength < blockSize) {
                                n = raf.read(buffer, 0, 1024);
                                baos.write(buffer, 0, n);
                            }
                        } else { //当视频大小小于默认分块大小
                            // For a 3,000-byte file, full reads at 0 and 1024 bring readLength to
                            // 2048, and the tail read below takes the last 952 bytes.
                            while (readLength <= fileLen - 1024) {
                                n = raf.read(buffer, 0, 1024);
                                readLength += 1024;
                                baos.write(buffer, 0, n);
                            }
                            //再处理大小不足1024的部分(文件尾端)
                            if (readLength < fileLen) {
                                n = raf.read(buffer, 0, 1024);
                                baos.write(buffer, 0, n);
                            }
                        }
                    } else if (blockIndex >= (blockNumber - 1)) {
                        // The last chunk seeks to its start and reads to end of file, so it takes
                        // whatever remains. The offset is computed in long arithmetic because
                        // blockSize is a long.
                        raf.seek(blockIndex * blockSize);
                        int readSize;
                        while ((readSize = raf.read(buffer, 0, 1024)) != -1) {
                            baos.write(buffer, 0, readSize);
                        }
                    } else {
                        // Middle chunks read exactly blockSize. The loop covers 1,048,576 bytes,
                        // then the tail read asks for blockSize - readLength = 0 bytes and adds
                        // nothing.
                        raf.seek(blockIndex * blockSize);
                        int n;
                        long readLength = 0;
                        while ((readLength <= blockSize - 1024)) {//文件正常读写
                            n = raf.read(buffer, 0, 1024);
                            readLength += 1024;
                            baos.write(buffer, 0, n);
                        }
                        //再处理大小不足1024的部分(文件尾端)
                        if (readLength <= blockSize) {
                            n = raf.read(buffer, 0, (int) (blockSize - readLength));
                            baos.write(buffer, 0, n);
                        }
                    }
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
                    final UploadVideoBean bean = new UploadVideoBean();
                    // The bytes are wrapped in a byte-array stream, whose available() equals the
                    // chunk length; that length is what blockSize is set to.
                    InputStream inputs = new ByteArrayInputStream(baos.toByteArray());
                    bean.inputs = inputs;
                    bean.blockIndex = blockIndex;
                    bean.blockNumber = blockNumber;
                    bean.blockSize = inputs.available();
                    // Adding at blockIndex is an append, since chunks are built in index order.
                    alBeanList.add(blockIndex, bean);
                    blockIndex++;
                }

                // With the list cached, the next execute goes on to uploadVideo.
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
         * Sends the chunk at uploadVideoIndex for the first image that has a local video and is
         * not marked 1. The server answers with next_index. A new index advances the task and
         * returns TASK_EXECUTE for the next chunk. -1 ends the upload and must come with a url,
         * which is saved on the image and persisted.
         */
        private int uploadVideo(VideoTask task) {
            try {
                List<FeedItemBean.Imgs> listBean = task.bean.imgList;
                for (FeedItemBean.Imgs bean : listBean) {
                    if (bean.video_local == null || bean.send_status == 1) {
                        continue;
                    }
                    String attrImg = bean.video_local;
                    File file = new File(attrImg);
                    if (file.exists()) {
                        UploadVideoBean videoBean = hmVideoFiles.get(task.bean.getId()).get(task.uploadVideoIndex);
                        JSONObject json = FeedsHttpManager.uploadVideoToServer(file, videoBean.inputs, videoBean.blockSize, videoBean.blockNumber, task.bean.getId(), videoBean.blockIndex);
                        if (json != null && json.has("code") && json.getInt("code") == 200) {
                            JSONObject object = NBSJSONObjectInstrumentation.init(json.getString("data"));
                            int index = object.getInt("next_index");
                            // If next_index repeats the index just sent, TASK_FAIL is returned
                            // without rotating the queue or counting an attempt, so the worker's
                            // next pass sends the same chunk again.
                            if(index == task.uploadVideoIndex){
                                return TASK_FAIL;
                            }
                            task.uploadVideoIndex = object.getInt("next_index");
                            if(task.uploadVideoIndex == -1){
                                if(Utils.isEmpty(object.getString("url"))){
                                    // Resets to chunk 0 for the next attempt, and counts the
                                    // failure.
                                    task.uploadVideoIndex = 0;
                                    sendFail(task, 2, task.bean.upload_num + 1, false);
                                    return TASK_FAIL;
                                }
                                bean.video_url = object.getString("url");
                                TimeLineDao.getInstance().updateVideoUrlById(bean);
                            }
                        } else {
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            return TASK_FAIL;
                        }
                    } else {
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                    return TASK_EXECUTE;
                }
            } catch (JSONException e) {
                sendFail(task, 2, task.bean.upload_num + 1, false);
                return TASK_FAIL;
            }

            return TASK_FAIL;
        }

        /**
         * Uploads the cover of the first image only; every branch returns after that item. An
         * image with no local path, or one already marked 1, counts as a permanent failure through
         * Integer.MAX_VALUE.
         */
        private int uploadVideoCover(VideoTask task) {
            try {
                List<FeedItemBean.Imgs> listBean = task.bean.imgList;
                for (FeedItemBean.Imgs bean : listBean) {
                    if (bean.localPath == null  || bean.send_status == 1) {
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                    String attrImg = bean.localPath;
                    File file = new File(attrImg);
                    if (file.exists()) {
                        // The endpoint is built from the base URL of the other HttpManager class,
                        // while PublicTask uses a URLs constant.
                        JSONObject json = UploadUtil.uploadPicToServer(bean, bean.localPath, com.evrovan.teemo.r1.http.HttpManager.URL + "/social/feed/photo/upload.do", "file");
                        if (json != null && json.has("code") && json.getInt("code") == 200) {
                            JSONObject object = NBSJSONObjectInstrumentation.init(json.getString("data"));
                            try {
                                bean.photos.small = URLEncoder.encode(object.getString("small"), "UTF-8");
                                bean.photos.large = URLEncoder.encode(object.getString("large"), "UTF-8");
                                bean.photos.tiny = URLEncoder.encode(object.getString("tiny"), "UTF-8");
                                bean.photos.original = URLEncoder.encode(object.getString("original"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                sendFail(task, 2, task.bean.upload_num + 1, false);
                            }
                            bean.send_status = 1;
                            TimeLineDao.getInstance().updatePicsById(bean);
                        } else {
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            return TASK_FAIL;
                        }
                    } else {
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                    return TASK_EXECUTE;
                }
            } catch (JSONException e) {
                sendFail(task, 2, task.bean.upload_num + 1, false);
                return TASK_FAIL;
            }

            return TASK_FAIL;
        }

        /**
         * Same as PublicTask's post, except that before the success broadcast each stored local
         * video file is renamed after the server feed id.
         */
        private int postTimeLineNew(final VideoTask task) {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    HttpResult<PostTimeLineResult>  reponse = (HttpResult<PostTimeLineResult>)response[0];
                    try {
                        int code = reponse.getCode();
                        if (code == 200) {
                            ArrayList<FeedItemBean.Imgs> data = TimeLineDao.getInstance().getImageData(task.bean.id);
                            TimeLineDao.getInstance().deleteFeedById(task.bean.id);
                            if (reponse.getData() != null) {
                                PostTimeLineResult bean = reponse.getData();
                                long feedId = bean.feed_id;
                                for (FeedItemBean.Imgs item : data) {
                                    String path = item.video_local;
                                    if (item.video_local != null) {
                                        // The renamed path replaces the old one only when
                                        // renameFile returns a non-empty result; otherwise the old
                                        // path is kept.
                                        String newPath = Files.renameFile(item.video_local,feedId + "");
                                        if (!Utils.isEmpty(newPath)) {
                                            item.video_local = newPath;
                                        } else {
                                            item.video_local = path;
                                        }
                                    }
                                }

                                long createTime = bean.create_time;
                                String share_cotent = bean.share_content;
                                String share_url = bean.share_url;
                                Intent intent = new Intent();
                                intent.putExtra("local_feed_id", task.bean.id);
                                intent.putExtra("feed_id", feedId);
                                intent.putExtra("create_time", createTime);
                                intent.putExtra("feed_image", data);
                                intent.putExtra("share_content", share_cotent);
                                intent.putExtra("share_url", share_url);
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
                public void onFailure(Object... object) {
                    sendFail(task, 2, task.bean.upload_num + 1, true);
                }
            };
            FeedsHttpManager.postTimeLineNew(task.bean, listener);
            return TASK_WAIT;
        }

        /**
         * Same as PublicTask.sendFail: persist the status and count, broadcast only for status 0,
         * then rotate the queue.
         */
        private void sendFail(VideoTask task,
                              int sendStatus, int numbers, boolean notify) {
            task.bean.send_status = sendStatus;
            task.bean.upload_num = numbers;
            TimeLineDao.getInstance().updateFeedById(task.bean.id, sendStatus, numbers);
            if (sendStatus == 0) {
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
        public void success() {

        }

        @Override
        public void fail() {

        }
    }


    /**
     * Uploads a banner picture, then submits it for the current family id. Its attempt count lives
     * on imgs in memory, and nothing here writes it to the DAO.
     */
    @NBSInstrumented
    public static class BannerPublicTask implements Task {
        public FeedItemBean.Imgs imgs;
        public HttpListener listener;
        @Override
        public int execute() {
            // With no image or no local path, the task is dropped at once.
            if (imgs == null || imgs.localPath == null) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // From 0, three failed attempts bring upload_num to 3, and the task is dropped with no
            // failure broadcast.
            if (imgs.upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // send_status 1 means the picture upload already succeeded, so it goes straight to
            // submitting.
            boolean isAttrUploadPics = imgs.send_status == 1;
            if (!isAttrUploadPics) {
                return uploadPicList();
            } else {
                return postBanner();
            }
        }

        /**
         * Any path that does not reach the code-200 branch (missing file, bad response, JSON
         * error) falls through to one shared retry: count an attempt and rotate without notify,
         * since this runs on the worker thread. Success marks the picture 1 and returns
         * TASK_EXECUTE, so the next pass calls postBanner.
         */
        private int uploadPicList() {
            try {
                if (imgs.localPath != null && imgs.send_status != 1) {
                    String attrImg = imgs.localPath;
                    File file = new File(attrImg);
                    if (file.exists()) {
                        JSONObject json = HttpManager.uploadPicToServer(imgs, imgs.localPath, URLs.TIMELINE_BANNER_UPLOAD_PIC ,"file");
                        if (json != null && json.has("code") && json.getInt("code") == 200) {
                            JSONObject object = NBSJSONObjectInstrumentation.init(json.getString("data"));
                            try {
                                imgs.photos.small = URLEncoder.encode(object.getString("small"), "UTF-8");
                                imgs.photos.large = URLEncoder.encode(object.getString("large"), "UTF-8");
                                imgs.photos.tiny = URLEncoder.encode(object.getString("tiny"), "UTF-8");
                                imgs.photos.original = URLEncoder.encode(object.getString("original"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            imgs.send_status = 1;
                            return TASK_EXECUTE;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imgs.upload_num = imgs.upload_num + 1;
            SingleTaskPublic.getInstance().moveNext(false);
            return TASK_FAIL;
        }

        /**
         * Submits the uploaded picture and parks the worker. The listener receives a raw
         * JSONObject, not an HttpResult as the feed tasks do. Code 200 broadcasts the image and
         * drops the task; any other code, a JSON error or a failure counts an attempt and rotates
         * with notify.
         */
        private int postBanner() {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    JSONObject json = (JSONObject) response[0];
                    try {
                        if (json.getInt("code") == 200) {
                            Intent intent = new Intent();
                            intent.putExtra("banner_image", imgs);
                            intent.setAction("com.evrovan.r1.feed.action.banner.success");
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                            LogUtil.d(TAG, "上传封面成功");
                            SingleTaskPublic.getInstance().delTask();
                        } else {
                            imgs.upload_num = imgs.upload_num + 1;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        imgs.upload_num = imgs.upload_num + 1;
                        SingleTaskPublic.getInstance().moveNext(true);
                    }

                }

                @Override
                public void onFailure(Object... object) {
                    imgs.upload_num = imgs.upload_num + 1;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            };
            FeedsHttpManager.editBanner(CacheVariableUtils.getInstance().getCurrentFamilyId(),imgs, listener);
            return TASK_WAIT;
        }

        @Override
        public void success() {

        }

        @Override
        public void fail() {

        }
    }

    /**
     * Deletes a comment on the server, then its stored pending-delete row. The attempt count is in
     * memory only and starts at 0 for each new task.
     */
    public static class DelCommentTask implements Task {
        public long feedId;
        public long commentId;
        private int upload_num;
        @Override
        public int execute() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // A zero id can't be sent, so the task is dropped without touching the store.
            if (feedId == 0 || commentId == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // Returns TASK_WAIT right after starting the request; the listener decides whether the
            // head is dropped or rotated.
            FeedsHttpManager.delFeedComment(feedId, commentId, new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    HttpResult json = (HttpResult) response[0];
                    try {
                        if (json.getCode() == 200) {
                            TimeLineDao.getInstance().delDelCommentById(commentId);
                            Intent intent = new Intent();
                            intent.putExtra("feed_id", feedId);
                            intent.putExtra("comment_id", commentId);
                            intent.setAction("com.evrovan.r1.feed.comment.delete.action.success");
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                            SingleTaskPublic.getInstance().delTask();
                            LogUtil.d(TAG, "删除评论成功");
                        } else if (json.getCode() == 200001){
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delDelCommentById(commentId);
                            LogUtil.d(TAG, "删除评论，评论不存在");
                        } else {
                            // Any other code counts an attempt. After three, the next execute
                            // drops the task and leaves the stored row in place.
                            upload_num = upload_num + 1;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (Exception e) {
                        upload_num = upload_num + 1;
                        e.printStackTrace();
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... object) {
                    upload_num = upload_num + 1;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return TASK_WAIT;
        }

        @Override
        public void success() {

        }

        @Override
        public void fail() {

        }
    }

    /**
     * Sends a stored comment, with replyId -1 for one that is not a reply, and clears its row once
     * the server returns the comment list.
     */
    public static class CommentTask implements Task {
        public long feedId;
        public long commentId;
        public long sendId;
        public long replyId;
        public String text;
        private int upload_num;
        @Override
        public int execute() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // replyId 0 is rejected here, while -1 passes.
            if (feedId == 0 || sendId == 0 || replyId == 0 || TextUtils.isEmpty(text)) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            FeedsHttpManager.replyFeedItem(feedId, sendId, replyId, text, new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    HttpResult<CommentsResult> reponse = (HttpResult<CommentsResult>)response[0];
                    try {
                        int code = reponse.getCode();
                        if (code == 200) {
                            // Success needs both data and its comments list. The check below
                            // treats either one being null as a retry, so exactly one of the two
                            // branches runs.
                            if (reponse.getData() != null) {
                                CommentsResult obj = reponse.getData();
                                if (obj.comments != null) {
                                    List<FeedItemBean.Comments> comments = obj.comments;
                                    Intent intent = new Intent();
                                    intent.putExtra("feed_id", feedId);
                                    intent.putExtra("comments", (Serializable) comments);
                                    intent.setAction("com.evrovan.r1.feed.comment.action.success");
                                    LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                                    TimeLineDao.getInstance().delCommentById(commentId);
                                    SingleTaskPublic.getInstance().delTask();
                                    LogUtil.d(TAG, "评论成功");
                                }
                            }
                            if (reponse.getData() == null || reponse.getData().comments == null) {
                                upload_num = upload_num + 1;
                                SingleTaskPublic.getInstance().moveNext(true);
                            }
                        } else if (code == 300001){
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delCommentById(commentId);
                            LogUtil.d(TAG, "评论，新鲜事不存在");
                        } else {
                            upload_num = upload_num + 1;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (Exception e) {
                        upload_num = upload_num + 1;
                        e.printStackTrace();
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... object) {
                    upload_num = upload_num + 1;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return TASK_WAIT;
        }

        @Override
        public void success() {

        }

        @Override
        public void fail() {

        }
    }

    /**
     * Deletes a feed on the server and clears its pending-delete row on code 200 or 300001; only
     * code 200 broadcasts.
     */
    public static class DelFeedTask implements Task {
        public long feedId;
        private int upload_num;
        @Override
        public int execute() {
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
                public void onSuccess(Object... response) {
                    HttpResult json = (HttpResult) response[0];
                    try {
                        if (json.getCode() == 200) {
                            TimeLineDao.getInstance().delDelFeedById(feedId);
                            Intent intent = new Intent();
                            intent.putExtra("feed_id", feedId);
                            intent.setAction("com.evrovan.r1.feed.delete.action.success");
                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                            SingleTaskPublic.getInstance().delTask();
                            LogUtil.d(TAG, "删除Feed成功");
                        } else if (json.getCode() == 300001){
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delDelFeedById(feedId);
                            LogUtil.d(TAG, "删除Feed，新鲜事不存在");
                        } else {
                            upload_num = upload_num + 1;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (Exception e) {
                        upload_num = upload_num + 1;
                        e.printStackTrace();
                        SingleTaskPublic.getInstance().moveNext(true);
                    }

                }

                @Override
                public void onFailure(Object... object) {
                    upload_num = upload_num + 1;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return TASK_WAIT;
        }

        @Override
        public void success() {

        }

        @Override
        public void fail() {

        }
    }

    /**
     * Sends a stored like for feedId and user_id. like_id is used only as the key of the stored
     * row and for duplicate checks in readTaskFromDatabase.
     */
    public static class LikeTask implements Task {
        public long feedId;
        public long user_id;
        public long like_id;
        private int upload_num;
        @Override
        public int execute() {
            return like();
        }

        private int like() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // Any zero id drops the task without touching the store.
            if (feedId == 0 || user_id == 0 || like_id == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            FeedsHttpManager.likeFeeds(feedId, user_id, new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    HttpResult<LikeItemResult> reponse = (HttpResult<LikeItemResult>)response[0];
                    try {
                        int code = reponse.getCode();
                        if (code == 200) {
                            // The broadcast needs data, but on code 200 the stored row and the
                            // task are cleared even when data is null.
                            if (reponse.getData() != null) {
                                int like_count = reponse.getData().like_count;
                                boolean like = reponse.getData().liked;
                                Intent intent = new Intent();
                                intent.putExtra("feed_id", feedId);
                                intent.putExtra("like_count", like_count);
                                intent.putExtra("liked", like);
                                intent.putExtra("likes", reponse.getData().likes);
                                intent.setAction("com.evrovan.r1.feed.like.action.success");
                                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                            }
                            TimeLineDao.getInstance().delLikeById(like_id);
                            SingleTaskPublic.getInstance().delTask();
                            LogUtil.d(TAG, "喜欢成功");
                        } else if (code == 300001){
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delLikeById(like_id);
                            LogUtil.d(TAG, "喜欢，新鲜事不存在");
                        } else {
                            // Other codes count an attempt and send the like to the tail of the
                            // queue.
                            upload_num = upload_num + 1;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } catch (Exception e) {
                        upload_num = upload_num + 1;
                        e.printStackTrace();
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... object) {
                    upload_num = upload_num + 1;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return TASK_WAIT;
        }


        @Override
        public void success() {

        }

        @Override
        public void fail() {

        }
    }
}
