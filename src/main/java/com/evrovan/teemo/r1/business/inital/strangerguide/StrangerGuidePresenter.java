/*
 * Holds the view given at construction and returns it from getView; subscribe and unsubscribe do
 * nothing.
 */
package com.evrovan.teemo.r1.business.inital.strangerguide;

import com.evrovan.teemo.r1.base.BaseView;

public class StrangerGuidePresenter implements StrangerGuideContract.Presenter {

    private StrangerGuideContract.View mView;

    public StrangerGuidePresenter(StrangerGuideContract.View view) {
        mView = view;
    }

    @Override
    public BaseView getView() {
        return mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

}
