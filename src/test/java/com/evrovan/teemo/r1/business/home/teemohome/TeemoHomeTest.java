/*
 * Checks the Teemo home tab with two devices: a ViewPager holds one TeemoItemFragment per device,
 * each with a grid of videos. The first device has three videos and the second has a pending
 * request. The test waits until both pages and the first grid are filled, then switches pages to
 * see the red points follow the current device. Gear, add and video clicks are checked by the
 * intents they start, each popped from the ShadowActivity in turn.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.business.autorecord.AutoRecordActivity;
import com.evrovan.teemo.r1.business.devmanager.settings.SettingsActivity;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.InviteMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.home.HomeStandIn.addDevice;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.loginWithDevice;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeemoHomeTest {

    @Test
    public void showsEachDeviceWithItsVideosRedPointAndScreens() throws Exception {
        // The first device gets three videos; its id is used to find its page's grid.
        String first = loginWithDevice("13900000011", "videos=3");
        // The second device gets one pending item, which shows the red points on its page.
        final String second = addDevice("pending=1");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab fragment is found by its tag, so the pages can be looked up among its child
        // fragments.
        final TeemoHomeFragment tab = (TeemoHomeFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_teemo_home");
        final ViewPager pager = (ViewPager) home.findViewById(R.id.teemo_viewpager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two pages and a first grid with 3 items; grid returns null until that fragment's
                // view exists, hence the null check before getCount.
                return pager.getAdapter().getCount() == 2 && grid(tab, first) != null && grid(tab, first).getCount() == 3;
            }
        });
        // The page indicator shows with two devices, and the first page has no red point on the
        // gear.
        assertEquals(View.VISIBLE, home.findViewById(R.id.pi_teemo_indicator).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_setting_redpoint).getVisibility());

        // The second R1 has a friend request: its page shows the red point on the gear and the tab.
        pager.setCurrentItem(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.iv_setting_redpoint).getVisibility() == View.VISIBLE
                        && home.findViewById(R.id.iv_redpoint).getVisibility() == View.VISIBLE;
            }
        });
        ShadowActivity shadow = shadowOf(home);
        // The gear opens settings for the current page's device, here the second one.
        home.findViewById(R.id.iv_r1setting).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(second, ((DeviceBean) settings.getSerializableExtra("device")).user_id);

        home.findViewById(R.id.iv_teemo_add).performClick();
        // The add button opens a popup window; its rl_add_parent row starts the invite screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_add_parent).performClick();
        assertEquals(InviteMemberActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(0);
        GridView videos = grid(tab, first);
        // The click uses a view built by the adapter at position 1 with id 1, so the item at
        // position 1 is the one passed on.
        videos.performItemClick(videos.getAdapter().getView(1, null, videos), 1, 1);
        Intent record = shadow.getNextStartedActivity();
        assertEquals(AutoRecordActivity.class.getName(), record.getComponent().getClassName());
        // The record screen receives the same video item, compared by id.
        assertEquals(((VideoItem) videos.getAdapter().getItem(1)).id, ((VideoItem) record.getSerializableExtra("videoItem")).id);
    }

    /**
     * Searches the tab's child fragments for the page of the given device; returns null while no
     * such page has a view.
     */
    private static GridView grid(TeemoHomeFragment tab, String device) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof TeemoItemFragment && ((TeemoItemFragment) f).mDevice.user_id.equals(device) && f.getView() != null) {
                return (GridView) f.getView().findViewById(R.id.gl_videolist);
            }
        }
        return null;
    }
}
