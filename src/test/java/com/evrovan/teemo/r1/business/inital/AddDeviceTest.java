/*
 * Checks the add-device flow: the server gets devices registered with flags through
 * /test/device/add, and AddDeviceActivity is opened with a code, either from a scanned QR image or
 * as an extra. The first test goes through CaptureActivity with a generated QR picture and hands
 * its result back to the add screen. The second maps each bind answer to the screen that follows,
 * with the error number or jump type it carries, and checks that an unknown code only shows a
 * toast.
 */
package com.evrovan.teemo.r1.business.inital;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.BindFailActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.selectdeviceuser.SelectDeviceUserActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.DeviceUserInfoActivity;
import com.evrovan.teemo.r1.business.inital.findfamily.FindFamilyActivity;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @Test
    public void scanningAFreeDeviceLeadsToPickingItsUser() throws Exception {
        StandIn.login("13800000101");
        // Registers a free device whose product_version is 7; both reach the next screen.
        StandIn.call("/test/device/add", "code=R1FREE101&product_version=7");

        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        add.findViewById(R.id.btn_scan).performClick();
        Intent scan = Screens.next();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The camera is a device: the run shows it a picture of the device's QR code.
        Intent shown = new Intent(scan).putExtra(CaptureActivity.EXTRA_IMAGE, qrImage("R1FREE101").getPath());
        // The calling activity is set before setup so the capture result is addressed to the add
        // screen.
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, shown);
        shadowOf(capture.get()).setCallingActivity(add.getComponentName());
        capture.setup();
        // setup decodes the image at EXTRA_IMAGE; RESULT_OK means the code was read.
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
        // Hands the capture result back to the add screen for the scan request.
        Screens.returnResult(capture.get(), add, scan);

        Intent pick = Screens.next();
        assertEquals(SelectDeviceUserActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(7, pick.getIntExtra("product_version", 0));
        // A free device with no former users passes an empty unbindbabys list.
        assertTrue(((ArrayList<?>) pick.getSerializableExtra("unbindbabys")).isEmpty());
    }

    @Test
    public void theBindAnswerDecidesTheNextScreen() throws Exception {
        String me = "13800000102";
        StandIn.login(me);
        // Each code is registered with one condition: expired, halted, offline, owned by another
        // user, owned by me, free, or bound without confirmation.
        StandIn.call("/test/device/add", "code=B102EXP&expired=1");
        StandIn.call("/test/device/add", "code=B102HALT&halted=1");
        StandIn.call("/test/device/add", "code=B102OFF&online=0");
        StandIn.call("/test/device/add", "code=B102OTHER&owner=13800000192");
        final String mine = new JSONObject(StandIn.call("/test/device/add", "code=B102MINE&owner=" + me)).getString("family_id");
        StandIn.call("/test/device/add", "code=B102FREE");
        StandIn.call("/test/device/add", "code=B102ATONCE&confirm=0");
        // The user info is refreshed, and the test waits until the current family is the one from
        // the B102MINE device.
        UserRepository.getInstance().updateUserInfo();
        assertTrue(Screens.until(() -> mine.equals(R1UserManager.getInstance().currentUser.familyId)));

        // Bind failures carry errnum: 1 for expired, 2 for halted and 0 for offline.
        assertEquals(1, scan("B102EXP", BindFailActivity.class).getIntExtra("errnum", -1));
        assertEquals(2, scan("B102HALT", BindFailActivity.class).getIntExtra("errnum", -1));
        assertEquals(0, scan("B102OFF", BindFailActivity.class).getIntExtra("errnum", -1));
        // A device owned elsewhere sends to FindFamilyActivity with JumpType 1, one in my own
        // family with JumpType 2.
        assertEquals(1, scan("B102OTHER", FindFamilyActivity.class).getIntExtra("JumpType", 0));
        assertEquals(2, scan("B102MINE", FindFamilyActivity.class).getIntExtra("JumpType", 0));
        scan("B102FREE", SelectDeviceUserActivity.class);
        // With confirm=0 the bind goes straight to DeviceUserInfoActivity with a new Member named
        // "R1".
        Member made = (Member) scan("B102ATONCE", DeviceUserInfoActivity.class).getSerializableExtra("member");
        assertEquals("R1", made.name);

        // An unknown code shows the invalid-code toast and starts no screen.
        Robolectric.buildActivity(AddDeviceActivity.class,
                new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "NOSUCHCODE")).setup();
        assertTrue(Screens.toast("无效的设备二维码"));
        assertNull(Screens.started());
    }

    /** Opens the add-device screen with a code scanned elsewhere (a home screen's scan button). */
    private static Intent scan(String code, Class<?> expected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)
                .putExtra(CaptureActivity.EXTRA_RESULT, code);
        Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
        Intent next = Screens.next();
        // The code is the failure message, so a wrong screen names the code that caused it.
        assertEquals(code, expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Renders text as a 240x240 black-on-white QR PNG in a temp file that is deleted when the JVM
     * exits.
     */
    static File qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // Each set module becomes a black pixel and every other pixel white, one pixel per matrix
        // cell.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
