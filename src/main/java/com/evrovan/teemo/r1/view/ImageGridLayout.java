package com.evrovan.teemo.r1.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Lays out a feed's pictures. One picture fills the width at the ratio set with setAspectRatio;
 * two or four go in two columns of squares; three or more go in three columns of squares. The
 * cells built by recycle() each hold an image and a cover text (for "+3" on the last cell); plain
 * child views added with addView are laid out the same way. The drawing cache is on, so
 * getDrawingCache gives a bitmap of the pictures.
 */
public class ImageGridLayout extends ViewGroup {
    /** Height-to-width ratios of a single picture are kept within these bounds. */
    private static final double MIN_RATIO = 0.5;
    private static final double MAX_RATIO = 4.0 / 3;

    /** Width in pixels of one cell at the last layout. */
    public int mCellWidth;

    private final int mSpacing;
    private double mAspectRatio = 0.75;

    public ImageGridLayout(Context context) {
        this(context, null);
    }

    public ImageGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpacing = (int) (3 * getResources().getDisplayMetrics().density);
        setDrawingCacheEnabled(true);
    }

    /** Sets the height-to-width ratio of a single picture from its size; unknown sizes keep 3:4. */
    public void setAspectRatio(double width, double height) {
        if (width > 0 && height > 0) {
            mAspectRatio = Math.max(MIN_RATIO, Math.min(MAX_RATIO, height / width));
        } else {
            mAspectRatio = 0.75;
        }
        requestLayout();
    }

    /** The height-to-width ratio a single picture is shown at. */
    public double getAspectRatio() {
        return mAspectRatio;
    }

    /** Makes the layout hold exactly count image cells, reusing the cells it already has. */
    public void recycle(int count) {
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof Cell)) {
                removeViewAt(i);
                addView(new Cell(getContext()), i);
            }
        }
        while (getChildCount() < count) {
            addView(new Cell(getContext()));
        }
    }

    /** The image of cell index, or null when that child is not a cell built by recycle(). */
    public SimpleDraweeView getSimpleImageCoverAt(int index) {
        View child = getChildAt(index);
        return child instanceof Cell ? ((Cell) child).image : null;
    }

    /** The cover text of cell index, or null when that child is not a cell built by recycle(). */
    public TextView getCoverTextAt(int index) {
        View child = getChildAt(index);
        return child instanceof Cell ? ((Cell) child).cover : null;
    }

    private int getColumns(int count) {
        if (count <= 1) {
            return 1;
        }
        return (count == 2 || count == 4) ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getVisibleCount();
        int height = 0;
        if (count > 0) {
            int columns = getColumns(count);
            int cellHeight;
            if (count == 1) {
                mCellWidth = width;
                cellHeight = (int) (width * mAspectRatio);
            } else {
                // Cells are as wide as a third of the row even in two columns, so all grids line up.
                mCellWidth = (width - 2 * mSpacing) / 3;
                cellHeight = mCellWidth;
            }
            int rows = (count + columns - 1) / columns;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(childWidthSpec, childHeightSpec);
                }
            }
            height = rows * cellHeight + (rows - 1) * mSpacing;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getVisibleCount();
        if (count == 0) {
            return;
        }
        int columns = getColumns(count);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int row = index / columns;
            int column = index % columns;
            int left = getPaddingLeft() + column * (child.getMeasuredWidth() + mSpacing);
            int top = getPaddingTop() + row * (child.getMeasuredHeight() + mSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            index++;
        }
    }

    private int getVisibleCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    /** One picture cell: the image with a centred cover text over it, hidden by default. */
    private static class Cell extends FrameLayout {
        final SimpleDraweeView image;
        final TextView cover;

        Cell(Context context) {
            super(context);
            image = new SimpleDraweeView(context, new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(new android.graphics.drawable.ColorDrawable(Color.parseColor("#EEEEEE")))
                    .build());
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cover = new TextView(context);
            cover.setGravity(Gravity.CENTER);
            cover.setTextColor(Color.WHITE);
            cover.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cover.setBackgroundColor(Color.parseColor("#66000000"));
            cover.setVisibility(GONE);
            addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
