/*
 * Checks the two ways the app reports to the local server. A trace ping travels through
 * TraceService, and a log upload happens when an activity comes to the foreground. Each test logs
 * in its own account and polls /test/reports/state for that user until the report shows up, then
 * checks its fields. state() fetches a fresh snapshot on every call, so each assertion sees the
 * server's latest data.
 */
package com.evrovan.teemo.r1.trace;

import android.app.Application;
import android.content.Intent;

import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.tcp.TcpHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's reports to the server: trace pings and the logs the server asks for. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static JSONObject state(long user) throws Exception {
        return new JSONObject(StandIn.call("/test/reports/state", "user_id=" + user));
    }

    @Test
    public void aTracePingReachesTheServerThroughTheTraceService() throws Exception {
        final long user = StandIn.login("13800110401");
        // Sending the ping only queues a start of TraceService. Robolectric does not run started
        // services by itself, so the loop below pops queued starts until it finds that one.
        TraceManager.getInstance().sendPing("home", "click_call", "tag-1");
        Intent started;
        do {
            // If no TraceService start was queued, this returns null and the loop condition
            // throws.
            started = shadowOf(app).getNextStartedService();
        } while (!TraceService.class.getName().equals(started.getComponent().getClassName()));
        // Runs the service by hand with the intent it was started with: create(), then one start
        // command with flags 0 and startId 1.
        Robolectric.buildService(TraceService.class, started).create().startCommand(0, 1);

        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return state(user).getJSONArray("pings").toString().contains("click_call");
            }
        });
        JSONArray pings = state(user).getJSONArray("pings");
        // The last entry is taken as the ping just sent, because the wait above only proves that
        // some entry contains click_call.
        JSONObject ping = pings.getJSONObject(pings.length() - 1);
        assertEquals("home", ping.getString("page"));
        assertEquals("click_call", ping.getString("op"));
        assertEquals("tag-1", ping.getString("tag"));
        assertEquals(String.valueOf(user), ping.getString("user_id"));
        // The channel is expected as "0" for this build under Robolectric.
        assertEquals("0", ping.getString("channel_id"));
    }

    @Test
    public void logsTheServerAsksForAreUploadedWhenTheAppComesToTheForeground() throws Exception {
        final long user = StandIn.login("13800110402");
        // The log request is queued on the server before any activity exists, so the upload can
        // only begin when the activity below comes up.
        StandIn.call("/test/log/request", "user_id=" + user + "&level=1&date=2024-01-01");
        // Setting up any BaseActivity brings the app to the foreground; that is what starts the
        // upload.
        Robolectric.buildActivity(BaseActivity.class).setup();

        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return state(user).getJSONArray("log_statuses").length() > 0;
            }
        });
        JSONObject status = state(user).getJSONArray("log_statuses").getJSONObject(0);
        assertEquals("1", status.getString("status"));
        assertEquals("1", status.getString("level"));
        JSONArray files = state(user).getJSONArray("log_uploads").getJSONObject(0).getJSONArray("files");
        // The file list is also passed as the failure message, so a failing run shows what was
        // uploaded.
        assertTrue(files.toString(), files.toString().contains("r1.log"));
    }
}
