/*
 * Lays out equal-sized children in a fixed-column grid and keeps a small pool of removed children
 * for reuse. init reads spacing, item ratio, column count and a maximum child count from styled
 * attributes. onMeasure derives one cell size from the available width and forces every child to
 * it, and onLayout places the children row by row using those sizes. Subclasses call recycleViews
 * to grow or shrink the child list before binding data, and they read mCellWidth and mCellHeiht to
 * size image requests.
 */
package com.evrovan.teemo.r1.custom.familyalbum;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 此处执行ViewHolder职责
 */

public class BaseGridViewGroup extends ViewGroup {
    /**
     * Cell width divided by cell height; 1 gives square cells and 2 gives cells half as tall as
     * they are wide.
     */
    public float mItemRatio;
    public int horizontalSpacing;
    public int verticalSpacing;
    public int columnNum;
    public int mMaxViewCount;
    public Context mContext;
    /**
     * Views removed from the grid, waiting to be added back; they are taken from the front and
     * added at the back.
     */
    public List<View> mRecycleViews = new ArrayList<View>();
    public int mRecyclerPoolSize = 5;
    public int mCellWidth;
    public int mCellHeiht;
    /**
     * Padding is captured once in init, and measure and layout use these copies instead of reading
     * padding again.
     */
    public int mPadingLeft;
    public int mPadingRight;
    public int mPadingBottom;
    public int mPadingTop;


    public BaseGridViewGroup(Context context) {
        super(context);
        mContext = context;
        init(context,null);
    }

    public BaseGridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context,attrs);
    }

    public BaseGridViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context,attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseGridViewGroup);

        // Attribute indices within R.styleable.BaseGridViewGroup
        verticalSpacing = typedArray.getDimensionPixelSize(0, DensityUtils.dip2px(5));
        horizontalSpacing = typedArray.getDimensionPixelSize(1, DensityUtils.dip2px(5));
        mItemRatio =typedArray.getFloat(2,1f);
        // Defaults are 5dp spacing, ratio 1, three columns and at most nine children.
        columnNum = typedArray.getInt(3,3);
        mMaxViewCount= typedArray.getInt(4,9);

        mPadingLeft = getPaddingLeft();
        mPadingRight = getPaddingRight();
        mPadingTop = getPaddingTop();
        mPadingBottom = getPaddingBottom();

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wholeWidth = getMeasureWidth(widthMeasureSpec);
        // Example: 1080 px wide, no padding, 15 px spacing and 3 columns give (1080 - 30) / 3 =
        // 350 px per cell, and ratio 1 gives a 350 px height. Integer division leaves any
        // remainder unused at the right edge.
        mCellWidth = (wholeWidth-mPadingLeft-mPadingRight-horizontalSpacing*(columnNum-1))/columnNum;
        mCellHeiht =(int)(mCellWidth*(1.0/mItemRatio));

        int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth,MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeiht,MeasureSpec.EXACTLY);
        measureChildren(cellWidthSpec,cellHeightSpec);
        // The height is read from children measured just above, so measureChildren must run first.
        int wohleHeight = getMeasureHeight(heightMeasureSpec);
        setMeasuredDimension(wholeWidth,wohleHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount==0){
            return;
        }
        // With 3 columns, child 4 is in row 1, column 1. With 350 px cells and 15 px spacing, its
        // left and top are both 365 plus padding.
        for (int j=0;j<childCount;j++){
            View childView = getChildAt(j);
            int row = j/columnNum;
            int column = j%columnNum;
            int left = mPadingLeft + (childView.getMeasuredWidth() + horizontalSpacing) * column;
            int top = mPadingTop + (childView.getMeasuredHeight() + verticalSpacing) * row;
            int right = left + childView.getMeasuredWidth();
            int bottom = top + childView.getMeasuredHeight();
            childView.layout(left, top, right, bottom);
        }

    }


    /**
     * Every mode returns the spec size, so under UNSPECIFIED the width is whatever size the parent
     * passed, possibly 0.
     */
    public int getMeasureWidth(int widthMeasureSpec){
        int width = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                width = size;
                break;
            case MeasureSpec.AT_MOST:
                width =size;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = size;
                break;
        }
        return width;
    }

    public int getMeasureHeight(int mHeihtSpec){
        int count = getChildCount();
        int height;

        if (count==0){
            height =0;
        }else {
            // Example: 7 children in 3 columns need ceil(7/3) = 3 rows, which gives three cell
            // heights plus two spacings plus top and bottom padding.
            int rows = (int)Math.ceil(count*1.0/columnNum);
            height = getChildAt(0).getMeasuredHeight()*rows+mPadingTop+mPadingBottom+(rows-1)*verticalSpacing;
        }
        return height;
    }


    /**
     * Adds while the pool holds five or fewer views, so it grows to at most six; after that a
     * removed view is dropped.
     */
    public void add2RecyclePool(View view) {
        if (mRecycleViews.size()<=5){
            mRecycleViews.add(view);
        }
    }

    /**
     * Resizes the same way as the album row, but caps the count at mMaxViewCount and inflates
     * inflat_id for new children. Removal walks back from the last child so earlier indices stay
     * valid.
     */
    public void recycleViews(int needSize,int inflat_id){

        int videoNum = needSize;
        videoNum = Math.min(videoNum,mMaxViewCount);
        int viewCount = getChildCount();
        if (videoNum>viewCount){
            for (int i=0;i<videoNum-viewCount;i++){
                View view =null;
                if (mRecycleViews.size()>0){
                    view =mRecycleViews.get(0);
                    view.forceLayout();
                    mRecycleViews.remove(0);
                }
                else{
                    view = LayoutInflater.from(mContext).inflate(inflat_id,null);
                }
                addView(view);
            }

        }
        else if(videoNum<viewCount){
            int delNum = viewCount - videoNum;
            for (int i=0;i<delNum;i++){
                View view = getChildAt(viewCount-1-i);
                add2RecyclePool(view);
                removeView(view);
            }
        }
    }



}
