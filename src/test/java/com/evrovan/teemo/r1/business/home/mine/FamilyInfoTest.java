/*
 * Drives the family screens end to end under Robolectric: each test logs in with a device through
 * the shared helpers, seeds server records with StandIn.call, builds an activity and then polls
 * with waitFor until asynchronous loads settle before clicking rows. Results are checked two ways:
 * by the intent a click starts, popped from the ShadowActivity, and by the server's member record,
 * read back through waitForMember. Join applications enter through TcpMessageProcessor with
 * message type 34, the same path both notices take in the second test, so the local application
 * store is filled before FamilyInfoActivity is built. Each test logs in with its own mobile
 * number.
 */
package com.evrovan.teemo.r1.business.home.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.joinfamilyapply.JoinFamilyApplyDetailActivity;
import com.evrovan.teemo.r1.business.home.mine.myinfo.MyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.InviteMemberActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.TypeSelectActtivity;
import com.evrovan.teemo.r1.datasource.source.local.JoinFamilyApplyLocalSource;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.tcp.business.TcpMessageProcessor;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.home.HomeStandIn.answerDialog;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.loadUser;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.loginWithDevice;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.member;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.token;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitFor;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitForMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FamilyInfoTest {

    @Test
    public void listsTheFamilyAndAgreesAJoinApplicationFromTcp() throws Exception {
        // The second argument is a query string that seeds the device, here with permission 1,2
        // and the name Lili; the returned id is the device's user_id, checked against the Member
        // extra further down.
        final String device = loginWithDevice("13900000041", "permission=1,2&name=Lili");
        // Creates a pending application from another mobile number and returns the notice JSON;
        // its from_user_id is the applicant whose permission is later awaited on the server.
        JSONObject apply = new JSONObject(StandIn.call("/test/home/apply", "token=" + token() + "&mobile=13900000042&name=mum"));
        DataWrapper dw = new DataWrapper();
        // The processor takes the notice as UTF-8 bytes in a DataWrapper, so the JSON must be
        // encoded before dispatch.
        dw.bytes = apply.toString().getBytes("UTF-8");
        TcpMessageProcessor.HandlerWithTcpMessage(dw, 34);

        // setup() runs the create, start and resume steps, so the list starts loading here and the
        // test must wait for it.
        final FamilyInfoActivity family = Robolectric.buildActivity(FamilyInfoActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) family.findViewById(R.id.list);
        // apply title, mum's application, device title, Lili, member title, me, 7 invite rows and "other"
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of 14 only proves the adapter has every section; childCount > 5 also
                // makes sure rows 0 to 5 are laid out, since getChildAt returns null for rows not
                // yet attached.
                return list.getAdapter().getItemCount() == 14 && list.getChildCount() > 5;
            }
        });
        // Child positions follow the section order, so 1 is the first application, 3 the first
        // device and 5 the current user.
        assertEquals("mum", text(list.getChildAt(1), R.id.name));
        assertEquals("Lili", text(list.getChildAt(3), R.id.name));
        assertEquals("爸爸(我)", text(list.getChildAt(5), R.id.name));
        ShadowActivity shadow = shadowOf(family);
        // getNextStartedActivity pops the intent, so each click's intent has to be taken before
        // the next click or the checks would read the wrong screen.
        list.getChildAt(3).performClick();
        Intent baby = shadow.getNextStartedActivity();
        assertEquals(BabyInfoActivity.class.getName(), baby.getComponent().getClassName());
        // The Member passed to the baby screen is the device's own record, identified by the id
        // that loginWithDevice returned.
        assertEquals(device, ((Member) baby.getSerializableExtra("member")).user_id);
        list.getChildAt(5).performClick();
        assertEquals(MyInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).performClick();
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(JoinFamilyApplyDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The application's page: agree with normal permission.
        JoinFamilyApplyDetailActivity page = Robolectric.buildActivity(JoinFamilyApplyDetailActivity.class, detail).setup().get();
        // Normal permission is picked before agreeing, which is why the applicant's permission is
        // expected to end up as "2" rather than "1,2".
        page.findViewById(R.id.rl_privilege_normal).performClick();
        page.findViewById(R.id.tv_aggree_btn).performClick();
        // Polls the server until the applicant's record holds the chosen permission, which proves
        // the agreement reached the server.
        waitForMember(apply.getString("from_user_id"), "permission", "2");
        // After agreeing, the detail page finishes itself; the test waits for that rather than
        // checking it once.
        waitFor(finishing(page));
    }

    @Test
    public void listsOnlyTheCurrentFamilysJoinApplications() throws Exception {
        // Logs in as an admin (permission 1,2) with a device named Lili, on mobile numbers unused
        // by the other tests.
        loginWithDevice("13900300041", "permission=1,2&name=Lili");
        JSONObject apply = new JSONObject(StandIn.call("/test/home/apply", "token=" + token() + "&mobile=13900300042&name=mum"));
        // an applyBind notice for another family: it is stored, but this family's list leaves it out
        JSONObject elsewhere = new JSONObject(apply.toString()).put("applybind_id", apply.getString("applybind_id") + "0")
                .put("family_id", apply.getString("family_id") + "0").put("from_user_name", "stranger");
        // Both notices go through the same handler; elsewhere differs from apply only by a "0"
        // added to applybind_id and family_id, and by the sender's name.
        for (JSONObject notice : new JSONObject[]{apply, elsewhere}) {
            DataWrapper dw = new DataWrapper();
            dw.bytes = notice.toString().getBytes("UTF-8");
            TcpMessageProcessor.HandlerWithTcpMessage(dw, 34);
        }
        // Proves the foreign notice was stored, so its absence from the list below comes from
        // filtering by family and not from the notice being dropped.
        assertTrue(new JoinFamilyApplyLocalSource(RuntimeEnvironment.getApplication()).isApplyIdExists(elsewhere.getString("applybind_id")));

        final FamilyInfoActivity family = Robolectric.buildActivity(FamilyInfoActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) family.findViewById(R.id.list);
        // apply title, mum's application, device title, Lili, member title, me, 7 invite rows and "other"
        waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getChildCount() > 3);
        // With 14 items, as in the first test, the list holds one application row, and it is
        // mum's.
        assertEquals("mum", text(list.getChildAt(1), R.id.name));
        assertEquals("Lili", text(list.getChildAt(3), R.id.name));
    }

    @Test
    public void memberPermissionToggleAndRemovalReachTheServer() throws Exception {
        // Logs in as an admin so the member's permission and removal controls are enabled.
        loginWithDevice("13900000043", "permission=1,2");
        // Adds a second member with permission 2 and returns her user_id and her own token.
        JSONObject account = new JSONObject(StandIn.call("/test/home/member", "token=" + token() + "&mobile=13900000044&permission=2"));
        String mum = account.getString("user_id");
        // The photo edit uses mum's token, so it changes her profile, not the logged-in user's.
        StandIn.call("/user/profile/update.do", "token=" + account.getString("token") + "&photo=mum.jpg");
        // Keeps the current user's profile from before any change, to compare once the permission
        // edits are done.
        JSONObject mine = new JSONObject(StandIn.call("/user/info/get.do", "token=" + token())).getJSONObject("profile");
        // Reloads the user so the family list built next includes mum.
        loadUser();
        FamilyInfoActivity page = Robolectric.buildActivity(FamilyInfoActivity.class).setup().get();
        // device title, the R1, member title, me, mum (妈妈), 6 invite rows and "other"
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        // 12 rows = device title, R1, member title, me, mum, 6 invite rows and "other"; mum takes
        // the place of one invite row.
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getChildCount() > 4);
        // Row 4 is mum; her detail opens within the same activity, which is why the test looks up
        // rl_privilege_super on page.
        list.getChildAt(4).performClick();
        waitFor(() -> page.findViewById(R.id.rl_privilege_super) != null);

        // Super maps to permission "1,2" and normal maps to "2"; each change is awaited on the
        // server before the next click.
        page.findViewById(R.id.rl_privilege_super).performClick();
        waitForMember(mum, "permission", "1,2");
        page.findViewById(R.id.rl_privilege_normal).performClick();
        waitForMember(mum, "permission", "2");
        // mum's name and photo went with her edits, but they change only her
        JSONObject after = new JSONObject(StandIn.call("/user/info/get.do", "token=" + token())).getJSONObject("profile");
        // Name and photo of the logged-in user must equal the earlier snapshot, so mum's edits did
        // not spill onto the admin.
        assertEquals(mine.getString("name"), after.getString("name"));
        assertEquals(mine.getString("photo"), after.getString("photo"));
        // Delete asks for confirmation; answerDialog presses the OK button of that dialog.
        page.findViewById(R.id.delete).performClick();
        answerDialog(R.id.btn_ok);
        final String gone = mum;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // member returns null once the server no longer holds a record for her id.
                return member(gone) == null;
            }
        });
        // Back on the list, mum's row gives way to the invite row for 妈妈: 7 invite rows.
        waitFor(() -> page.findViewById(R.id.list) != null && ((RecyclerView) page.findViewById(R.id.list)).getChildCount() > 4
                && ((RecyclerView) page.findViewById(R.id.list)).getChildAt(4).findViewById(R.id.tips) != null);
        // Still 12 items: 1 + 1 + 1 + 1 + 7 invite rows + 1, now that the removed member's row is
        // back as an invite.
        assertEquals(12, ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void memberWithoutControlCannotChangeOthers() throws Exception {
        // Logs in with permission 2 only, so the current user has no control over other members.
        loginWithDevice("13900000045", "permission=2");
        // Passing a "member" extra opens FamilyInfoActivity on that member's detail instead of the
        // list; index 1 is the second member of the current family.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FamilyInfoActivity.class)
                .putExtra("member", R1UserManager.getInstance().getCurrentFamily().members.get(1));
        FamilyInfoActivity page = Robolectric.buildActivity(FamilyInfoActivity.class, open).setup().get();

        assertEquals(View.GONE, page.findViewById(R.id.delete).getVisibility());
        // The super permission row is disabled rather than hidden, while the delete button is
        // GONE.
        assertTrue(!page.findViewById(R.id.rl_privilege_super).isEnabled());
    }

    @Test
    public void invitesByTheServersSmsTextOrWechat() throws Exception {
        loginWithDevice("13900000046", "permission=1,2");
        // The rolename extra goes into the title, giving "邀请妈妈加入家庭" for 妈妈.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InviteMemberActivity.class).putExtra("rolename", "妈妈");
        InviteMemberActivity invite = Robolectric.buildActivity(InviteMemberActivity.class, open).setup().get();
        assertEquals("邀请妈妈加入家庭", text(invite.getWindow().getDecorView(), R.id.activity_base_title_tv));
        final ShadowActivity shadow = shadowOf(invite);

        // A permission is chosen before the SMS button, so the invite carries normal permission.
        invite.findViewById(R.id.rl_privilege_normal).performClick();
        // The SMS intent is started only after asynchronous work, so the test polls with
        // peekNextStartedActivity, which does not remove the intent.
        invite.findViewById(R.id.rl_inviteByDuanxin).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body comes from the server's text and starts with the invite-code sentence.
        assertTrue(sms.getStringExtra("sms_body").startsWith("Join my family with the invite code"));

        // With wxAppInstalled set, the screen takes the WeChat branch; lastRequest then holds the
        // request it sent.
        WXAPIFactory.wxAppInstalled = true;
        invite.findViewById(R.id.rl_inviteByWechat).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WXAPIFactory.lastRequest instanceof SendMessageToWX.Req;
            }
        });
        // The request must be a SendMessageToWX.Req carrying a WXWebpageObject, or the casts
        // throw; its URL carries the invite code.
        String url = ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastRequest).message.mediaObject).webpageUrl;
        assertTrue(url, url.contains("/invite?code="));
    }

    @Test
    public void babyInfoSendsNicknameAndSexToTheServer() throws Exception {
        String device = loginWithDevice("13900000047", "permission=1,2");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BabyInfoActivity.class)
                .putExtra("member", R1UserManager.getInstance().findMemberById(device));
        BabyInfoActivity baby = Robolectric.buildActivity(BabyInfoActivity.class, open).setup().get();
        // The device starts out as "男", stored on the server as gender "1" (checked after the name
        // change).
        assertEquals("男", text(baby.getWindow().getDecorView(), R.id.info_sex));
        ShadowActivity shadow = shadowOf(baby);

        baby.findViewById(R.id.ll_nickName).performClick();
        // Result code 1 with a nickname extra is what the nickname row accepts; the server name
        // becomes Coco.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1, new Intent().putExtra("nickname", "Coco"));
        waitForMember(device, "name", "Coco");
        // Changing the name leaves gender at "1", so the name update does not reset other fields.
        assertEquals("1", member(device).getString("gender"));

        baby.findViewById(R.id.ll_sex).performClick();
        Intent sex = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TypeSelectActtivity.class.getName(), sex.getComponent().getClassName());
        // Picking "女" from TypeSelectActtivity with RESULT_OK sets gender "0" on the server.
        shadow.receiveResult(sex, android.app.Activity.RESULT_OK, new Intent().putExtra("value", "女"));
        waitForMember(device, "gender", "0");
    }

    /**
     * Returns a condition for waitFor that holds once the activity has called finish().
     */
    private static Callable<Boolean> finishing(final android.app.Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Reads a TextView's text under root; throws if the id is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
