/*
 * Covers the find-family screen reached by scanning a device code that already has an owner. The
 * screen shows the family, requires a role, and then sends a join request. Depending on the
 * server's answer, the next screen is the waiting screen, the bind-finished screen, the
 * bind-failed screen or home. An invite-code path is covered too, where the owner's SMS invite
 * carries the code. Screens are chained through Screens.next(), and child results are delivered
 * with receiveResult, so each step depends on the intent the previous click started.
 */
package com.evrovan.teemo.r1.business.inital;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.InviteMemberActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.BindFailActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.bindfinish.BindFinishActivity;
import com.evrovan.teemo.r1.business.inital.findfamily.FindFamilyActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.waitact2joinfamily.JoinFamilyApplyActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.tcp.business.TcpMessageProcessor;
import com.evrovan.teemo.r1.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindFamilyTest {

    @Test
    public void applyingToTheDevicesFamilyWaitsForItsAdmin() {
        // The device is created with an owner and a percent-encoded baby name before the applicant
        // logs in. The scan below therefore opens that owner's family.
        StandIn.call("/test/device/add", "code=F301&owner=13800000391&baby_name=" + "%E5%B0%8F%E8%99%8E");
        StandIn.login("13800000301");
        FindFamilyActivity find = Robolectric.buildActivity(FindFamilyActivity.class, scan("F301")).setup().get();
        assertEquals("小虎的家", text(find, R.id.tv_title));
        assertEquals("小虎", text(find, R.id.tv_babyname1));
        assertEquals("爸爸", text(find, R.id.tv_parentname1));

        // Without a role, the apply button only shows a toast and starts nothing.
        find.findViewById(R.id.applyjoinbtn).performClick();
        assertTrue(Screens.toast("请选择角色"));
        assertNull(Screens.started());

        pickRole(find, "叔叔");
        find.findViewById(R.id.applyjoinbtn).performClick();
        Intent wait = Screens.next();
        assertEquals(JoinFamilyApplyActivity.class.getName(), wait.getComponent().getClassName());
        JoinFamilyApplyActivity waiting = Robolectric.buildActivity(JoinFamilyApplyActivity.class, wait).setup().get();
        assertEquals("已向小虎的家发送申请，请等待管理员同意", text(waiting, R.id.tv_apply_tips));

        // The admin's answer arrives as a TCP notice.
        TcpMessageProcessor.handleNoticeData("{\"chat_type\":\"notice\",\"notice_type\":\"applyDealed\",\"agree\":1,\"applybind_id\":\"1\"}".getBytes());
        // The agree value of 1 in the notice is what leads to the agreed toast and the jump to
        // home.
        assertTrue(Screens.toast("管理员已同意您的申请"));
        assertEquals(HomeActivity.class.getName(), Screens.nextName());
    }

    @Test
    public void theApplyAnswerDecidesTheNextScreen() {
        // need_apply=0 lets the first application join at once, so the bind-finished screen
        // follows instead of the waiting screen.
        StandIn.call("/test/device/add", "code=F302&owner=13800000392&need_apply=0");
        StandIn.login("13800000302");
        Intent found = scan("F302");

        FindFamilyActivity find = Robolectric.buildActivity(FindFamilyActivity.class, found).setup().get();
        pickRole(find, "叔叔");
        find.findViewById(R.id.applyjoinbtn).performClick();
        assertEquals(BindFinishActivity.class.getName(), Screens.nextName());

        // Applying again is refused with 1024 and shows the bind-failed screen's error 6.
        find = Robolectric.buildActivity(FindFamilyActivity.class, found).setup().get();
        pickRole(find, "叔叔");
        find.findViewById(R.id.applyjoinbtn).performClick();
        Intent failed = Screens.next();
        // errnum 6 is the same entry that BindFailActivityTest checks in the error arrays.
        assertEquals(BindFailActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(6, failed.getIntExtra("errnum", 0));
    }

    @Test
    public void anInviteCodeJoinsTheFamilyAndOpensHome() throws Exception {
        // The device's family_id is kept so it can be compared with the family the invited user
        // finally joins.
        JSONObject device = new JSONObject(StandIn.call("/test/device/add", "code=F303&owner=13800000393"));
        // The owner sends the invite from the app's invite screen (/invite/send.do); its SMS carries the code.
        StandIn.login("13800000393");
        // updateUserInfo runs for the owner, and the test waits until familyId is set before
        // opening the invite screen.
        UserRepository.getInstance().updateUserInfo();
        assertTrue(Screens.until(() -> R1UserManager.getInstance().currentUser.familyId != null));
        InviteMemberActivity send = Robolectric.buildActivity(InviteMemberActivity.class).setup().get();
        send.findViewById(R.id.rl_inviteByDuanxin).performClick();
        // The code is cut out of the SMS body with a regex. For a body like "... invite code AB12
        // ...", the group keeps AB12. If the phrase is missing, replaceAll returns the body
        // unchanged.
        String code = Screens.next().getStringExtra("sms_body").replaceAll(".*invite code (\\w+).*", "$1");
        // The invited account logs in only after the code is taken, so from here on the stored
        // token belongs to the invitee.
        StandIn.login("13800000303");

        InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText(code);
        invite.findViewById(R.id.btn_next).performClick();
        Intent found = Screens.next();
        // JumpType 3 marks the invite route into the find-family screen, where the button shows
        // the join-family label instead of the apply label.
        assertEquals(3, found.getIntExtra("JumpType", 0));

        FindFamilyActivity find = Robolectric.buildActivity(FindFamilyActivity.class, found).setup().get();
        assertEquals("小R", text(find, R.id.tv_babyname1));
        assertEquals("加入家庭", text(find, R.id.applyjoinbtn));
        pickRole(find, "叔叔");
        find.findViewById(R.id.applyjoinbtn).performClick();
        // The invite route needs no admin approval: the join toast and home follow straight after
        // the click.
        assertTrue(Screens.toast("您已加入小R的家"));
        assertEquals(HomeActivity.class.getName(), Screens.nextName());

        JSONObject info = new JSONObject(StandIn.call("/user/info/get.do", "token=" + LoginRepository.getInstance().getToken()));
        // The invitee's first family must be the device's family created at the start.
        assertEquals(device.getInt("family_id"), info.getJSONArray("families").getJSONObject(0).getInt("id"));
    }

    /** Scans the code on the add-device screen; returns the find-family screen it opens. */
    private static Intent scan(String code) {
        // AddDeviceActivity reads the code from EXTRA_RESULT as a scan result. Only the intent it
        // starts next is used.
        Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, code)).setup();
        Intent found = Screens.next();
        assertEquals(FindFamilyActivity.class.getName(), found.getComponent().getClassName());
        return found;
    }

    /** Opens the role picker from the role row and answers it with a title. */
    private static void pickRole(FindFamilyActivity find, String title) {
        // The role request must ask for package 2. The picker itself is never built: the request
        // is answered with a Portraits object whose tag becomes the shown role and whose id is
        // fixed at 203.
        find.findViewById(R.id.relationshiplayout).performClick();
        Intent request = Screens.next();
        assertEquals(2, request.getBundleExtra("arguments").getInt("packageId"));
        PortraitPackageBean.Portraits portrait = new PortraitPackageBean.Portraits();
        portrait.tag = title;
        portrait.id = "203";
        shadowOf(find).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("Portraits", portrait));
        assertEquals(title, text(find, R.id.tv_select));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
