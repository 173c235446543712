/*
 * Declares the view and presenter interfaces for a friend screen. A presenter loads the friend
 * list and the pending-request list, and it handles a single request. The view receives those
 * lists, success or failure callbacks carrying a value or an error code, and friend-application
 * events. The PendingView and PendingPresenter pair covers only the pending list.
 */
package com.evrovan.teemo.r1.business.devmanager.friend;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.Friend;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;

import java.util.List;

public interface FriendContract {
    interface View extends BaseView{
        void showFriendList(List<Friend> friendList);
        void showError(String msg);
        void showEmpty();
        void showPendingList(List<PendingFriend> friendList);
        void handlerSuccess(int value);
        void handlerFail(int code, String message);
        void onFriendEvent(FriendApplyEvent friendApplyEvent);
    }

    interface PendingView extends BaseView{
        void showPendingList(List<PendingFriend> friendList);
        void showEmpty();
        void handlerSuccess(int value);
        void handlerFail(String message);
    }

    interface Presenter extends BasePresenter{
        void getFriendList(String user_id);
        void getPendingList(String user_id);
        /**
         * In FriendListPresenter, value is passed back unchanged to the view's handlerSuccess, and
         * FriendListFragment sends 1 when agreeing to a request.
         */
        void handlerFriend(String user_id, long friend_id, long requestId, int value, String nick_name);
    }

    interface PendingPresenter extends BasePresenter{
        void getPendingList(String user_id);
    }
}
