/*
 * Contract between the feed screen and its presenter: the view asks for feeds by id and direction,
 * and the presenter answers through one of two callbacks that carry the same direction.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;

import java.util.List;

public class SocialContact {
    public interface View extends BaseView {
        void getFeedDataSuccess(int direction, List<FeedItemBean> feedList);

        void getFeedDataFailed(int direction, int code, String reason);
    }

    public interface Presenter extends BasePresenter {
        void getFeedData(long id, int direction);
    }


}
