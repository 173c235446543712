/*
 * Declares the view and presenter roles for the single friend-request screen: the presenter
 * handles a request, and the view reports success, failure with a code, or exit.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendapply;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

public interface FriendApplyContract {

    interface View extends BaseView{
        void handlerSuccess(int value);
        void handlerFail(int code, String msg);
        void exit();
    }

    interface Presenter extends BasePresenter{
        void handlerFriend(String user_id,long friend_id,long requestId, int value, String nick_name);
    }

}
