/*
 * Exercises MyInfoActivity against the server: each edit opens a picker screen, the test answers
 * it with receiveResult, and waitForMember polls until the server's record shows the new value.
 * The avatar path chains a dialog, an image pick and a crop, with the crop's output file written
 * by the test. The second test logs in twice to compare an admin, whom leaving is refused, with a
 * normal member, who leaves and is sent to add a device.
 */
package com.evrovan.teemo.r1.business.home.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.home.mine.myinfo.InputPhoneActivity;
import com.evrovan.teemo.r1.business.home.mine.myinfo.MyInfoActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.home.HomeStandIn.answerDialog;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.loginWithDevice;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.member;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitFor;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitForMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    @Test
    public void editsPhoneNicknameAndAvatarOnTheServer() throws Exception {
        loginWithDevice("13900000031", "permission=1,2");
        // The user id is turned into a String for member lookups.
        String me = "" + LoginRepository.getInstance().getUserId();
        final MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // The role text "爸爸" appears only after the info loads.
        waitFor(shows(info, R.id.info_role, "爸爸"));
        // Permission 1,2 shows as the admin label "管理员权限".
        assertEquals("管理员权限", ((TextView) info.findViewById(R.id.tv_mypermission)).getText().toString());
        ShadowActivity shadow = shadowOf(info);

        info.findViewById(R.id.info_phone).performClick();
        Intent phone = shadow.getNextStartedActivityForResult().intent;
        assertEquals(InputPhoneActivity.class.getName(), phone.getComponent().getClassName());
        // Result code 1 with an "info" extra carries the new phone number back to the info screen.
        shadow.receiveResult(phone, 1, new Intent().putExtra("info", "13811112222"));
        waitForMember(me, "phone", "13811112222");

        info.findViewById(R.id.info_nickname).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1, new Intent().putExtra("nickname", "Dad"));
        waitForMember(me, "name", "Dad");

        info.findViewById(R.id.info_icon).performClick();
        // The avatar row opens a dialog; picture_take starts a request whose result is an image
        // URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_take).performClick();
        // Returning an image URI makes the screen start a crop request next, using the standard
        // camera crop action.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Before answering the crop, the test writes a small icon.jpg into the files directory,
        // then returns RESULT_OK with no data.
        FileOutputStream cropped = new FileOutputStream(new File(info.getFilesDir(), "icon.jpg"));
        cropped.write(new byte[]{1, 2, 3});
        cropped.close();
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        final String id = me;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The upload is done once the server's photo URL contains "200x200".
                return member(id).optString("photo").contains("200x200");
            }
        });
    }

    @Test
    public void leavingTheFamilyOpensAddDeviceButAnAdminMustUnbindFirst() throws Exception {
        loginWithDevice("13900000032", "permission=1,2");
        MyInfoActivity admin = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        waitFor(shows(admin, R.id.info_role, "爸爸"));
        // An admin tapping exit gets a notice instead of leaving; answerDialog returns its text
        // after pressing btn_know.
        admin.findViewById(R.id.exit_family).performClick();
        assertEquals("必须先解绑R1设备，才能退出家庭!", answerDialog(R.id.btn_know));
        // The admin is still a member on the server after the refused exit.
        assertTrue(member("" + LoginRepository.getInstance().getUserId()) != null);

        // A second login as a normal member (permission 2) replaces the admin session.
        loginWithDevice("13900000033", "permission=2");
        MyInfoActivity member = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        waitFor(shows(member, R.id.tv_mypermission, "普通权限"));
        member.findViewById(R.id.exit_family).performClick();
        // A normal member is asked to confirm; pressing OK starts the leave.
        assertEquals("确认要退出家庭吗？", answerDialog(R.id.btn_ok));
        ShadowActivity shadow = shadowOf(member);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        assertEquals(AddDeviceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // After leaving, the server has no record for the user, and AddDeviceActivity was started.
        assertNull(member("" + LoginRepository.getInstance().getUserId()));
    }

    /**
     * Returns a waitFor condition that holds once the TextView shows exactly the given text.
     */
    private static Callable<Boolean> shows(final Activity activity, final int view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(view)).getText().toString());
            }
        };
    }
}
