/*
 * Declares two presenter/view pairs for friend search. The first runs an account search and
 * reports a result list, an empty result or an error. The second adds or deletes a single found
 * user by id and reports success, or failure with a numeric code and a message.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendsearch;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.FriendSearch;

import java.util.List;

public interface FriendSearchContract {
    interface Presenter extends BasePresenter {
        void search(String userId,String account);
    }

    interface View extends BaseView {
        void showList(List<FriendSearch> bean);
        void showEmpty();
        void showError(String message);

    }

    interface SearchItemPresenter extends BasePresenter {
        void addFriend(String userId,long deviceId,String note);
        void deleteFriend(String userId,long deviceId);
    }

    interface SearchItemView extends BaseView {
        void showAddSuccess();
        void showAddFail(int code,String message);
        void showDeleteSuccess();
        void showDeleteFail(int code,String message);
    }

}
