/*
 * Item decoration for linear RecyclerViews. getItemOffsets reserves a gap after each item the size
 * of the divider drawable, and onDraw paints that drawable into the gap of every attached child.
 * The orientation given at construction chooses between lines under rows and lines right of
 * columns for both steps.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.teemo.r1.R;

/**
 * Draws R.drawable.divider after every item of a linear list. orientation is the list's
 * LinearLayoutManager orientation: VERTICAL (1) puts a horizontal line under each row, HORIZONTAL
 * (0) a vertical line right of each column. Each item is offset by the divider's intrinsic size.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.divider);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL is treated as horizontal.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawUnderRows(c, parent);
        } else {
            drawRightOfColumns(c, parent);
        }
    }

    /**
     * Each line spans the list's width inside its left and right padding.
     */
    private void drawUnderRows(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited, so off-screen items are never drawn.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the child's bottom margin and following translationY keeps the line
            // attached to a row while it animates; e.g. bottom 200, bottom margin 8 and
            // translation 0 give top 208, and a 2px-high divider gives bottom 210.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Each line spans the list's height inside its top and bottom padding.
     */
    private void drawRightOfColumns(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement as for rows, on the x axis: right edge plus right margin plus
            // translationX, so the line moves with a sliding column.
            int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The reserved gap equals the drawn size, so the line fills it exactly; the gap is
            // also added after the last item.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
