/*
 * Hosts the chat screen. onCreate starts SimpleMusicService and fills the whole content area with
 * a ChatFragment built from the launch extras, reusing one already restored under the "chat" tag.
 * Touch and back events go to that fragment before the activity's own handling.
 * showChangeNameFragment swaps in a ChangeNameFragment on the back stack, so back returns to chat.
 */
package com.evrovan.teemo.r1.business.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.chat.changename.ChangeNameFragment;
import com.evrovan.teemo.r1.service.SimpleMusicService;

public class ChatActivity extends BaseActivity{
    private static final String FRAGMENT_CHAT = "chat";
    private static final String FRAGMENT_MEMBER = "member";
    private static final String FRAGMENT_CHANGE_NAME = "chageName";

    private ChatFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // This runs on every onCreate, including re-creation after rotation; startService on a
        // service that is already running only delivers the intent to it again.
        Intent intent = new Intent(this, SimpleMusicService.class);
        startService(intent);

        // Keeps a reference so touch and back events can be forwarded; after a configuration change
        // or process restore it is the restored fragment, found again by its tag.
        fragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_CHAT);
        if (fragment == null) {
            fragment = ChatFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content,
                            fragment,
                            FRAGMENT_CHAT)
                    .commit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fragment.onTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is forwarded, and before normal dispatch, so the fragment sees the end of
        // each gesture even when a child view consumes the event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (fragment != null)
                fragment.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back is offered to the fragment first. Only if it returns false does the activity pop a
        // back-stack entry, for example leaving the change-name screen, or, with an empty stack,
        // fall back to the default handler.
        if (!(fragment != null && fragment.onBackPressed())) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                super.onBackPressed();
            }
            else{
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    public void showChangeNameFragment(String familyId, String name){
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
