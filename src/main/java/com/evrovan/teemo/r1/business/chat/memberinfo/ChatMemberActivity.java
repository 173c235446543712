/*
 * Shows a chat member's info in a ChatMemberFragment built from the launch intent's extras.
 * showChangeNameFragment can push a ChangeNameFragment over it; the back-stack entry makes back
 * return to the member screen.
 */
package com.evrovan.teemo.r1.business.chat.memberinfo;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.chat.changename.ChangeNameFragment;

public class ChatMemberActivity extends BaseActivity {

    private static final String CHATMEMBER_INFO = "chatmember_info";

    private static final String FRAGMENT_CHANGE_NAME = "fragment_change_name";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // A non-null state means the fragment manager has already restored the member fragment, so
        // adding another here would put a second copy on screen.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        ChatMemberFragment.newInstance(getIntent().getExtras()),
                        CHATMEMBER_INFO)
                .commit();
    }

    public void showChangeNameFragment(String familyId, String name){
        // The arguments use the same "familyId" and "name" keys as the chat screen's change-name
        // call.
        Bundle bundle = new Bundle();
        bundle.putString("familyId", familyId);
        bundle.putString("name", name);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content,
                        ChangeNameFragment.newInstance(bundle),
                        FRAGMENT_CHANGE_NAME)
                .addToBackStack(null)
                .commit();
    }
}
