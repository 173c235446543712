/*
 * Drives the screens that follow a first login, each test logging in its own mobile number through
 * StandIn and then checking both the app's screens and what the server now holds. The profile test
 * uploads a picked and cropped avatar and a nickname, then reloads the user inside a family to see
 * that avatar on the family screen. The back-key test confirms logout and checks that the old
 * token is refused. The role test reads the results the role picker sets, and the invite test
 * seeds a device, a family and a code before it starts. Waits go through Ui, whose toast() clears
 * the recorded toasts, so each toast check needs a new toast.
 */
package com.evrovan.teemo.r1.business.inital;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.business.home.HomeStandIn;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.findfamily.FindFamilyActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.business.inital.role.customrole.CustomRoleActivity;
import com.evrovan.teemo.r1.business.inital.role.roleselect.RoleSelectActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.evrovan.teemo.r1.business.inital.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After login: complete the profile, log out from it, pick a role, enter an invite code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void theProfileSendsTheNicknameAndTheCroppedAvatarThenOpensAddDevice() throws Exception {
        // Each test uses a mobile number of its own, so no two tests share an account on the
        // server.
        StandIn.login("13811110010");
        InitProfileActivity page = Robolectric.buildActivity(InitProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InitProfileActivity.class).putExtra("JumpType", 1)).setup().get();

        // The avatar click shows a dialog whose picture_take row starts an activity for a result.
        // The test answers it with a content Uri as if an image had been picked, and the app
        // answers that by starting the crop.
        page.findViewById(R.id.headpic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_take).performClick();
        ShadowActivity shadow = shadowOf(page);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop answer below carries an empty Intent, so the only image data the test provides
        // is this four-byte file in the activity's files directory, written before that answer
        // arrives.
        FileOutputStream out = new FileOutputStream(page.getFilesDir() + "/icon.jpg");
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waits for the upload's toast; Ui.toast clears it, so the next toast check cannot see it
        // again.
        assertEquals("上传头像成功", Ui.toast());

        text(page, R.id.nickname, "Mom");
        page.findViewById(R.id.btn_next).performClick();
        Ui.started(page, AddDeviceActivity.class);
        // Reads the profile back from the server with the token the login stored, so the nickname
        // and avatar are confirmed on the server and not just on the screen.
        JSONObject profile = new JSONObject(StandIn.call("/user/info/get.do", "token=" + LoginRepository.getInstance().getToken()))
                .getJSONObject("profile");
        assertEquals("Mom", profile.getString("name"));
        // The photo field is a JSON string inside the profile, so it is parsed a second time to
        // read its 200x200 address.
        String avatar = new JSONObject(profile.getString("photo")).getString("200x200");
        assertTrue(avatar, avatar.contains("/photo/"));

        // In a family, family info loads that avatar on the user's own row.
        StandIn.call("/test/album/family", "token=" + LoginRepository.getInstance().getToken());
        HomeStandIn.loadUser();
        FamilyInfoActivity family = Robolectric.buildActivity(FamilyInfoActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) family.findViewById(R.id.list);
        // Index 2 is read below, so the wait needs at least three bound rows.
        HomeStandIn.waitFor(() -> list.getChildCount() > 2);
        // the user's own row, below the list's title rows
        View mine = list.getChildAt(2);
        assertEquals("爸爸(我)", ((TextView) mine.findViewById(R.id.name)).getText().toString());
        String loaded = ((SimpleDraweeView) mine.findViewById(R.id.icon)).getController().toString();
        // The trailing comma after the address ends the match there, so a longer address that
        // merely starts with it does not pass.
        assertTrue(loaded, loaded.contains("uri=" + avatar + ","));
    }

    @Test
    public void backOnTheProfileAsksThenLogsOutToTheLoginScreen() {
        StandIn.login("13811110011");
        // Kept before logout, since LoginRepository's copy is empty afterwards and this one is
        // needed to ask the server.
        String token = LoginRepository.getInstance().getToken();
        InitProfileActivity page = Robolectric.buildActivity(InitProfileActivity.class).setup().get();

        // Calls onKeyDown directly; the confirmation dialog it shows is then accepted with btn_ok.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Intent login = Ui.started(page, LoginActivity.class);
        // Compared with equals, so any extra flag on the login intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("", LoginRepository.getInstance().getToken());
        // the server no longer knows the token (no data, an error)
        assertEquals("null", StandIn.call("/user/info/get.do", "token=" + token));
    }

    @Test
    public void theRolePickerReturnsASecondLevelRoleOrACustomTitle() {
        StandIn.login("13811110012");
        RoleSelectActivity page = rolePage();
        // The footer's "other" row brings in the second-level roles. Item 2 of the list is then
        // clicked with its own position and id, and the picker finishes with a level-2 role.
        footer(page).findViewById(R.id.other_role_layout).performClick();
        ListView list = (ListView) page.findViewById(R.id.lv_role);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("女儿", pick(page).tag);
        assertEquals(2, pick(page).level);

        // A fresh picker, because the first one has already set its result.
        page = rolePage();
        footer(page).findViewById(R.id.other_custom_role_layout).performClick();
        // The custom-role row starts CustomRoleActivity for a result. The test runs that screen
        // with the same request and hands its result intent back to the picker, which then sets
        // its own result with level 3.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        CustomRoleActivity custom = Robolectric.buildActivity(CustomRoleActivity.class, request).setup().get();
        text(custom, R.id.et_role, "干妈");
        custom.findViewById(R.id.btn_save).performClick();
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
        assertEquals("干妈", pick(page).tag);
        assertEquals(3, pick(page).level);
    }

    @Test
    public void anInviteCodeOpensItsFamilyAndAnUnknownOneShowsWhy() throws Exception {
        StandIn.login("13811110013");
        // Seeds a device owned by another account; the answer gives the family id that the invite
        // code INV42 is then bound to.
        JSONObject device = new JSONObject(StandIn.call("/test/device/add", "code=D42&owner=13811110014"));
        StandIn.call("/test/invite/add", "invite_code=INV42&need_apply=1&family_id=" + device.getInt("family_id"));
        InviteCodeActivity page = Robolectric.buildActivity(InviteCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteCodeActivity.class).putExtra("InvitationCode", "INV42")).setup().get();

        // Nothing is typed first, so the code comes from the InvitationCode extra the page was
        // opened with.
        page.findViewById(R.id.btn_next).performClick();
        Intent family = Ui.started(page, FindFamilyActivity.class);
        assertEquals(4, family.getIntExtra("JumpType", 0));
        assertEquals("INV42", family.getStringExtra("invite_code"));
        // The member list travels as a Serializable ArrayList, and its first entry is the seeded
        // owner.
        assertEquals("owner", ((ArrayList<Member>) family.getSerializableExtra("MemberList")).get(0).name);

        // A code the server does not know keeps the user on the page and shows the reason as a
        // toast.
        text(page, R.id.et_invite_code, "NOPE");
        page.findViewById(R.id.btn_next).performClick();
        assertEquals("邀请码无效", Ui.toast());
    }

    /** The role picker as the profile screens open it (package 5: adults), once its roles show. */
    private static RoleSelectActivity rolePage() {
        Bundle arguments = new Bundle();
        arguments.putInt("packageId", 5);
        RoleSelectActivity page = Robolectric.buildActivity(RoleSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoleSelectActivity.class).putExtra("arguments", arguments)).setup().get();
        // Polls up to 500 times until the list has an adapter, which marks the roles as loaded;
        // each Ui.idle runs the looper and sleeps 20 ms. The page is returned either way.
        for (int i = 0; i < 500 && ((ListView) page.findViewById(R.id.lv_role)).getAdapter() == null; i++) {
            Ui.idle();
        }
        return page;
    }

    /** The "other" and "custom" rows below the first-level roles. */
    private static View footer(RoleSelectActivity page) {
        ListView list = (ListView) page.findViewById(R.id.lv_role);
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last position. getView with no view to reuse builds the row
        // afresh rather than finding it on screen.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private static PortraitPackageBean.Portraits pick(Activity page) {
        // Checks RESULT_OK before reading the Portraits extra, so a picker that did not finish
        // with RESULT_OK fails here.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return (PortraitPackageBean.Portraits) shadowOf(page).getResultIntent().getSerializableExtra("Portraits");
    }
}
