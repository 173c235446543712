/*
 * Pairs the stranger-guide View and Presenter types, which add nothing to their base interfaces.
 */
package com.evrovan.teemo.r1.business.inital.strangerguide;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

public interface StrangerGuideContract {

    interface View extends BaseView {}

    interface Presenter extends BasePresenter {}

}
