package com.evrovan.teemo.r1.business.home;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

/**
 * Contract between the home screen (the tab host) and its presenter.
 */
public interface HomeContract {

    /**
     * Home screen view. All calls come from the presenter on the main thread.
     */
    interface View extends BaseView {

        /**
         * Redraws the red points and the unread count on the tabs.
         */
        void checkTabRedPoint();

        /**
         * Closes the home screen.
         */
        void finishSelf();

        /**
         * Rebuilds the tabs for the current user's control permission.
         */
        void updateTabByPermission();
    }

    /**
     * Home screen presenter: listens on RxBus for the events that change the tabs.
     */
    interface Presenter extends BasePresenter {
    }
}
