/*
 * Drives the device-user part of binding. A user is picked from the select grid, then the info
 * screen is filled in with avatar, nickname, birthday, gender and role, and finally the server's
 * copy is read back through StandIn. Each screen is built with Robolectric from the intent the
 * previous click started, taken from Screens.next(), so the order of clicks follows the app's
 * navigation. Answers from child screens are fed back with receiveResult or Screens.returnResult.
 * The helpers build an info screen for a given birthday, pick dates on the wheel dialog and find
 * the role_type 3 member in the user info reply.
 */
package com.evrovan.teemo.r1.business.inital;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.bindfinish.BindFinishActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.selectdeviceuser.SelectDeviceUserActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.DeviceUserInfoActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.NickNameActivity;
import com.evrovan.teemo.r1.business.inital.role.roleselect.RoleSelectActivity;
import com.evrovan.teemo.r1.custom.GridViewWithHeaderAndFooter;
import com.evrovan.teemo.r1.custom.widgit.WheelView;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.zxing.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUserInfoTest {

    @Test
    public void pickingAUserOpensItsInfo() {
        Member baby = new Member();
        baby.user_id = "777";
        baby.name = "小红";
        baby.gender = "0";
        ArrayList<Member> babys = new ArrayList<>();
        babys.add(baby);
        // One unbound user is passed with product_version 5. Cell 0 of the grid is that user. Cell
        // 1, as checked below, opens the info screen without a member.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDeviceUserActivity.class)
                .putExtra("unbindbabys", babys).putExtra("product_version", 5);
        SelectDeviceUserActivity select = Robolectric.buildActivity(SelectDeviceUserActivity.class, intent).setup().get();

        // Cell 0 sends the listed Member as the member extra, so the info screen shows its name in
        // the nickname field.
        clickCell(select, 0);
        Intent info = Screens.next();
        assertEquals(DeviceUserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("777", ((Member) info.getSerializableExtra("member")).user_id);
        DeviceUserInfoActivity shown = Robolectric.buildActivity(DeviceUserInfoActivity.class, info).setup().get();
        assertEquals("小红", text(shown, R.id.tv_nickname));

        // Cell 1 lies past the single listed user, and the intent it starts carries no member
        // extra.
        clickCell(select, 1);
        assertNull(Screens.next().getSerializableExtra("member"));
    }

    @Test
    public void fillingInTheNewDeviceUserBindsTheDevice() throws Exception {
        // A fresh phone logs in, and the code U201 is registered without an owner. Scanning it
        // therefore leads to the user picker, which the next lines build from the started intent.
        StandIn.login("13800000201");
        StandIn.call("/test/device/add", "code=U201");
        Robolectric.buildActivity(AddDeviceActivity.class,
                new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "U201")).setup();
        SelectDeviceUserActivity select = Robolectric.buildActivity(SelectDeviceUserActivity.class, Screens.next()).setup().get();
        clickCell(select, 0);
        DeviceUserInfoActivity info = Robolectric.buildActivity(DeviceUserInfoActivity.class, Screens.next()).setup().get();

        // avatar: picked from the gallery, cropped, uploaded
        info.findViewById(R.id.headpic).performClick();
        // The dialog's picture_take item starts a picker. Its result is answered with a real image
        // file, and the activity then goes on to start the crop intent checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_take).performClick();
        File picture = AddDeviceTest.qrImage("avatar");
        shadowOf(info).receiveResult(Screens.next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = Screens.next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result below carries no data. icon.jpg is written in the files dir before that
        // result is delivered, and then the upload-success toast is expected.
        FileOutputStream out = new FileOutputStream(new File(info.getFilesDir(), "icon.jpg"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(Screens.toast("上传头像成功"));

        info.findViewById(R.id.item_nickname).performClick();
        Intent nickRequest = Screens.next();
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, nickRequest).setup().get();
        ((EditText) nick.findViewById(R.id.tv_nickname)).setText("小明");
        nick.findViewById(R.id.btn_save).performClick();
        // Screens.returnResult hands NickNameActivity's result back to the info screen as the
        // answer to nickRequest. The saved name is what the server check at the end expects.
        Screens.returnResult(nick, info, nickRequest);

        // A birthday on 1 January eight years ago gives age 8. That age lands in portrait package
        // 2, which the role request below asserts, and age_category 1, which the server check
        // expects.
        String birthday = pickBirthday(info, 8);
        info.findViewById(R.id.rl_female).performClick();

        info.findViewById(R.id.relationshiplayout).performClick();
        Intent roleRequest = Screens.next();
        // packageId follows the age taken from the birthday, so the birthday must be set before
        // this click. See theAgeOfTheBirthdayPicksThePortraitPackage for the bounds.
        assertEquals(2, roleRequest.getBundleExtra("arguments").getInt("packageId"));
        RoleSelectActivity role = Robolectric.buildActivity(RoleSelectActivity.class, roleRequest).setup().get();
        final ListView roles = (ListView) role.findViewById(R.id.lv_role);
        // The test waits until the role list has more than two entries, so that position 1 exists
        // before it is clicked.
        assertTrue(Screens.until(() -> roles.getAdapter() != null && roles.getAdapter().getCount() > 2));
        // Position 1 is the father role, as the assertion after the result returns shows.
        roles.performItemClick(null, 1, 0);
        Screens.returnResult(role, info, roleRequest);
        assertEquals("爸爸", text(info, R.id.lef_type));

        info.findViewById(R.id.nextstep).performClick();
        assertEquals(BindFinishActivity.class.getName(), Screens.nextName());

        // Every field set on the screen is checked as the server stored it: gender 0 comes from
        // the female option, age_category 1 from the eight-year-old birthday, binded is 1, and the
        // photo URL carries the 200x200 size.
        JSONObject user = deviceUser();
        assertEquals("小明", user.getString("name"));
        assertEquals(birthday, user.getString("birthday"));
        assertEquals("0", user.getString("gender"));
        assertEquals("爸爸", user.getString("role_name"));
        assertEquals("1", user.getString("age_category"));
        assertEquals("1", user.getString("binded"));
        assertTrue(user.getString("photo").contains("200x200"));
    }

    @Test
    public void aDeviceBoundAtOnceGetsItsUserProfileUpdated() throws Exception {
        StandIn.login("13800000202");
        // With confirm=0 the scan skips the user picker and opens the info screen directly. That
        // screen starts on the name R1.
        StandIn.call("/test/device/add", "code=U202&confirm=0");
        Robolectric.buildActivity(AddDeviceActivity.class,
                new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "U202")).setup();
        DeviceUserInfoActivity info = Robolectric.buildActivity(DeviceUserInfoActivity.class, Screens.next()).setup().get();
        assertEquals("R1", text(info, R.id.tv_nickname));

        // Seventy years ago falls in package 4. The role is answered directly below, so the
        // package is not checked here.
        String birthday = pickBirthday(info, 70);
        info.findViewById(R.id.rl_male).performClick();
        info.findViewById(R.id.relationshiplayout).performClick();
        // The role request is not opened as a screen. It is answered with a Portraits object,
        // whose id 400 must come back from the server as portrait_id.
        PortraitPackageBean.Portraits grandpa = new PortraitPackageBean.Portraits();
        grandpa.tag = "爷爷";
        grandpa.id = "400";
        shadowOf(info).receiveResult(Screens.next(), Activity.RESULT_OK, new Intent().putExtra("Portraits", grandpa));
        info.findViewById(R.id.nextstep).performClick();
        assertEquals(BindFinishActivity.class.getName(), Screens.nextName());

        JSONObject user = deviceUser();
        assertEquals(birthday, user.getString("birthday"));
        // Gender 1 comes from the male option, compared with 0 for the female option in the
        // previous test.
        assertEquals("1", user.getString("gender"));
        assertEquals("400", user.getString("portrait_id"));
    }

    @Test
    public void theAgeOfTheBirthdayPicksThePortraitPackage() {
        // Traced cases: (0,0) is today, age 0, package 2. (19,1) is one day short of 19, still
        // package 2. (19,0) turns 19 today, package 5. (60,1) is one day short of 60, package 5.
        // (60,0) is 60, package 4. The bounds sit at 19 and 60 years, and a birthday falling on
        // today's date already counts the new year.
        assertEquals(2, packageOf(birthdayYearsAgo(0, 0)));
        assertEquals(2, packageOf(birthdayYearsAgo(19, 1)));
        assertEquals(5, packageOf(birthdayYearsAgo(19, 0)));
        assertEquals(5, packageOf(birthdayYearsAgo(60, 1)));
        assertEquals(4, packageOf(birthdayYearsAgo(60, 0)));
    }

    @Test
    public void anEmptyOrFutureBirthdayIsRefused() {
        // With a null birthday, both the role row and the next-step button refuse with toasts, and
        // no screen is started.
        DeviceUserInfoActivity info = infoOf(null);
        info.findViewById(R.id.relationshiplayout).performClick();
        assertTrue(Screens.toast("请首先填写生日信息~"));
        info.findViewById(R.id.nextstep).performClick();
        assertTrue(Screens.toast(info.getString(R.string.birthnull)));
        assertNull(Screens.started());

        // The date picker starts on today and has nothing to finish with until a wheel moves; no
        // wheel goes past today.
        info.findViewById(R.id.birthlayout).performClick();
        Screens.finishButton().performClick();
        assertEquals("", text(info, R.id.bir_type));
        // Setting each wheel to 0 first makes sure a wheel has moved. Setting them all to
        // Integer.MAX_VALUE then asks for the latest date, and the result must equal
        // birthdayYearsAgo(0, 0).
        for (WheelView wheel : Screens.wheels()) {
            wheel.setCurrentItem(0);
        }
        for (WheelView wheel : Screens.wheels()) {
            wheel.setCurrentItem(Integer.MAX_VALUE);
        }
        Screens.finishButton().performClick();
        assertEquals(birthdayYearsAgo(0, 0), text(info, R.id.bir_type));

        // A birthday one day in the future passes the empty check but is refused on the role row
        // with its own toast.
        infoOf(birthdayYearsAgo(0, 1)).findViewById(R.id.relationshiplayout).performClick();
        assertTrue(Screens.toast("请首先确认是否填写正确的生日信息~"));
        assertNull(Screens.started());
    }

    /**
     * Opens the role picker on a screen built with this birthday and returns the packageId the
     * request carries. The birthday must be accepted, because a refused one starts no screen.
     */
    private static int packageOf(String birthday) {
        infoOf(birthday).findViewById(R.id.relationshiplayout).performClick();
        return Screens.next().getBundleExtra("arguments").getInt("packageId");
    }

    /**
     * Builds a fresh info screen for a member named R1 with gender 1, user_id 0 and the given
     * birthday, which may be null.
     */
    private static DeviceUserInfoActivity infoOf(String birthday) {
        Member member = new Member();
        member.user_id = "0";
        member.name = "R1";
        member.gender = "1";
        member.birthday = birthday;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceUserInfoActivity.class).putExtra("member", member);
        return Robolectric.buildActivity(DeviceUserInfoActivity.class, intent).setup().get();
    }

    /** yyyy-MM-dd of today minus the years, plus the days. */
    private static String birthdayYearsAgo(int years, int days) {
        // Years are subtracted before days are added, so (19, 1) is one day after the date 19
        // years back, which is one day short of age 19. Calendar rolls the month and year over as
        // needed, MONTH is zero-based so 1 is added, and Locale.US keeps the digits ASCII.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Picks 1 January of the year so many years ago in the date dialog; returns the date shown. */
    private static String pickBirthday(DeviceUserInfoActivity info, int yearsAgo) {
        info.findViewById(R.id.birthlayout).performClick();
        List<WheelView> wheels = Screens.wheels();
        // The year wheel counts from 1900, so the item index is the wanted year minus 1900. Item 0
        // on the month and day wheels gives 1 January, which the assertion below checks.
        wheels.get(0).setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo - 1900);
        wheels.get(1).setCurrentItem(0);
        wheels.get(2).setCurrentItem(0);
        Screens.finishButton().performClick();
        String shown = text(info, R.id.bir_type);
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - yearsAgo) + "-01-01", shown);
        return shown;
    }

    /** Taps a cell of the device-user grid (cells follow the header row). */
    private static void clickCell(SelectDeviceUserActivity select, int cell) {
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) select.findViewById(R.id.grid);
        // Each header takes a whole row of cells, so the first user cell comes after the header
        // count times the column count. Math.max keeps at least one column when getNumColumns
        // reports 0 or less. For example, one header and 3 columns put cell 0 at position 3.
        int first = grid.getHeaderViewCount() * Math.max(1, grid.getNumColumns());
        grid.performItemClick(null, first + cell, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device user of the logged-in user's family, as the server now keeps it. */
    private static JSONObject deviceUser() throws Exception {
        // Reads the user info with the token the app stored, so it reflects the account logged in
        // last. The first family is the one just bound.
        JSONObject info = new JSONObject(StandIn.call("/user/info/get.do", "token=" + LoginRepository.getInstance().getToken()));
        JSONArray members = info.getJSONArray("families").getJSONObject(0).getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            // role_type 3 marks the device user among the family's members. If no member has it,
            // the AssertionError below ends the test.
            if (members.getJSONObject(i).getInt("role_type") == 3) {
                return members.getJSONObject(i);
            }
        }
        throw new AssertionError("no device user");
    }
}
