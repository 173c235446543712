/*
 * Single-fragment host that places ChatTwoMemberFragment over the whole content area, passing the
 * intent's extras as its arguments.
 */
package com.evrovan.teemo.r1.business.chat.memberinfo;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the member page of a two-person chat (chattype 2). The "session" extra from the chat
 * screen is handed unchanged to the fragment.
 */
public class ChatTwoMemberActivity extends BaseActivity {

    private static final String CHAT_TWO_MEMBER_INFO = "chat_two_member_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace in android.R.id.content fills the window without a layout of its own; the tag
        // lets the fragment be found with findFragmentByTag.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        ChatTwoMemberFragment.newInstance(getIntent().getExtras()),
                        CHAT_TWO_MEMBER_INFO)
                .commit();
    }
}
