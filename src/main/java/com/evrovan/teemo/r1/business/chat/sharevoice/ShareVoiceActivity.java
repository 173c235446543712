/*
 * Fills the whole content area with a ShareVoiceFragment created from the launch intent's extras,
 * under the "fragment_share_voice" tag.
 */
package com.evrovan.teemo.r1.business.chat.sharevoice;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

public class ShareVoiceActivity extends BaseActivity {

    private static final String FRAGMENT_SHAREVOICE = "fragment_share_voice";

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        // A new fragment is built and swapped in on every onCreate, including re-creation.
        ShareVoiceFragment fragment = ShareVoiceFragment.create(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content,
                        fragment,
                        FRAGMENT_SHAREVOICE)
                .commit();
    }
}
