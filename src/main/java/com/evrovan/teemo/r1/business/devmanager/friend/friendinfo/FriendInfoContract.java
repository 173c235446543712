/*
 * Pairs the presenter calls for loading and renaming a friend with the view callbacks that report
 * the outcome. The fragments in this package pass the friend's id as the deviceId argument.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendinfo;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.Friend;

public interface FriendInfoContract {
    interface Presenter extends BasePresenter {
        void getFriendInfo(String userId,long deviceId);
        void changeNickname(String userId,long deviceId,String nickName);
    }

    interface View extends BaseView {
        void showInfo(Friend friend);
        void showError(String message);
        void showDeleteSuccess();
        void showChangeSuccess();
    }
}
