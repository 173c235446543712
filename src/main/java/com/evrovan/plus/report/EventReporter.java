/*
 * Batches packets in memory, writes each batch as one cache file and uploads cache files in order
 * on a dedicated HandlerThread. report and onResume ask shouldUploadNow whether to flush, which
 * saves and posts uploadTask; otherwise report only saves. upload walks the cache, signing in when
 * no token is held, and stops at the first failure so the remaining files wait for the next try.
 * udId and token are static and shared by every instance, loaded from preferences and rewritten by
 * authenticate.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.DataPacket;
import com.evrovan.plus.model.payload.AuthInfo;
import com.evrovan.plus.util.AppInfo;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger;
import com.evrovan.plus.util.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends data packets to the statistics server. Packets wait in memory until they are saved as one
 * cache file (EventFileCache); cache files are uploaded, oldest first, on the reporter's own
 * thread, and deleted once the server took them, so nothing is lost while offline.
 * <p>
 * When an upload happens follows SogouPlus.getReportStrategy: REALTIME with every report,
 * SET_TIME_INTERVAL when reportInterval has passed since the last upload, APP_START at the first
 * resume after the app starts. flush always uploads.
 * <p>
 * Before the first upload the reporter signs in at /api/v1/auth and keeps the token and device id
 * (udId) it gets.
 */
public class EventReporter {
    private static final String TAG = EventReporter.class.getCanonicalName();

    /** the statistics server */
    static final String SERVER = "http://plus.service.example";
    private static final String AUTH_PATH = "/api/v1/auth";

    private static EventReporter instance;
    /**
     * Static and volatile, so one sign-in serves every instance and the reporter thread sees a
     * token set or cleared on any other thread.
     */
    private static volatile String udId;
    private static volatile String token;

    protected Context context;
    /**
     * Preference key for the time of the last upload that sent data.
     */
    protected String lastReportTimeKey = "last_report_time";
    /**
     * Starts at 0 when nothing is stored, so under SET_TIME_INTERVAL the first report uploads at
     * once.
     */
    protected long lastReportTime;
    /** ms between uploads under SET_TIME_INTERVAL */
    protected long reportInterval = 600000L;

    /**
     * Guarded by its own lock, because addEvent and report may be called from any thread.
     */
    private final List<DataPacket> pending = new ArrayList<DataPacket>();
    private final EventFileCache fileCache;
    private final Handler handler;
    private final com.evrovan.plus.dns.HttpClient httpClient;
    /**
     * Not persisted, so it resets with the process: under APP_START the first resume of every
     * process uploads.
     */
    private boolean startUploaded;

