/*
 * Declares the view and presenter roles for the family screen: the presenter loads join
 * applications and family members and handles deleting a member or agreeing to a join request,
 * then reports results back through the view callbacks.
 */
package com.evrovan.teemo.r1.business.home.mine.family;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;

import java.util.List;

public interface FamilyContract {
    interface View extends BaseView {
        /**
         * The family id comes with the member list so the view can pass it on when a member is
         * opened.
         */
        void showMembers(String familyId, List<Member> members);
        void showApplys(List<NoticeTcpMessage> applys);
        void showDeleteSuccess();
        void showDeleteFail();
    }

    interface  Presenter extends BasePresenter{
        //查询成员和申请加入列表
        void getFamily();
        void getApplys();
        void deleteMember(String deivceId,String userId);
        void agreeJoinFamily(NoticeTcpMessage tcpmessage);//同意加入家庭
    }
}
