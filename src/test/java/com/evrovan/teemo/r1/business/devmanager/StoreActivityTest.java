/*
 * Exercises StoreActivity, the device's app store, under Robolectric against StandIn and checks
 * both the list rows and the app state the server records. op posts an install or delete request
 * directly, and state reads an app's state back from the installed list. The helpers page and
 * button find the row button in whichever tab page is on screen. Installs and deletes stay pending
 * until /test/devmanager/app/finish is called and deliverReports pushes the device's report to the
 * app, so every check after that point is polled with waitUntil.
 */
package com.evrovan.teemo.r1.business.devmanager;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.business.devmanager.appstore.StoreActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.deliverReports;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.loginWithDevice;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.start;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /** The button of the app's row in the list of the fragment shown in the container, or null. */
    private static TextView button(View root, String app) {
        // A null root lets callers pass page(activity) straight through while no page is showing
        // yet, and get null back.
        if (root == null) {
            return null;
        }
        RecyclerView list = (RecyclerView) root.findViewById(R.id.store_list);
        // Only the rows the RecyclerView has laid out are searched, not the whole adapter, so a
        // row that is off screen or not yet bound also yields null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_appTitle);
            if (title != null && app.equals(title.getText().toString())) {
                return (TextView) list.getChildAt(i).findViewById(R.id.iv_btn);
            }
        }
        return null;
    }

    /**
     * Returns the view of the first fragment that is resumed and actually shown, which is the tab
     * page currently visible; it returns null before any page has been laid out.
     */
    private static View page(StoreActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isResumed() && f.getView() != null && f.getView().isShown()) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Sends op_type for the app with the logged-in token, bypassing the UI; the tests use 1 to
     * queue an install before the activity starts.
     */
    private static String op(DeviceBean device, String app, int opType) {
        return StandIn.call("/robot/app/set.do", "user_id=" + device.user_id + "&app_id=" + app + "&op_type=" + opType
                + "&token=" + LoginRepository.getInstance().getToken());
    }

    /** The app's state on the device (0: none). */
    private static int state(DeviceBean device, long app) throws Exception {
        // app_type_id=-1 is passed so the query is not limited to one app type; an app missing
        // from installed_apps counts as state 0.
        JSONArray installed = new JSONObject(StandIn.call("/robot/apps/get.do", "app_type_id=-1&user_id=" + device.user_id
                + "&token=" + LoginRepository.getInstance().getToken())).getJSONArray("installed_apps");
        for (int i = 0; i < installed.length(); i++) {
            if (installed.getJSONObject(i).getLong("app_id") == app) {
                return installed.getJSONObject(i).getInt("state");
            }
        }
        return 0;
    }

    @Test
    public void installsAnAppOfATypeTabAndShowsItInstalledWhenTheDeviceReports() throws Exception {
        final DeviceBean device = loginWithDevice("");
        final StoreActivity activity = start(StoreActivity.class, device);
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_app_types);
        // Both tabs and the 识字卡 row must be present before the labels are read, since the types
        // and the list load separately.
        waitUntil(() -> tabs.getTabCount() == 2 && button(page(activity), "识字卡") != null);
        assertEquals("学习", tabs.getTabAt(0).getText().toString());
        assertEquals("娱乐", tabs.getTabAt(1).getText().toString());
        assertEquals("安装", button(page(activity), "识字卡").getText().toString());

        button(page(activity), "识字卡").performClick();
        // Tapping install gives state 1 on the server and an empty button text, which marks an
        // operation in progress, until the device reports.
        waitUntil(() -> state(device, 101) == 1 && "".contentEquals(button(page(activity), "识字卡").getText()));

        StandIn.call("/test/devmanager/app/finish", "user_id=" + device.user_id + "&app_id=101");
        deliverReports(device);
        waitUntil(() -> "已安装".contentEquals(button(page(activity), "识字卡").getText()));
    }

    @Test
    public void deletesAnInstalledAppFromTheInstalledList() throws Exception {
        final DeviceBean device = loginWithDevice("");
        // App 201 is installed and finished before the activity starts, so it is already in the
        // installed list when that list opens.
        op(device, "201", 1);
        StandIn.call("/test/devmanager/app/finish", "user_id=" + device.user_id + "&app_id=201");
        final StoreActivity activity = start(StoreActivity.class, device);

        // The title's right-hand text switches the container to the installed list, whose rows
        // offer 删除 instead of 安装.
        activity.findViewById(R.id.activity_base_title_right_tv).performClick();
        final View installed = activity.findViewById(R.id.fl_store_container);
        waitUntil(() -> button(installed, "儿歌") != null && "删除".contentEquals(button(installed, "儿歌").getText()));
        button(installed, "儿歌").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After the confirmation the server holds state 8 for app 201, and the row stays until the
        // finish report is delivered below.
        waitUntil(() -> state(device, 201) == 8);

        StandIn.call("/test/devmanager/app/finish", "user_id=" + device.user_id + "&app_id=201");
        deliverReports(device);
        // With its only app removed, the installed list shows its empty page.
        waitUntil(() -> installed.findViewById(R.id.rl_empty_page).getVisibility() == View.VISIBLE);
    }

    @Test
    public void atMostThreeAppsAreHandledAtOnce() throws Exception {
        // The three queued installs fill the limit of operations in progress, so the poll waits
        // until the 口算 row shows an empty button text before tapping a fourth app.
        final DeviceBean device = loginWithDevice("storage=5000");
        op(device, "101", 1);
        op(device, "102", 1);
        op(device, "103", 1);
        final StoreActivity activity = start(StoreActivity.class, device);
        waitUntil(() -> button(page(activity), "百科") != null && "".contentEquals(button(page(activity), "口算").getText()));

        button(page(activity), "百科").performClick();
        waitUntil(() -> "最多同时处理3个应用~".equals(ShadowToast.getTextOfLatestToast()));
        // Refused by the limit, the tapped app (id 104) never reaches installed_apps.
        assertEquals(0, state(device, 104));
    }

    @Test
    public void aFullStorageFailureIsShown() throws Exception {
        final DeviceBean device = loginWithDevice("storage=100");
        final StoreActivity activity = start(StoreActivity.class, device);
        waitUntil(() -> button(page(activity), "百科") != null);

        button(page(activity), "百科").performClick();
        // The failure only arrives with a report, so reports are delivered repeatedly until at
        // least one has gone out.
        waitUntil(() -> deliverReports(device) > 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("糖猫在家存储空间不足，请删除不常用的应用",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertEquals(0, state(device, 104));
    }
}
