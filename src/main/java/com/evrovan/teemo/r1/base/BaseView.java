/*
 * View contract that exposes its BasePresenter and the Activity hosting it.
 */
package com.evrovan.teemo.r1.base;

import android.app.Activity;

public interface BaseView {

    BasePresenter getPresenter();

    Activity getHostActivity();
}
