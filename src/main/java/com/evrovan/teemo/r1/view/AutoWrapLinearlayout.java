/*
 * Arranges its children as a grid of equal cells, left to right, starting a new row when the
 * current row runs out of room. onMeasure forces every child to exactly cellWidth × cellHeight and
 * derives the container height from how many columns fit in the offered width. onLayout then
 * places the children with 20 px gaps, starting 10 px from the left edge.
 */
package com.evrovan.teemo.r1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.teemo.r1.R;

/**
 * desc   : 按固定单元格大小自动换行排列子View的ViewGroup
 */

public class AutoWrapLinearlayout extends ViewGroup{


    /**
     * 每个View的宽高
     */

    private final int cellWidth = getResources().getDimensionPixelSize(R.dimen.auto_wrap_width);
    private final int cellHeight = getResources().getDimensionPixelSize(R.dimen.auto_wrap_height);

    private int allHeight;//最后一行的顶部坐标

    public AutoWrapLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 摆放所有的childView的位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //要摆放的左上角坐标
        int cl = 10;
        int ct = 0;
        //View的宽高
        int cw;
        int ch;

        // Starts at 0, so the first child would wrap at once if the check below did not skip
        // children at the row start (cl == 10).
        int remainingWidth = 0;//每行剩余的宽度

        //当前容器的子View的数量
        int count = getChildCount();
        /**
         * 摆放所有的子View的位置
         */
        for (int j = 0; j < count; j++) {
            //获取当前要摆放的子View
            View childView = getChildAt(j);
            //子View使用固定的单元格宽高
            cw = cellWidth;
            ch = cellHeight;
            //1.判断剩余空间是否大于当前的childView
            if (cl != 10 && remainingWidth < cw) {
                //回到最左端，换行
                cl = 10;
                // Each new row starts cellHeight plus a 20 px gap below the previous one.
                ct += cellHeight + 20;
            }

            //2.摆放当前childView的坐标值
            childView.layout(cl, ct, cl + cw, ct + ch);

            //计算当前行还剩的宽度
            remainingWidth = r - l - cl - cw - 40;//两侧各去除20

            //3.按顺序累加cl的值  cl = cl + cw + 20
            cl += cw + 20;
        }

        allHeight = ct;
    }

    /**
     * 测量所有的childView的宽和高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cw = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        int count = getChildCount();

        /**
         * 1.测量所有的childView的宽和高
         */
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            childView.measure(cw, ch);
        }

        /**
         * 根据每行可容纳的列数计算行数和总高度
         */
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Example: width 1000, cell 200 gives (1000 - 30) / 220 = 4 columns; a width smaller than
        // one cell gives 0.
        int columns = (width - 30) / (cellWidth + 20);
        int rows;
        if (count == 0) {
            rows = 1;
        } else if (columns != 0) {
            // Ceiling division: 9 children in 4 columns need 3 rows.
            rows = (count % columns == 0) ? (count / columns) : (count / columns + 1);
        } else {
            rows = 1;
        }
        // Example: 3 rows give 3 × cellHeight + 40; no children still reserve one row.
        int height = rows * cellHeight + (rows - 1) * 20;

        // The width is taken straight from the spec, while resolveSize lets the parent's height
        // mode cap or override the computed height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
