/*
 * Checks inviting during an accepted outgoing call. The invite list offers only family members who
 * are not yet in the call. Picking one sends an invite naming them and removes the list. The
 * invitee's accept then adds them to the app's member list and video views, and their hang-up
 * removes them while the call with the device goes on.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.custom.videocall.ListUsersView;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void invitesAParentWhoJoinsTheCall() throws Exception {
        // The second number gives the family its parent, read next as the one to invite.
        CallHost host = new CallHost("13900000011", "13900000012");
        String parent = host.family.getJSONArray("parents").getString(0);
        VideoCallActivity screen = host.callOut();
        CallHost.until(() -> ILVCallManager.remoteAccept(host.device));
        CallHost.wait(1);

        screen.findViewById(R.id.iv_invite_people).performClick();
        CallHost.wait(1);
        // the family's members not in the call: the other parent
        ListUsersView list = (ListUsersView) screen.findViewById(R.id.rlv_invites);
        assertEquals(1, list.getAdapter().getItemCount());
        // With the app and the device in the call, the tip counts two people in and two more who
        // can be invited.
        assertEquals("当前2人通话，还可邀请2人", ((TextView) screen.findViewById(R.id.txt_tips)).getText().toString());
        list.getChildAt(0).performClick();
        // Waits until the SDK lists the parent among the current room's members, which shows the
        // invite was placed.
        CallHost.until(() -> ILVCallManager.getInstance().getCallMembers(ILiveRoomManager.getInstance().getRoomId()).contains(parent));
        assertEquals(parent, host.sent("invite").getJSONObject(0).getJSONObject("data").getJSONArray("to_ids").getString(0));
        // After a pick the list view is no longer found on the screen.
        assertNull(screen.findViewById(R.id.rlv_invites));

        ILVCallManager.remoteAccept(parent);
        CallHost.wait(1);
        assertTrue(R1VideoCallManager.getInstance().getmCallMembers().contains(parent));
        // Any index other than -1 counts as the parent having a video view of type 1.
        assertNotEquals(-1, R1VideoCallManager.getInstance().getAvRootView().findUserViewIndex(parent, 1));

        ILVCallManager.remoteHangup(parent);
        // The leave toast carries the member's name, here parent, and the screen stays open
        // because the device is still in the call.
        assertEquals("parent已退出通话", CallHost.toast());
        assertFalse(R1VideoCallManager.getInstance().getmCallMembers().contains(parent));
        assertFalse(screen.isFinishing());
        host.close();
    }
}
