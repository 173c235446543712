/*
 * Presenter contract with subscribe and unsubscribe hooks and access to its paired BaseView.
 */
package com.evrovan.teemo.r1.base;

public interface BasePresenter {

    void subscribe();

    void unsubscribe();

    BaseView getView();

}
