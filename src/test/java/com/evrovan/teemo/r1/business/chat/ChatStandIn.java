package com.evrovan.teemo.r1.business.chat;

import android.os.Looper;

import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set-up for the chat tests: a logged-in parent in a family with an R1, and a bounded wait. */
public final class ChatStandIn {

    public final long me;
    public final String familyId;
    public final String deviceId;
    public final String parentId;

    private ChatStandIn(long me, JSONObject family) throws Exception {
        this.me = me;
        familyId = family.getString("family_id");
        deviceId = family.getString("device_id");
        parentId = family.getString("parent_id");
    }

    /** Logs `mobile` in, puts it in a new family with an R1 (and `parent`, if not null), loads the user. */
    public static ChatStandIn family(String mobile, String parent) throws Exception {
        long me = StandIn.login(mobile);
        JSONObject family = new JSONObject(StandIn.call("/test/chat/family",
                "token=" + LoginRepository.getInstance().getToken() + (parent == null ? "" : "&parent=" + parent)));
        final ChatStandIn chat = new ChatStandIn(me, family);
        UserRepository.getInstance().updateUserInfo();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R1UserManager.getInstance().findMemberById(chat.deviceId) != null;
            }
        });
        return chat;
    }

    /** Idles the main looper until `done` holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
