/*
 * Checks where the launcher activity sends the user: to the guide when it has not been shown,
 * otherwise to a splash and a route chosen from the stored login, profile, invite code, binding
 * and family state. Each start builds a new WelcomeActivity from the manifest's launch intent and
 * advances the looper 4 s, so the splash's delayed work runs, then reads what that activity
 * started. Each test sets the guide flag and the login state itself first, and the last test edits
 * the current user's fields between starts.
 */
package com.evrovan.teemo.r1.business.inital;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.business.inital.strangerguide.StrangerGuideFragment;
import com.evrovan.teemo.r1.business.inital.welcome.WelcomeActivity;
import com.evrovan.teemo.r1.business.inital.welcome.WelcomeFragment;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Starts the launcher activity as the manifest names it and returns the screen it opens. */
    private static Intent startAndWait(WelcomeActivity[] started) {
        // Also proves that the manifest names WelcomeActivity as the launcher.
        Intent launch = MyApplication.getInstance().getPackageManager()
                .getLaunchIntentForPackage(MyApplication.getInstance().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // started is an out parameter: it hands back the activity while the method returns the
        // intent that activity started.
        started[0] = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // idleFor advances the looper's clock by 4 s at once, so no real waiting happens here.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // Null when the activity started nothing within that time, as happens on the guide.
        return shadowOf(started[0]).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheGuideAndBeginOnItsLastPageOpensLogin() {
        CacheVariableUtils.getInstance().setGuideViewShown(false);
        LoginRepository.getInstance().clear();
        WelcomeActivity[] started = new WelcomeActivity[1];
        assertEquals(null, startAndWait(started));
        WelcomeActivity activity = started[0];
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof StrangerGuideFragment);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_viewpager);
        // Page index 3. ViewPager keeps neighbouring pages as children too, so the loop below
        // keeps the one whose begin button is visible.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View begin = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.tv_btn_begin);
            if (b.getVisibility() == View.VISIBLE) {
                begin = b;
            }
        }
        begin.performClick();

        assertEquals(LoginActivity.class.getName(), target(shadowOf(activity).getNextStartedActivity()));
        // Beginning from the guide also marks it as shown, and later starts read that flag.
        assertTrue(CacheVariableUtils.getInstance().hasGuideViewShown());
    }

    @Test
    public void laterStartsShowTheSplashAndRouteByTheStoredState() throws Exception {
        CacheVariableUtils.getInstance().setGuideViewShown(true);
        LoginRepository.getInstance().clear();
        WelcomeActivity[] started = new WelcomeActivity[1];
        assertEquals(LoginActivity.class.getName(), target(startAndWait(started)));
        assertTrue(started[0].getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WelcomeFragment);

        // logged in, profile complete, no device and no family: the app's start reads the user
        R1UserManager.getInstance().currentUser = new R1UserManager.R1User();
        StandIn.login("13800000001");
        MyApplication.getInstance().initData();
        // Up to 100 rounds of 100 ms looper time plus 100 ms of real sleep, about 20 s, for the
        // user load to mark the profile complete.
        for (int i = 0; i < 100 && R1UserManager.getInstance().currentUser.isprofile != 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(AddDeviceActivity.class.getName(), target(startAndWait(started)));
    }

    @Test
    public void routingRuleTakesItsBranchesInOrder() {
        CacheVariableUtils.getInstance().setGuideViewShown(true);
        // A token saved locally, with no server call.
        LoginRepository.getInstance().saveToken("token");
        // The fields are set on the manager's current user object itself, not on a copy.
        R1UserManager.R1User user = R1UserManager.getInstance().currentUser;
        WelcomeActivity[] started = new WelcomeActivity[1];

        // Each step changes only the fields it names, so everything set earlier carries into the
        // later starts.
        user.isprofile = 0;
        assertEquals(InitProfileActivity.class.getName(), target(startAndWait(started)));

        user.isprofile = 1;
        CacheVariableUtils.getInstance().setInviteCode("ABCD");
        assertEquals(InviteCodeActivity.class.getName(), target(startAndWait(started)));
        // After routing to the invite screen, the stored invite info reads as empty.
        assertEquals("", CacheVariableUtils.getInstance().getInviteInfo());

        user.isBind = 0;
        user.familyId = "f1";
        assertEquals(HomeActivity.class.getName(), target(startAndWait(started)));

        user.isBind = 1;
        user.familyId = "";
        // isBind 1 with an empty familyId also routes to HomeActivity.
        assertEquals(HomeActivity.class.getName(), target(startAndWait(started)));
    }
}
