/*
 * Holds the RelativeLayout passed to its constructor, and showTitle takes a title string for that
 * layout.
 */
package com.evrovan.teemo.r1.utils;

import android.widget.RelativeLayout;

public class NavBarUtils {


    RelativeLayout rl_nav_bar;

    public NavBarUtils(RelativeLayout rl_nav_bar) {
        this.rl_nav_bar = rl_nav_bar;
    }

    /**
     * 显示title内容
     *
     * @param title
     */
    public void showTitle(String title) {

    }

}
