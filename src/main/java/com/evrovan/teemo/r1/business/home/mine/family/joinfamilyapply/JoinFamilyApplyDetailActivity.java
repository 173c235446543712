/*
 * Shows the apply-detail fragment in the content view and hands it the launch extras unchanged as
 * its arguments.
 */
package com.evrovan.teemo.r1.business.home.mine.family.joinfamilyapply;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the detail page of one join-family application. The launch extras (the "apply"
 * NoticeTcpMessage) become the fragment's arguments.
 */
public class JoinFamilyApplyDetailActivity extends BaseActivity {

    /**
     * Tag under which the detail fragment is put in the content view.
     */
    private static final String FRAGMENT_APPLY_DETAIL = "fragment_join_family_apply_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start: after recreation the fragment manager brings back the fragment
        // with its arguments, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content,
                            JoinFamilyApplyDetailFragment.newInstance(getIntent().getExtras()),
                            FRAGMENT_APPLY_DETAIL)
                    .commit();
        }
    }
}
