package com.evrovan.teemo.r1.business.devmanager;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.Member;

/**
 * Contract between the device-manager screen and its presenter; the presenter calls back into the
 * view only through these methods.
 */
public interface ManagerContract {
    interface View extends BaseView {
        void updateRedPoint();

        void showMember(Member member);

        void finish();
    }

    interface Presenter extends BasePresenter {

        /**
         * Asks the repository to re-sync the user data after a profile change.
         */
        void updateUserInfo();
    }
}
