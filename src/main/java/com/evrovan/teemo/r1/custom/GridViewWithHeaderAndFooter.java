/*
 * Adds no behaviour of its own: the three constructors pass straight through to the library grid,
 * so layouts and code can use this package's class in its place.
 */
package com.evrovan.teemo.r1.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's grid with header and footer views, on top of the grid-view-with-header-footer
 * library. Header rows take no adapter positions: item clicks report the adapter's own position.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
