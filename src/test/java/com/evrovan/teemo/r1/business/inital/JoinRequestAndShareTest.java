/*
 * Checks two paths that reach the app from outside: a join request told to the device owner over
 * TCP, and a WeChat share result delivered to WXEntryActivity. The first test logs in the owner,
 * waits until the device shows as bound, opens a TcpHost connection and home, and then has a
 * second account apply through the server so the apply dialog is started. The connection is closed
 * in finally whatever the outcome. The second test sets a pending response on WXAPIFactory before
 * the entry screen starts and collects WXShareSuccess events from RxBus.
 */
package com.evrovan.teemo.r1.business.inital;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.sharevoice.WXShareSuccess;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.mine.family.joinfamilyapply.JoinFamilyApplyDetailActivity;
import com.evrovan.teemo.r1.business.inital.bindapplydialog.ApplyBindDialogActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.evrovan.teemo.r1.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinRequestAndShareTest {

    @Test
    public void aJoinRequestIsShownAndCheckedByTheDevicesParent() throws Exception {
        String owner = "13800000401";
        StandIn.call("/test/device/add", "code=J401&owner=" + owner);
        StandIn.login(owner);
        MyApplication.getInstance().initData();
        // isBind reaching 1 shows that the owner's data, including the bound device, has loaded
        // before the TCP link and home are started.
        assertTrue(Screens.until(() -> R1UserManager.getInstance().currentUser.isBind == 1));
        TcpHost tcp = TcpHost.connect();
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            // Another account applies with the device's code; the stand-in tells the admin over TCP.
            JSONObject applicant = new JSONObject(StandIn.call("/test/user/add", "mobile=13800000402&name=Ming"));
            StandIn.call("/timo/bind/apply.do", "token=" + applicant.getString("token") + "&code=J401&role_name="
                    + URLEncoder.encode("叔叔", "UTF-8"));
            Intent intent = null;
            // Up to five started intents are read until one targets ApplyBindDialogActivity, since
            // home may start other screens first. If none matches, the last intent taken is used.
            for (int i = 0; i < 5 && (intent == null || !ApplyBindDialogActivity.class.getName().equals(intent.getComponent().getClassName())); i++) {
                intent = Screens.next();
            }
            ApplyBindDialogActivity dialog = Robolectric.buildActivity(ApplyBindDialogActivity.class, intent).setup().get();
            assertEquals("Ming申请以叔叔的身份加入家庭", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

            dialog.findViewById(R.id.btn_check).performClick();
            Intent detail = Screens.next();
            assertEquals(JoinFamilyApplyDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertTrue(dialog.isFinishing());
            // A second dialog is built from the same intent to check that ignoring also finishes
            // it.
            dialog = Robolectric.buildActivity(ApplyBindDialogActivity.class, intent).setup().get();
            dialog.findViewById(R.id.btn_ignore).performClick();
            assertTrue(dialog.isFinishing());

            // Agreeing makes the applicant a member of the family.
            JoinFamilyApplyDetailActivity page = Robolectric.buildActivity(JoinFamilyApplyDetailActivity.class, detail).setup().get();
            page.findViewById(R.id.tv_aggree_btn).performClick();
            // The test polls the applicant's info until its families list has an entry, which
            // shows the agreement reached the server.
            assertTrue(Screens.until(() -> StandIn.call("/user/info/get.do", "token=" + applicant.optString("token"))
                    .contains("\"families\":[{")));
        } finally {
            tcp.close();
        }
    }

    @Test
    public void aWeChatShareResultIsToldAndPosted() {
        final List<WXShareSuccess> posted = new ArrayList<>();
        // The subscription is made before the entry screen starts, so the share event it posts is
        // collected.
        RxBus.getDefault().toObservable(WXShareSuccess.class).subscribe(posted::add);
        Constants.shareType = 0;
        // An empty anonymous subclass gives a response whose only field set is errCode, equal to
        // ERR_OK.
        BaseResp ok = new BaseResp() {
        };
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // pendingResponse is set before buildActivity, so the entry screen meets it when it
        // starts.
        WXAPIFactory.pendingResponse = ok;

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(Screens.toast(entry.getString(R.string.errcode_success)));
        assertEquals(1, posted.size());
        assertTrue(entry.isFinishing());
    }
}
