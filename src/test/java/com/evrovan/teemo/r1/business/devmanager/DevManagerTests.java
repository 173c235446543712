package com.evrovan.teemo.r1.business.devmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bus.message.tcp.TcpReceiveMessage;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.tcp.business.TcpMessageProcessor;
import com.evrovan.teemo.r1.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the device-manager tests: a logged-in parent with a bound R1 on the stand-in. */
final class DevManagerTests {

    /**
     * Added to the clock so that numbers made within the same microsecond still differ.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();

    private DevManagerTests() {
    }

    static String newPhone() {
        // Always eleven digits: "139" plus the sum modulo 10^8, zero-padded to eight, so a sum
        // ending in 1234 gives "13900001234".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000L);
    }

    /** Logs a new parent in (as the app stores a login) and binds an R1 to its family. */
    static DeviceBean loginWithDevice(String query) {
        StandIn.login(newPhone());
        return device(LoginRepository.getInstance().getToken(), query);
    }

    /** Binds an R1 to the family of the account of token; the device as /timo/status.do lists it. */
    static DeviceBean device(String token, String query) {
        // The query follows the token after "&", so an empty query leaves a trailing "&"; the
        // answer is parsed into a DeviceBean.
        return JsonUtils.fromJson(StandIn.call("/test/devmanager/device", "token=" + token + "&" + query), DeviceBean.class);
    }

    /** The device's config as the stand-in (the device) keeps it. */
    static JSONObject config(DeviceBean device) {
        try {
            return new JSONObject(StandIn.call("/device/config/get.do",
                    "user_id=" + device.user_id + "&token=" + LoginRepository.getInstance().getToken()));
        } catch (Exception e) {
            // Checked exceptions are rethrown as IllegalStateException, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands what the device reported over TCP since the last call (123/31, 123/5, notices 34) to
     * the app's TCP processor, as the TCP connection would; answers how many there were.
     */
    static int deliverReports(DeviceBean device) throws Exception {
        JSONArray reports = new JSONArray(StandIn.call("/test/devmanager/reports", "user_id=" + device.user_id));
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.getJSONObject(i);
            // Type 34 notices pass their raw data as UTF-8 bytes. Every other report is rewrapped
            // as a JSON object with sub_type and data, then given to the common handler as a
            // type-123 message carrying the body's length.
            if (r.getInt("type") == 34) {
                TcpMessageProcessor.handleNoticeData(r.get("data").toString().getBytes("UTF-8"));
            } else {
                byte[] body = new JSONObject().put("sub_type", r.getInt("sub_type")).put("data", r.get("data"))
                        .toString().getBytes("UTF-8");
                TcpMessageProcessor.handleCommonTcpData(new TcpReceiveMessage(123, r.getInt("sub_type"), 4, body.length, body));
            }
        }
        // Counts every report, notices included.
        return reports.length();
    }

    static <T extends Activity> T start(Class<T> type, DeviceBean device) {
        // Activities read the device from the "device" extra; setup() takes the activity through
        // create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("device", device);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until the condition holds (the app's work runs on io threads); at most 10 s. */
    static void waitUntil(Callable<Boolean> condition) {
        try {
            // 200 rounds with 50 ms sleeps give the 10 s bound; the looper is idled before each
            // check so results posted from io threads are applied. Exceptions from the condition
            // are wrapped, and a timeout fails with an AssertionError.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("condition not reached in 10 s");
    }
}
