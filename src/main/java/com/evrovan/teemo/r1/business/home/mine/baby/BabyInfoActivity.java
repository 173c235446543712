/*
 * Activity shell that puts BabyInfoFragment in the content area on a fresh start, built from the
 * "member" intent extra. After recreation the fragment manager restores the fragment itself.
 */
package com.evrovan.teemo.r1.business.home.mine.baby;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.Member;

/**
 * Hosts the device user's ("baby") info page. The "member" extra is handed to BabyInfoFragment,
 * which returns the edited member to the caller with BabyInfoFragment.Result_Code.
 */
public class BabyInfoActivity extends BaseActivity {

    private static final String FRAGMENT_BABY_INFO = "fragment_baby_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The extra is cast and passed on unchanged; when it is missing, the fragment receives
            // null.
            Member member = (Member) getIntent().getSerializableExtra("member");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, BabyInfoFragment.newInstance(member), FRAGMENT_BABY_INFO)
                    .commit();
        }
    }
}
