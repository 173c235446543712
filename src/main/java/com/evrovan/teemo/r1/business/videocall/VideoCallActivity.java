/*
 * Opens the video call screen and routes the back key. onCreate builds one VideoCallFragment from
 * the launch Intent's Bundle and tags it so it can be found again. onKeyDown looks the fragment up
 * by that tag and lets it answer back presses while nothing sits on the back stack.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.base.BaseFrag;

/**
 * Hosts the video call screen. The Intent extra "arguments" is the Bundle that VideoCallFragment
 * reads (type, callId, callType/CallType, LocalUserId, callMembers, userName, userHeadImage,
 * offlineCallStamp, makeCallDelay). The invite list is stacked over the call screen by the
 * fragment itself (InviteFragment, in R.id.dialog_container, on the back stack).
 */
public class VideoCallActivity extends BaseActivity {

    private static final String FRAGMENT_VIDEOCALL = "fragment_videocall";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment restored by the FragmentManager is kept, so the call screen is not built a
        // second time.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIDEOCALL) == null) {
            VideoCallFragment fragment = new VideoCallFragment();
            // getBundleExtra returns null when the "arguments" extra is absent, and the fragment
            // is then given null arguments.
            fragment.setArguments(getIntent().getBundleExtra("arguments"));
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content,
                            fragment,
                            FRAGMENT_VIDEOCALL)
                    .commit();
        }
    }

    /**
     * Back goes to the call fragment, which hangs up and leaves, unless the invite list is open:
     * then the normal back handling closes the list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back stack count of 0 means no stacked screen is open, so the key belongs to the call
        // fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIDEOCALL);
            // A fragment that returns true has used the key. False, or a fragment that is not a
            // BaseFrag, falls through to the activity's usual handling below.
            if (fragment instanceof BaseFrag && ((BaseFrag) fragment).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
