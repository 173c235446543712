package com.evrovan.teemo.r1.business.inital;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.sharevoice.WXShareSuccess;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.home.mine.family.joinfamilyapply.JoinFamilyApplyDetailActivity;
import com.evrovan.teemo.r1.business.inital.bindapplydialog.ApplyBindDialogActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinRequestAndShareTest {

    @Test
    public void aJoinRequestIsShownAndCheckedByTheDevicesParent() {
        String owner = "13800000401";
        StandIn.call("/test/device/add", "code=J401&owner=" + owner);
        StandIn.login(owner);
        UserRepository.getInstance().updateUserInfo();
        assertTrue(Screens.until(() -> R1UserManager.getInstance().currentUser.isBind == 1));

        NoticeTcpMessage notice = new NoticeTcpMessage();
        notice.chat_type = "notice";
        notice.notice_type = "applyBind";
        notice.applybind_id = "9";
        notice.content = "叔叔申请加入家庭";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyBindDialogActivity.class).putExtra("apply", notice);
        ApplyBindDialogActivity dialog = Robolectric.buildActivity(ApplyBindDialogActivity.class, intent).setup().get();
        assertEquals("叔叔申请加入家庭", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

        dialog.findViewById(R.id.btn_check).performClick();
        Intent detail = Screens.next();
        assertEquals(JoinFamilyApplyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", ((NoticeTcpMessage) detail.getSerializableExtra("apply")).applybind_id);
        assertTrue(dialog.isFinishing());

        dialog = Robolectric.buildActivity(ApplyBindDialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.btn_ignore).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aWeChatShareResultIsToldAndPosted() {
        final List<WXShareSuccess> posted = new ArrayList<>();
        RxBus.getDefault().toObservable(WXShareSuccess.class).subscribe(posted::add);
        Constants.shareType = 0;
        BaseResp ok = new BaseResp() {
        };
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        WXAPIFactory.pendingResponse = ok;

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(Screens.toast(entry.getString(R.string.errcode_success)));
        assertEquals(1, posted.size());
        assertTrue(entry.isFinishing());
    }
}
