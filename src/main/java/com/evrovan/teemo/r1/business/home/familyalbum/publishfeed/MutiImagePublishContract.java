/*
 * Two nested interfaces pair the publish view and its presenter. publishArray takes the day
 * groups, and the view learns the outcome through publishSuccess or publishFailed.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.publishfeed;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.PublishDayMediaItems;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;

import java.util.List;

/**
 * Contract between the multi-image publish screen and its presenter: the presenter turns each day
 * group into one feed and reports the queued feeds back to the view.
 */
public interface MutiImagePublishContract {

    interface View extends BaseView {
        /**
         * Receives the feed beans that were queued, one per day group.
         */
        void publishSuccess(List<FeedItemBean> feedArray);

        void publishFailed(String msg);
    }

    interface Presenter extends BasePresenter {
        void publishArray(List<PublishDayMediaItems> publishArray);
    }
}
