/*
 * Hosts either the family overview fragment or a single member's info fragment in the content
 * root, chosen by whether a "member" extra is present. showFamilyMember pushes the member view
 * onto the back stack so Back returns to the previous fragment, while showMember replaces the
 * content without a back stack entry.
 */
package com.evrovan.teemo.r1.business.home.mine.family;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.Member;

public class FamilyInfoActivity extends BaseActivity {

    private static final String FAMILY_INFO = "family_info";
    private static final String MEMBER_INFO = "member_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Member family_member = (Member) getIntent().getSerializableExtra("member");
        String familyId = getIntent().getStringExtra("familyId");
        int from = getIntent().getIntExtra("fromPage", 0);
        // After recreation the fragment manager restores the fragment that was showing, so
        // returning here avoids adding a second copy.
        if (savedInstanceState != null) {
            return;
        }
        if (family_member != null) {
            showMember(familyId, family_member, from);
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, FamilyInfoFragment.newInstance(), FAMILY_INFO)
                    .commit();
        }
    }

    /**
     * The back stack entry means pressing Back restores the fragment that was replaced here.
     */
    public void showFamilyMember(String familyId, Member member, int from) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content,
                        MemberInfoFragment.newInstance(familyId, member, from),
                        MEMBER_INFO)
                .addToBackStack(null)
                .commit();
    }

    public void showMember(String familyId, Member member, int from) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, MemberInfoFragment.newInstance(familyId, member, from),
                        MEMBER_INFO)
                .commit();
    }
}
