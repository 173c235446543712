/*
 * Tracks activity sessions, hourly event counts, single events and hourly activity timestamps, and
 * passes them as DataPackets to two reporters: session starts and ends to `EventReporter`,
 * everything else to `RealtimeEventReporter`. `onResume` and `onPause` must alternate. They store
 * resume, pause and session-start times in SharedPreferences, so a new session begins only after
 * the app stayed paused longer than the session timeout, and the previous session is reported as
 * ended at that moment. A pause schedules a flush of event counts on a background handler after
 * three seconds, which a resume within that delay cancels. Most timing state is static and shared
 * across the process.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.util.AppInfo;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger;
import com.evrovan.plus.util.PrefsUtil;
import com.evrovan.plus.util.TaskExecutor;
import com.evrovan.plus.util.VersionUtil;
import com.evrovan.plus.model.DataPacket;
import com.evrovan.plus.model.InvalidUseException;
import com.evrovan.plus.model.payload.ActiveTimePayload;
import com.evrovan.plus.model.payload.ActivityRecord;
import com.evrovan.plus.model.payload.ActivitySession;
import com.evrovan.plus.model.payload.CountStats;
import com.evrovan.plus.model.payload.EventInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionTracker {

    private static final String TAG = SessionTracker.class.getCanonicalName();

    private static SessionTracker instance;
    private EventReporter sessionReporter;
    private EventReporter eventReporter;
    private String appVersion;

    /**
     * Non-zero only between a resume and its pause; used to reject unbalanced calls.
     */
    private static long lastResumeTime = 0;
    /**
     * Gap in milliseconds between a pause and the next resume below which the app counts as
     * switching activities rather than going to the background.
     */
    private static long backgroundDelay = 3000;
    /**
     * End of the current hourly counting window in epoch milliseconds; 0 until the first resume or
     * counted event.
     */
    private static long eventWindowEnd = 0;

    private static long lastActiveTime = 0;
    /**
     * End of the clock hour of the last recorded active timestamp; at most one timestamp is added
     * per hour.
     */
    private static long activeWindowEnd = 0;

    /**
     * Replaced wholesale on each flush; the lock in `flushEventCounts` is taken on whichever map
     * is current.
     */
    private Map<String, Integer> eventCounts = new HashMap<String, Integer>();
    /**
     * Null until `loadState` restores it from preferences.
     */
    private List<Long> activeTimes = null;

    /**
     * When true, per-activity durations are stored as comma-joined JSON records and attached to
     * the session report when it ends.
     */
    private boolean recordActivities = false;

    /**
     * Resume time per activity class name, removed again on pause to compute how long the activity
     * was shown.
     */
    private final Map<String, Long> activityStartTimes = new HashMap<String, Long>();

    /**
     * Start of the next clock hour in the default time zone. Example: 10:25:40.500 becomes
     * 11:00:00.000.
     */
    static long nextHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis();
    }

    public static synchronized SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context);
        }
        return instance;
    }

    private Handler handler = null;

    /**
     * Starts a dedicated thread whose looper runs the delayed `endSessionTask`, so the pause-time
     * flush does not use the caller's thread.
     */
    private SessionTracker(Context context) {
        appVersion = AppInfo.getInstance(context).getAppVer();
        sessionReporter = EventReporter.getInstance(context);
        eventReporter = RealtimeEventReporter.getInstance(context);
        HandlerThread handlerThread = new HandlerThread("RTReportTimer");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Runs `backgroundDelay` after a pause unless a resume cancels it, closing the current count
     * window and pushing pending realtime packets.
     */
    private TaskExecutor.Task endSessionTask = new TaskExecutor.Task() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            flushEventCounts(time);
            eventReporter.flush();
        }
    };

    /**
     * Sets the window only once; later windows are moved forward by `flushEventCounts`.
     */
    private void initEventWindow(long time) {
        if (eventWindowEnd == 0) {
            eventWindowEnd = nextHour(time);
        }
    }

    /**
     * Restores active-time state from preferences once per process; zero or null fields mean not
     * loaded yet. With no stored time, the window ends one hour after the epoch, so the first
     * `onActive` always records.
     */
    private void loadState(Context context) {
        if (lastActiveTime == 0) {
            lastActiveTime = PrefsUtil.getLong(context, "last_active_time", 0L);
        }
        if (activeWindowEnd == 0) {
            activeWindowEnd = nextHour(lastActiveTime);
        }
        if (activeTimes == null) {
            String activeTimesJson = PrefsUtil.getString(context, "active_time", null);
            if (activeTimesJson != null) {
                activeTimes = JsonUtil.fromJson(activeTimesJson, new TypeToken<ArrayList<Long>>() {}.getType());
            }
            if (activeTimes == null) {
                activeTimes = new ArrayList<Long>();
            }
        }
    }

    /**
     * Swaps in a new map under the lock so reporting runs outside it. The window moves forward
     * even when there was nothing to report.
     */
    private void flushEventCounts(long time) {
        Map<String, Integer> _counts = null;
        synchronized (eventCounts) {
            if (eventCounts.size() > 0) {
                _counts = eventCounts;
                eventCounts = new HashMap<String, Integer>();
            }
        }
        if (_counts != null) {
            CountStats countStats = new CountStats();
            countStats.counts = _counts;
            // The window start is one hour before its end; a window ending at 11:00 reports counts
            // starting at 10:00.
            countStats.start = eventWindowEnd - 3600000L;
            eventReporter.report(new DataPacket(5, time, appVersion, countStats));
        }
        eventWindowEnd = nextHour(time);
        Logger.debug(TAG, "endEventCounts at: " + time);
    }

    private void handleResume(Context context, long time) {
        initEventWindow(time);
        String currentActivity = context.getClass().getName();
        SharedPreferences pref = PrefsUtil.getPreferences(context);
        if (pref == null) {
            // Throws before any state is written.
            throw new RuntimeException("pref == null in " + currentActivity + " at " + time);
        }
        activityStartTimes.put(currentActivity, time);
        Logger.debug(TAG, "onResume for " + currentActivity);
        SharedPreferences.Editor editor = pref.edit();
        // activate time init at first resume
        if (pref.getLong("activate_time", 0) == 0) {
            editor.putLong("activate_time", time);
        }
        // restart session after upgrade version
        int versionCodePrev = pref.getInt("version_code", 0);
        int versionCode = VersionUtil.getVersionCode(context);
        // An upgrade is detected only when a version code was stored before. The removals are
        // committed right away so the reads below see no session start or pause time, which forces
        // a new session without ending the old one.
        if (versionCodePrev != 0 && versionCode  != versionCodePrev) {
            Logger.info(TAG, "restart session after upgrade in " + currentActivity);
            editor.putInt("version_code", versionCode);
            // start a new session after upgrade
            editor.remove("session_start_time");
            editor.remove("last_resume_time");
            editor.remove("last_pause_time");
            if (recordActivities) {
                editor.remove("session_activities");
            }
            editor.commit();
        }
        long sessionStartTime = pref.getLong("session_start_time", 0);
        long lastPauseTime = pref.getLong("last_pause_time", 0);
        // A resume without a pause in between is rejected.
        if (lastResumeTime > 0) {
            throw new InvalidUseException("onPause not called after onResume in " + currentActivity + " at " + time);
        }
        // Example: paused at 100000 and resumed at 102000 with a 3000 delay gives 103000 > 102000,
        // so the session continues and the pending end task is dropped.
        if (lastPauseTime + backgroundDelay > time) {
            // switch to another activity, continue last session
            handler.removeCallbacks(endSessionTask);
        } else {
            // Gaps between `backgroundDelay` and the session timeout continue the session,
            // although the end task has already flushed the counts.
            if (lastPauseTime + SogouPlus.getSessionTimeout() < time) {
                // start new session
                if (lastPauseTime > 0) {
                    long lastSessionDuration = lastPauseTime - sessionStartTime;
                    Logger.debug(TAG, "End last session in " + currentActivity + ". last session time: " + lastSessionDuration / 1000 + "s");
                    ActivitySession activitySession = new ActivitySession();
                    activitySession.start = sessionStartTime;
                    activitySession.duration = lastSessionDuration;
                    if (this.recordActivities) {
                        activitySession.activities = new ArrayList<ActivityRecord>();
                        String activities = pref.getString("session_activities", "");
                        if (!TextUtils.isEmpty(activities)) {
                            editor.remove("session_activities");
                            Type listType = new TypeToken<List<ActivityRecord>>(){}.getType();
                            // The stored records are comma-joined JSON objects, so brackets turn
                            // them into a JSON array.
                            activitySession.activities = JsonUtil.fromJson("[" + activities + "]", listType);
                        }
                    }
                    sessionReporter.report(new DataPacket(1, time, appVersion, activitySession));
                }
                Logger.debug(TAG, "Start new session in " + currentActivity + ". start at: " + time / 1000 + "s");
                editor.putLong("session_start_time", time);
                ActivitySession session = new ActivitySession();
                session.start = time;
                if (lastPauseTime > 0) {
                    // Time spent away since the last pause; 0 on the very first session.
                    session.interval = time - lastPauseTime;
                } else {
                    session.interval = 0L;
                }
                sessionReporter.report(new DataPacket(0, time, appVersion, session));
            } else {
                Logger.debug(TAG, "Continue last session in " + currentActivity + ", start from " + sessionStartTime);
            }
        }
        // On first run the current version code is stored so later upgrades can be detected.
        if (versionCodePrev == 0) {
            editor.putInt("version_code", versionCode);
        }
        lastResumeTime = time;
        editor.putLong("last_resume_time", lastResumeTime);
        // The pause time is set to this resume time, so if the process ends before `onPause`, the
        // next resume measures its gap from here.
        editor.putLong("last_pause_time", lastResumeTime);
        editor.commit();
        sessionReporter.onResume(time);
    }

    private void handlePause(Context context, long time) {
        // The end task is posted before the validation below, so it is scheduled even when the
        // pause is then rejected.
        handler.postDelayed(endSessionTask, backgroundDelay);
        String currentActivity = context.getClass().getName();
        SharedPreferences pref = PrefsUtil.getPreferences(context);
        if (pref != null) {
            if (lastResumeTime == 0) {
                throw new InvalidUseException("onResume not called before onPause in " + currentActivity + " at " + time);
            }
            SharedPreferences.Editor editor = pref.edit();
            lastResumeTime = 0;
            editor.putLong("last_resume_time", lastResumeTime);
            editor.putLong("last_pause_time", time);
            editor.commit();
            // Duration is taken from this activity's own resume time; an activity with no recorded
            // start is only logged.
            Long activityStartTime = activityStartTimes.remove(currentActivity);
            if (activityStartTime == null) {
                Logger.warn(TAG, "activity start time not set in " + currentActivity);
            } else {
                long duration = time - activityStartTime;
                Logger.debug(TAG, "onPause for " + currentActivity + ", duration:" + duration / 1000);
                if (this.recordActivities) {
                    ActivityRecord activityRecord = new ActivityRecord(currentActivity, duration);
                    String activities = pref.getString("session_activities", "");
                    if (!TextUtils.isEmpty(activities)) {
                        activities += ",";
                    }
                    activities += JsonUtil.toJson(activityRecord);
                    editor.remove("session_activities");
                    editor.putString("session_activities", activities);
                    editor.commit();
                }
            }
        } else {
            throw new RuntimeException("pref == null in " + currentActivity + " at " + time);
        }
    }

    /**
     * Swaps the list and removes its stored copy under the lock, then reports it as type 9. The
     * realtime reporter is flushed whether or not anything was pending.
     */
    private void flushActiveTimes(Context context, long time) {
        List<Long> _active = null;
        synchronized (activeTimes) {
            if (activeTimes.size() > 0) {
                _active = activeTimes;
                activeTimes = new ArrayList<Long>();
                PrefsUtil.remove(context, "active_time");
            }
        }
        if (_active != null) {
            ActiveTimePayload activeTimePayload = new ActiveTimePayload();
            activeTimePayload.active = _active;
            eventReporter.report(new DataPacket(9, time, appVersion, activeTimePayload));
        }
        eventReporter.flush();
    }

    /**
     * Sends a log line as a recorded event named "pluslog", with level, tag and message as
     * attributes.
     */
    public void reportLog(Context context, int level, String tag, String content, long time){
        Map<String,String> msgs = new HashMap<>();
        msgs.put("level",String.valueOf(level));
        msgs.put("tag",tag);
        msgs.put("msg",content);
        recordEvent(context,"pluslog",msgs,time);
    }

    public void onResume(Context context, long time) {
        handleResume(context,time);
    }

    public void countEvent(Context context, String key, long time) {
        String currentActivity = context.getClass().getName();
        Logger.debug(TAG, "onEvent with " + key + " in " + currentActivity + ". at: " + time / 1000 + "s");
        // Example: with the window ending at 11:00, an event at 11:05 first reports the old counts
        // as starting at 10:00, moves the window end to 12:00, then counts 1.
        if (time >= eventWindowEnd) {
            // has passed a new hour
            flushEventCounts(time);
        }
        Integer count = eventCounts.get(key);
        count = ( count == null) ? 1 : count + 1;
        eventCounts.put(key, count);
    }

    /**
     * Each recorded event is reported as type 10 and flushed at once, not batched by hour.
     */
    public void recordEvent(Context context, String key, Map<String, String> attr, long time){
        String currentActivity = context.getClass().getName();
        Logger.debug(TAG, "onEvent with " + key + " in " + currentActivity + ". at: " + time / 1000 + "s");
        EventInfo eventInfo = new EventInfo();
        eventInfo.id = key;
        eventInfo.attribs = attr;
        eventReporter.report(new DataPacket(10, time, appVersion, eventInfo));
        eventReporter.flush();
    }



    public void onPause(Context context, long time) {
        handlePause(context, time);
    }

    /**
     * Records a timestamp only when the current hour window has passed or the clock went back.
     * Example: last active at 10:10 with the window ending at 11:00; activity at 10:40 adds
     * nothing, while activity at 11:02 adds a timestamp and moves the window end to 12:00. The
     * flush at the end reports and clears whatever was added.
     */
    public void onActive(Context context, final long time) {
        String currentActivity = context.getClass().getName();
        Logger.debug(TAG, "onActive in " + currentActivity + ". at: " + time / 1000 + "s");
        loadState(context);
        if (time >= activeWindowEnd || time < lastActiveTime) {
            activeWindowEnd = nextHour(time);
            activeTimes.add(time);
            PrefsUtil.putString(context, "active_time", JsonUtil.toJson(activeTimes));
        }
        lastActiveTime = time;
        PrefsUtil.putLong(context, "last_active_time", lastActiveTime);
        flushActiveTimes(context, time);
    }

}
