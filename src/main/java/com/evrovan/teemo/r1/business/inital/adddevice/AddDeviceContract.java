/*
 * Splits the add-device screen into a presenter that binds a scanned code or logs out, and a view
 * whose methods each open the screen for one kind of answer.
 */
package com.evrovan.teemo.r1.business.inital.adddevice;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.BindRequest;
import com.evrovan.teemo.r1.bean.datasource.Member;

import java.util.ArrayList;

/**
 * Add-device screen: the presenter sends the scanned bind code and picks where the answer leads,
 * the view opens that screen.
 */
public interface AddDeviceContract {

    interface View extends BaseView {
        /**
         * jumpType 1 applies to join the device's family, 2 shows a family the user is already in.
         */
        void jump2FindFamily(int jumpType, BindRequest request, String code);

        /**
         * AddDeviceFragment passes both the member list and the product version on unchanged as
         * extras of the next screen.
         */
        void jump2SelectDeviceUser(ArrayList<Member> unbindbabys, int productVersion);

        void jump2DeviceUserInfo(Member member, int productVersion);

        /**
         * Handed on by AddDeviceFragment unchanged as the "errnum" extra.
         */
        void jump2BindFail(int errnum);

        void showLogoutSuccess();
    }

    interface Presenter extends BasePresenter {
        void bindRequest(String code);

        void logout();
    }
}
