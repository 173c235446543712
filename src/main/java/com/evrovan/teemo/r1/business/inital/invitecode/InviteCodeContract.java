/*
 * Pairs the invite-code view and presenter. The presenter reports a checked code only through
 * jump2FindFamily, and shows errors itself.
 */
package com.evrovan.teemo.r1.business.inital.invitecode;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.Member;

import java.util.ArrayList;

/**
 * Invite-code screen: the presenter checks a code with the server, the view moves on to the
 * family it belongs to.
 */
public interface InviteCodeContract {

    interface View extends BaseView {
        /**
         * jumpType 3 joins the family at once, 4 applies to join it.
         */
        void jump2FindFamily(int jumpType, String inviteCode, ArrayList<Member> members);
    }

    interface Presenter extends BasePresenter {
        /**
         * Expects a trimmed, non-blank code; the fragment checks this before calling.
         */
        void checkInviteCode(String inviteCode);
    }
}