    /**
     * One Runnable shared by every flush; exceptions are caught so a failed upload does not escape
     * into the looper.
     */
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            try {
                upload();
            } catch (Exception ex) {
                Logger.logException(TAG, "upload failed", ex);
            }
        }
    };

    protected EventReporter(Context context) {
        this.context = context.getApplicationContext();
        this.fileCache = new EventFileCache(this.context, getCacheName());
        this.httpClient = new com.evrovan.plus.dns.HttpClient(this.context);
        // Each instance owns a thread that is never quit; its uploads run there one at a time, so
        // upload never overlaps itself.
        HandlerThread thread = new HandlerThread(getThreadName());
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.lastReportTime = PrefsUtil.getPrefs(this.context).getLong(lastReportTimeKey, 0);
        // Loads the stored ids only while udId is still null; once it is set, later instances
        // reuse the values in memory.
        synchronized (EventReporter.class) {
            if (udId == null) {
                udId = PrefsUtil.getString(this.context, "udid", null);
                token = PrefsUtil.getString(this.context, "token", null);
            }
        }
    }

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context);
        }
        return instance;
    }

    /**
     * The device id the server gave this installation; null before the first sign-in.
     */
    public static String getUdId() {
        return udId;
    }

    /**
     * Queues a packet; it is sent with the next flush.
     */
    public void addEvent(DataPacket packet) {
        synchronized (pending) {
            pending.add(packet);
        }
    }

    /**
     * Queues a packet, saves the queue and uploads if the report strategy says so now.
     */
    public void report(DataPacket packet) {
        addEvent(packet);
        // Under APP_START shouldUploadNow is false, so report only saves and the upload waits for
        // onResume or an explicit flush.
        if (shouldUploadNow(System.currentTimeMillis())) {
            flush();
        } else {
            save();
        }
    }

    /**
     * Saves the queued packets and uploads everything cached.
     */
    public void flush() {
        // Saving first makes this batch a cache file the upload will see; an empty queue writes
        // nothing but older files are still uploaded.
        save();
        handler.post(uploadTask);
    }

    /**
     * An activity resumed at time: under APP_START the first resume of the process uploads.
     */
    public void onResume(long time) {
        if (SogouPlus.getReportStrategy(context) == SogouPlus.ReportStrategy.APP_START) {
            // Set before flushing, so later resumes in the same process do not upload under
            // APP_START even when this upload failed.
            if (!startUploaded) {
                startUploaded = true;
                flush();
            }
        } else if (shouldUploadNow(time)) {
            flush();
        }
    }

    private boolean shouldUploadNow(long now) {
        switch (SogouPlus.getReportStrategy(context)) {
            case REALTIME:
                return true;
            case SET_TIME_INTERVAL:
                // Needs a strictly greater gap; e.g. a last upload at 1000 with the 600000 ms
                // interval uploads only when now exceeds 601000.
                return lastReportTime + reportInterval < now;
            // APP_START lands here, so for it only onResume or an explicit flush uploads.
            default:
                return false;
        }
    }

    private void save() {
        List<DataPacket> packets;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // Copies and clears under the lock, so packets added meanwhile go into the next batch
            // and none is written twice; encoding and disk writing then run outside the lock.
            packets = new ArrayList<DataPacket>(pending);
            pending.clear();
        }
        byte[] data;
        try {
            data = buildPayload(packets).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // save runs on callers' threads while upload runs on the reporter thread, so every cache
        // access locks fileCache.
        synchronized (fileCache) {
            fileCache.save(data);
        }
    }

    /**
     * The body of one upload.
     */
    protected String buildPayload(List datas) {
        // Produces {"events":[...]}; subclasses override it to change the body's shape.
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("events", datas);
        return JsonUtil.toJson(payload);
    }

    /**
     * Called on the reporter's thread after every cached file went up; subclasses hand over
     * more data here.
     */
    void notifyListener() {
    }

    protected String getThreadName() {
        return "EventReportThread";
    }

    protected String getCacheName() {
        return "event_cache";
    }

    protected String getUrlPath() {
        return "/api/v1/event";
    }

    private void upload() {
        // Offline returns with every file left in place; nothing reschedules the upload, so the
        // files go up with a later flush.
        if (!AppInfo.isNetworkAvailable(context)) {
            Logger.debug(TAG, "network not available, keep cached events");
            return;
        }
        boolean sent = false;
        while (true) {
            EventFileCache.CachedFile cachedFile;
            synchronized (fileCache) {
                // A file is released only after its data was sent; an early return leaves it first
                // in line for the next upload.
                cachedFile = fileCache.peekFirst();
            }
            if (cachedFile == null) {
                break;
            }
            byte[] data = cachedFile.getData();
            // A null payload skips the request but still releases the file, so the loop moves on
            // to the next one.
            if (data != null) {
                // A failed sign-in stops the whole upload and leaves every remaining file cached.
                if (!authenticate()) {
                    return;
                }
                byte[] res = httpClient.request(SERVER + getUrlPath(), uploadParams(), data, "POST", true);
                // lastReportTime is not updated on this path, so under SET_TIME_INTERVAL the next
                // report tries again.
                if (res == null) {
                    // the token may have expired: sign in again before the next upload
                    token = null;
                    return;
                }
                sent = true;
            }
            synchronized (fileCache) {
                fileCache.release(cachedFile);
            }
        }
        // lastReportTime moves only when at least one file was sent, so a run that found the cache
        // empty leaves the interval timer unchanged.
        if (sent) {
            lastReportTime = System.currentTimeMillis();
            PrefsUtil.putLong(context, lastReportTimeKey, lastReportTime);
        }
        // Reached only once the cache is empty; every early return skips it.
        notifyListener();
    }

    private Map<String, String> uploadParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", SogouPlus.getAppId());
        params.put("channel", SogouPlus.getChannel());
        // udId stays null when no sign-in has ever returned one.
        params.put("udId", udId);
        params.put("token", token);
        params.put("userId", SogouPlus.getUserId());
        params.put("sdkVer", SogouPlus.versionName);
        return params;
    }

    private boolean authenticate() {
        // A class-wide lock lets only one sign-in run at a time; a thread that waited finds the
        // token already set and returns without another request.
        synchronized (EventReporter.class) {
            if (!TextUtils.isEmpty(token)) {
                return true;
            }
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("appId", SogouPlus.getAppId());
            request.put("channel", SogouPlus.getChannel());
            request.put("udId", udId);
            request.put("device", AppInfo.getDeviceInfo(context));
            byte[] payload;
            try {
                payload = JsonUtil.toJson(request).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            AuthInfo authInfo = httpClient.postParsed(SERVER + AUTH_PATH, null, payload, AuthInfo.class, true);
            // An answer without a token counts as failure and leaves the stored values untouched.
            if (authInfo == null || TextUtils.isEmpty(authInfo.getToken())) {
                Logger.warn(TAG, "auth failed");
                return false;
            }
            token = authInfo.getToken();
            PrefsUtil.putString(context, "token", token);
            // The stored udId is replaced only when the server sends a non-empty one; otherwise
            // the previous id is kept.
            if (!TextUtils.isEmpty(authInfo.getUdId())) {
                udId = authInfo.getUdId();
                PrefsUtil.putString(context, "udid", udId);
            }
            return true;
        }
    }
}
