/*
 * Contract for the "mine" screen: the view shows user info, leaves the family and refreshes red
 * points, and the presenter loads user info.
 */
package com.evrovan.teemo.r1.business.home.mine;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;

public interface MineContract {
    interface View extends BaseView{

        void showUserInfo(UserInfo userInfo);

        void exitFamily();

        void refreshRedPoint();
    }

    interface Presenter extends BasePresenter{
        void getUserInfo();
    }
}
