package com.evrovan.teemo.r1.business.devmanager;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.business.devmanager.childsafe.ChildSafeActivity;
import com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement.settimespan.SetTimeSpanActivity;
import com.evrovan.teemo.r1.custom.PasswordInputEdt;
import com.evrovan.teemo.r1.custom.widgit.WheelView;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.config;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.loginWithDevice;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.start;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildSafeTest {

    /**
     * The one span runs from minute 420 to 1320, that is 7·60 to 22·60, which the list shows as
     * 07:00-22:00. Week "1111100" marks the first five days.
     */
    private static final String AGREEMENT = "{\"baby_protect_config\":{\"time_app_config\":{\"switch\":1,"
            + "\"time_config\":[{\"week\":\"1111100\",\"start\":420,\"end\":1320,\"switcher\":1}],\"app_config\":[\"r1.app.cards\"]}}}";

    private static JSONObject protect(DeviceBean device) throws Exception {
        return config(device).getJSONObject("baby_protect_config");
    }

    private static int image(View view) {
        ImageView image = (ImageView) view;
        // The resource id the drawable was created from, or 0 when the view shows none, so a
        // switch can be compared with R.drawable.on.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Opens the child-safety screen of the device on the given row. */
    private static ChildSafeActivity open(DeviceBean device, int row) {
        ChildSafeActivity activity = start(ChildSafeActivity.class, device);
        activity.findViewById(row).performClick();
        // The section's content loads asynchronously; the container turning visible marks it
        // ready.
        waitUntil(() -> activity.findViewById(R.id.fl_child_safe_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void views(View v, List<View> out) {
        // Pre-order collection puts parents before children, so pick() meets the wheels in layout
        // order.
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Turns the wheels of the latest picker to the given items and confirms with "确定". */
    private static void pick(int... items) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        views(dialog.getWindow().getDecorView(), all);
        int wheel = 0;
        View ok = null;
        for (View v : all) {
            if (v instanceof WheelView) {
                ((WheelView) v).setCurrentItem(items[wheel++]);
            } else if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                ok = v;
            }
        }
        ok.performClick();
    }

    @Test
    public void eyeProtectionIsSwitchedOnWithAUseTime() throws Exception {
        final DeviceBean device = loginWithDevice("");
        ChildSafeActivity activity = open(device, R.id.rl_eye_protect);
        final TextView useTime = (TextView) activity.findViewById(R.id.tv_use_time);
        // 20分钟 is what the row shows before anything is changed.
        waitUntil(() -> "20分钟".contentEquals(useTime.getText()));

        activity.findViewById(R.id.iv_eye_protect_sw).performClick();
        // Switching on is saved to the device before the use time is picked.
        waitUntil(() -> protect(device).getJSONObject("eye_protect").getInt("switcher") == 1);
        activity.findViewById(R.id.rl_singe_use_time).performClick();
        // Wheel index 1 yields a use time of 30, both on the device and in the row.
        pick(1);
        waitUntil(() -> protect(device).getJSONObject("eye_protect").getInt("use_time") == 30);
        assertEquals("30分钟", useTime.getText().toString());
    }

    @Test
    public void lightFilterStartsAtAPickedTimeAndRefusesAnEndBeforeIt() throws Exception {
        final DeviceBean device = loginWithDevice("");
        ChildSafeActivity activity = open(device, R.id.rl_light_filter);
        waitUntil(() -> "21:00".contentEquals(((TextView) activity.findViewById(R.id.tv_start_time)).getText()));

        activity.findViewById(R.id.iv_light_filter_sw).performClick();
        activity.findViewById(R.id.rl_lightfilter_starttime).performClick();
        // Hour 20, minute 30 is stored as 20·60+30 = 1230; the wait needs both the start and the
        // switcher saved.
        pick(20, 30);
        waitUntil(() -> protect(device).getJSONObject("light_filter").getInt("start") == 1230
                && protect(device).getJSONObject("light_filter").getInt("switcher") == 1);

        activity.findViewById(R.id.rl_lightfilter_endtime).performClick();
        // 19:00 is 1140, before the 1230 start, so the app refuses it with a toast and the stored
        // end stays 1380, i.e. 23:00.
        pick(19, 0);
        waitUntil(() -> "结束时间必须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1380, protect(device).getJSONObject("light_filter").getInt("end"));
    }

    @Test
    public void aFourDigitPasswordIsSetOnTheDevice() throws Exception {
        final DeviceBean device = loginWithDevice("");
        final ChildSafeActivity activity = open(device, R.id.rl_r1_password);
        waitUntil(() -> activity.findViewById(R.id.rl_input_password).getVisibility() == View.VISIBLE);

        ((PasswordInputEdt) activity.findViewById(R.id.pd_password)).setText("1234");
        // The title bar's right-hand text submits the password.
        activity.findViewById(R.id.activity_base_title_right_tv).performClick();
        waitUntil(() -> "1234".equals(protect(device).getJSONObject("password_config").getString("password"))
                && activity.findViewById(R.id.ll_passwordinfo).getVisibility() == View.VISIBLE);
        assertEquals("当前密码:  1234", ((TextView) activity.findViewById(R.id.tv_currentPassword)).getText().toString());
    }

    /** Installs 识字卡 on the device and sets a time agreement limiting it from Monday to Friday. */
    private static DeviceBean deviceWithAgreement(String query) throws Exception {
        DeviceBean device = loginWithDevice("");
        String token = "&token=" + LoginRepository.getInstance().getToken();
        StandIn.call("/robot/app/set.do", "user_id=" + device.user_id + "&app_id=101&op_type=1" + token);
        StandIn.call("/test/devmanager/app/finish", "user_id=" + device.user_id + "&app_id=101");
        StandIn.call("/device/config.do", "user_id=" + device.user_id + "&config=" + URLEncoder.encode(AGREEMENT, "UTF-8") + token);
        if (!query.isEmpty()) {
            StandIn.call("/test/devmanager/device/set", "user_id=" + device.user_id + "&" + query);
        }
        return device;
    }

    private static View row(ChildSafeActivity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only laid-out children are scanned and the first that contains the id is returned; null
        // covers both a missing list and a row not yet bound, which is why tests poll with it.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aTimeSpanIsSwitchedOffKeepingItsDaysAndApps() throws Exception {
        final DeviceBean device = deviceWithAgreement("");
        final ChildSafeActivity activity = open(device, R.id.rl_time_agreement);
        waitUntil(() -> row(activity, R.id.tv_app_title) != null);
        assertEquals("07:00-22:00", ((TextView) row(activity, R.id.tv_timespan).findViewById(R.id.tv_timespan)).getText().toString());
        assertEquals("周一到周五", ((TextView) row(activity, R.id.tv_weeks).findViewById(R.id.tv_weeks)).getText().toString());
        assertEquals("识字卡", ((TextView) row(activity, R.id.tv_app_title).findViewById(R.id.tv_app_title)).getText().toString());
        assertEquals(R.drawable.on, image(row(activity, R.id.iv_app_affected_switch).findViewById(R.id.iv_app_affected_switch)));

        row(activity, R.id.iv_timespan_switch).findViewById(R.id.iv_timespan_switch).performClick();
        // Only the span's switcher should change to 0; the following asserts check that the week
        // and the app list are written back unchanged.
        waitUntil(() -> protect(device).getJSONObject("time_app_config").getJSONArray("time_config").getJSONObject(0).getInt("switcher") == 0);
        JSONObject agreement = protect(device).getJSONObject("time_app_config");
        assertEquals("1111100", agreement.getJSONArray("time_config").getJSONObject(0).getString("week"));
        assertEquals("r1.app.cards", agreement.getJSONArray("app_config").getString(0));
    }

    @Test
    public void aChangeTheDeviceRefusesRollsBackTheAgreement() throws Exception {
        final DeviceBean device = deviceWithAgreement("online=0");
        final ChildSafeActivity activity = open(device, R.id.rl_time_agreement);
        waitUntil(() -> row(activity, R.id.iv_timespan_switch) != null);

        row(activity, R.id.iv_timespan_switch).findViewById(R.id.iv_timespan_switch).performClick();
        // With online=0 the change is refused; the app shows the offline toast and must turn the
        // switch icon back to on.
        waitUntil(() -> "糖猫不在线，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> image(row(activity, R.id.iv_timespan_switch).findViewById(R.id.iv_timespan_switch)) == R.drawable.on);
        assertEquals("周一到周五", ((TextView) row(activity, R.id.tv_weeks).findViewById(R.id.tv_weeks)).getText().toString());
        assertEquals(1, protect(device).getJSONObject("time_app_config").getJSONArray("time_config").getJSONObject(0).getInt("switcher"));
    }

    @Test
    public void aNewTimeSpanNeedsADayAndAnEndAfterItsStart() throws Exception {
        final DeviceBean device = deviceWithAgreement("");
        final ChildSafeActivity activity = open(device, R.id.rl_time_agreement);
        waitUntil(() -> row(activity, R.id.tv_app_title) != null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The new span screen is started by intent and then run as a real activity from that
        // intent.
        list.getChildAt(3).performClick(); // the "add a time span" row, after the switch, title and span
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final SetTimeSpanActivity span = Robolectric.buildActivity(SetTimeSpanActivity.class, intent).setup().get();

        for (int day : new int[]{R.id.tv_week_1, R.id.tv_week_2, R.id.tv_week_3, R.id.tv_week_4, R.id.tv_week_5}) {
            // Clicking the five weekdays leaves no day selected, as the toast after saving shows,
            // so a new span starts with these days selected.
            span.findViewById(day).performClick();
        }
        span.findViewById(R.id.activity_base_title_right_tv).performClick();
        waitUntil(() -> "请至少选择一天".equals(ShadowToast.getTextOfLatestToast()));
        // Only the seventh day is then selected, stored below as week "0000001".
        span.findViewById(R.id.tv_week_7).performClick();
        span.findViewById(R.id.rl_end).performClick();
        // An end at 06:00 is not after the start, so it is refused and the end keeps its value.
        pick(6, 0);
        waitUntil(() -> "结束时间必须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        span.findViewById(R.id.rl_start).performClick();
        // The start 08:30 is 8·60+30 = 510, while the end stays 1320, i.e. 22:00.
        pick(8, 30);
        span.findViewById(R.id.activity_base_title_right_tv).performClick();

        waitUntil(span::isFinishing);
        // The new span is appended after the seeded one, at index 1.
        JSONObject added = protect(device).getJSONObject("time_app_config").getJSONArray("time_config").getJSONObject(1);
        assertEquals("0000001", added.getString("week"));
        assertEquals(510, added.getInt("start"));
        assertEquals(1320, added.getInt("end"));
    }
}
