/*
 * Draws a horizontal range selector with two draggable thumbs over a three-part bar, plus an
 * optional pointer marking one progress value. Thumb positions are kept as pixel x centres and
 * converted to and from percentages of mDistance, the width minus one thumb width. onMeasure turns
 * the stored percentages into offsets. onTouchEvent hit-tests on ACTION_DOWN through getAreaFlag
 * and moves the chosen thumb on ACTION_MOVE. Each redraw reports the current percentages to the
 * listener unless a setter ran since the last touch down, and onProgressBefore and onProgressAfter
 * bracket a touch gesture.
 */
package com.evrovan.teemo.r1.cut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;

import java.math.BigDecimal;

public class SeekBarPressure extends View {

    private static final String TAG = SeekBarPressure.class.getSimpleName();

    //状态描述数组（未点击状态，点击状态）
    private static final int[] STATE_NORMAL = {};
    /**
     * The empty set selects the drawable's default image; the pressed set marks the thumb being
     * dragged until ACTION_UP resets both thumbs.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed, android.R.attr.state_window_focused};

    //是否由代码设置的进度（为true时不回调onProgressChanged）
    private boolean isEdit = false;

    //Thumb的偏移量
    private double mOffsetLow = 0;
    /**
     * Thumb centres in pixels, valid after onMeasure: the left end is mThumbWidth / 2 and the
     * right end is that plus mDistance.
     */
    private double mOffsetHigh = 0;
    //SeekBarPressure总长度
    private int mDistance = 0;
    //top坐标
    private int mThumbMarginTop = 0;

    //标识是否点击的是滑动条上的圆点，或者圆点之外的，或者是不能操作
    private static final int CLICK_INVAILD = 0x00;//整个控件不可点击，即任何位置都无法滑动
    /**
     * Only CLICK_ON_LOW and CLICK_ON_HIGH let move events reposition a thumb; the two area values
     * make ACTION_DOWN return false, and the other two leave the gesture consumed but inert.
     */
    private static final int CLICK_ON_LOW = 0X01;//只能滑动左边的圆点，即 mThumbLow 的区域
    private static final int CLICK_ON_HIGH = 0X02;//只能滑动右边的圆点，即 mThumbHigh 的区域
    private static final int CLICK_IN_LOW_AREA = 0X03;//只能点击小于 mThumbLow 的区域
    private static final int CLICK_IN_HIGH_AREA = 0X04;//只能点击大于 mThumbHigh 的区域
    private static final int CLICK_OUT_AREA = 0X05;//除了以上区域，都不可点击

    //多刷化时，记录mFlag
    private int mFlag = 0X00;

    //回调监听函数
    private OnSeekBarChangeListener mBarChangeListener;

    //控件的对应属性的默认值
    private double defaultScreenLow = 0;
    /**
     * Kept as percentages so onMeasure can rebuild the offsets once the width is known.
     */
    private double defaultScreenHigh = 100;
    private Drawable notScrollBarBg, hasScrollBarBg, mThumbLow, mThumbHigh;
    private int mScollBarWidth, mScollBarHeight, mThumbWidth, mThumbHeight;
    private boolean progressVisiblity = false;
    private int progress;
    private Drawable progressThumb;
    private int progressThumbWidth, progressThumbHeight;


    /**
     * Pixel gap checked between thumb centres while dragging; with the default 0 a thumb may
     * approach the other but not reach or pass its centre.
     */
    private int minSpace;//最小间隔

    /**
     * Static, so setTouch on any instance turns dragging on or off for every SeekBarPressure in
     * the process.
     */
    private static boolean canTouch = true;//能否滑动

    /**
     * Truncates to an int percent (42.9 draws as 42) and sets isEdit, so the redraw it triggers
     * does not call onProgressChanged.
     */
    public void setProgress(boolean progressVisible, double progress) {
        progressVisiblity = progressVisible;
        isEdit=true;
        this.progress = (int) progress;
        refresh();
    }

    public void setProgressVisable(boolean visable){
        progressVisiblity=visable;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The low thumb's size is used for both thumbs, and mScollBarWidth is replaced by the
        // measured width in onMeasure.
        Resources res = getResources();
        //获取进度条两头灰色的背景图片
        notScrollBarBg = res.getDrawable(R.drawable.seek_view);
        //获取中间选中颜色的背景图片
        hasScrollBarBg = res.getDrawable(R.drawable.seek_view_selected);
        //获取thumb图片
        mThumbLow = res.getDrawable(R.drawable.selector_cut_thumb);
        mThumbHigh = res.getDrawable(R.drawable.selector_cut_thumb);

        progressThumb = res.getDrawable(R.drawable.ic_pointer);

        //设置Drawable的状态, STATE_NORMAL未点击状态
        mThumbLow.setState(STATE_NORMAL);
        mThumbHigh.setState(STATE_NORMAL);

        //获取背景图片的固有宽、高
        mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
        mScollBarHeight = notScrollBarBg.getIntrinsicHeight();
        //获取Thumb的固有宽、高
        mThumbWidth = mThumbLow.getIntrinsicWidth();
        mThumbHeight = mThumbLow.getIntrinsicHeight();

        progressThumbWidth = progressThumb.getIntrinsicWidth();
        progressThumbHeight = progressThumb.getIntrinsicHeight();
    }


    /**
     * Example: width 500 and thumb width 40 give mDistance 460, so the defaults 0 and 100 place
     * the centres at 20 and 480; mThumbWidth / 2 is integer division, so a width of 41 adds 20.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        mScollBarWidth = width;
        mOffsetHigh = width - mThumbWidth / 2;
        mOffsetLow = mThumbWidth / 2;
        mDistance = width - mThumbWidth;
        // Recomputing from the stored percentages keeps values set before layout, when mDistance
        // was still 0.
        mOffsetLow = formatDouble(defaultScreenLow / 100 * mDistance) + mThumbWidth / 2;
        mOffsetHigh = formatDouble(defaultScreenHigh / 100 * mDistance) + mThumbWidth / 2;
        setMeasuredDimension(width, mThumbHeight + mThumbMarginTop + 2);
    }

    /**
     * 测量宽度
     *
     * @param widthMeasureSpec
     * @return
     */
    private int measureWidth(int widthMeasureSpec) {
        int width = 0;
        //测量模式
        int mod = MeasureSpec.getMode(widthMeasureSpec);
        //测量大小
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // The mode is ignored, so the view takes the spec size in every mode.
        width = size;
        return width;
    }

    /**
     * 测量高度
     *
     * @param heightMeasureSpec
     * @return
     */
    private int measureHeight(int heightMeasureSpec) {
        int height = 100;
        //测量模式
        int mod = MeasureSpec.getMode(heightMeasureSpec);
        //测量大小
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mod == MeasureSpec.EXACTLY) {
            height = size;
        } else if (mod == MeasureSpec.AT_MOST) {

        }
        return height;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    /**
     * Draws the plain bar left of the low centre and right of the high centre, the selected bar
     * between them, then both thumbs and the pointer on top; the bar strips take the pointer
     * drawable's height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint text_Paint = new Paint();//定义文本画笔
        text_Paint.setTextAlign(Paint.Align.CENTER);//设置文本对齐方式
        text_Paint.setColor(Color.RED);//设置文本画笔颜色为红色
        text_Paint.setTextSize(20);
        int barTop = mThumbMarginTop;

        //绘制低位到低thumb之间的滑动条
        notScrollBarBg.setBounds(0, barTop, (int) mOffsetLow, progressThumbHeight + barTop);
        notScrollBarBg.draw(canvas);

        //绘制高thumb到末尾的滑动条
        notScrollBarBg.setBounds((int) mOffsetHigh + 1, barTop, mScollBarWidth, progressThumbHeight + barTop);
        notScrollBarBg.draw(canvas);

        //绘制低thumb到高thumb之间的滑动条
        hasScrollBarBg.setBounds((int) mOffsetLow, barTop, (int) mOffsetHigh, progressThumbHeight + barTop);
        hasScrollBarBg.draw(canvas);

        //绘制低thumb
        mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2), mThumbMarginTop,
                (int) (mOffsetLow + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
        mThumbLow.draw(canvas);

        //绘制高thumb
        mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2), mThumbMarginTop,
                (int) (mOffsetHigh + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
        mThumbHigh.draw(canvas);

        if (progressVisiblity) {
            // Integer maths: progress 50, mDistance 460 and a pointer 10 px wide give 230 + 5 =
            // 235; the result is clamped to the high centre and snapped onto the low centre when
            // within 5 px.
            int pos2 = progress * mDistance / 100 + progressThumbWidth / 2;
            if (pos2 > mOffsetHigh) {
                pos2 = (int) mOffsetHigh;
            }
            if (Math.abs(pos2 - mOffsetLow) < 5) {
                pos2 = (int) mOffsetLow;
            }
            progressThumb.setBounds(pos2 - progressThumbWidth / 2 + mThumbWidth / 2,
                    barTop, progressThumbWidth / 2 + pos2 + mThumbWidth / 2, progressThumbHeight + barTop);
            progressThumb.draw(canvas);
        }

        // Inverse of the offset formula: centre 250, thumb width 40 and mDistance 460 give 230 *
        // 100 / 460 = 50.0. mDistance must be nonzero, since the resulting NaN or infinity would
        // make formatDouble throw.
        double progressLow = formatDouble((mOffsetLow - mThumbWidth / 2) * 100 / (mDistance));//第一个游标的position值（占SeekBarPressure总长度的百分比）
        double progressHigh = formatDouble((mOffsetHigh - mThumbWidth / 2) * 100 / (mDistance));//第二个游标的position值（占SeekBarPressure总长度的百分比）
        // Runs on every redraw; isEdit stays true after a setter until the next ACTION_DOWN that
        // finds a listener set.
        if (mBarChangeListener != null && !isEdit) {
            mBarChangeListener.onProgressChanged(this, progressLow, progressHigh);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!canTouch){
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressBefore();
                // Clearing isEdit lets the redraws of this drag report onProgressChanged again.
                isEdit = false;
            }
            //标记点击的位置
            mFlag = getAreaFlag(event);
            //判断是否点击的是Thumb, 并分别作不同的处理, 以便实现能够识别出到底是拖动 mThumbLow 还是 mThumbHigh
            if (mFlag == CLICK_ON_LOW) {     //选中左边区域的Thumb，通过状态切换，实现点击或正常状态下，两种不同的图片
                // mFlag is kept for the following ACTION_MOVE events, which do not hit-test again.
                mThumbLow.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_ON_HIGH) { //选中右边区域的Thumb
                mThumbHigh.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_IN_LOW_AREA) {
                // Returning false from ACTION_DOWN tells Android the view does not want the
                // gesture, so its move and up events are not delivered here and onProgressAfter is
                // not called.
                return false;
            } else if (mFlag == CLICK_IN_HIGH_AREA) {
                return false;
            }
            // CLICK_INVAILD and CLICK_OUT_AREA reach here too: the gesture is consumed, moves
            // change nothing, and ACTION_UP still reports the unchanged range.
            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            boolean isChange = true;
            //当前是被拖动中的低Thumb
            if (mFlag == CLICK_ON_LOW) {
                // Touches at or left of half a thumb width pin the low thumb to the left end;
                // touches near the right end are ignored.
                if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
                    mOffsetLow = mThumbWidth / 2;
                    LogUtil.e("111", "CLICK_ON_LOW 1");
                } else if (event.getX() >= (mScollBarWidth - mThumbWidth / 2)) {
                    isChange = false;
                    LogUtil.e("111", "CLICK_ON_LOW 2");
                } else {
                    // With minSpace 30 and the high centre at 300, x 275 leaves a gap of 25 and is
                    // dropped, while x 260 leaves 40 and is taken.
                    double xx = formatDouble(event.getX());
                    //与高thumb的间隔不能小于最小间隔
                    if (mOffsetHigh - xx <= minSpace) {
                        isChange = false;
                    } else {
                        mOffsetLow = xx;
                    }
                    LogUtil.e("111", "CLICK_ON_LOW 3");
                }

            } else if (mFlag == CLICK_ON_HIGH) {//同理
                // Mirror of the low case: left of half a thumb width is ignored, past the right
                // limit pins the centre to the right end, and otherwise it must stay more than
                // minSpace right of the low centre.
                if (event.getX() < mThumbWidth / 2) {
                    isChange = false;
                } else if (event.getX() > (mScollBarWidth - mThumbWidth / 2)) {
                    mOffsetHigh = mThumbWidth / 2 + mDistance;
                } else {
                    double xx = formatDouble(event.getX());
                    if ((xx - mOffsetLow) <= minSpace) {
                        isChange = false;
                    } else {
                        mOffsetHigh = xx;
                    }
                }
            }
            // Rejected moves skip the redraw, and with it an extra onProgressChanged call.
            if (isChange) {
                //刷新
                refresh();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            //恢复Thumb 为未点击时的背景
            mThumbLow.setState(STATE_NORMAL);
            mThumbHigh.setState(STATE_NORMAL);
            if (mBarChangeListener != null) {
                double progressLow = formatDouble((mOffsetLow - mThumbWidth / 2) * 100 / (mDistance));//第一个游标的position值（占SeekBarPressure总长度的百分比）
                double progressHigh = formatDouble((mOffsetHigh - mThumbWidth / 2) * 100 / (mDistance));//第二个游标的position值（占SeekBarPressure总长度的百分比）
                mBarChangeListener.onProgressAfter(progressLow, progressHigh);
            }
        }
        return true;
    }

    /**
     * 获取点击的区域，或者点击的是哪个Thumb
     *
     * @param event
     * @return
     */
    public int getAreaFlag(MotionEvent event) {
        // Checks run in order and the first match wins. Inside the thumb row it tests the low
        // thumb, then the high thumb, then left of the low thumb or up to the midpoint between
        // centres, which gives CLICK_IN_LOW_AREA. A band 20 px larger on each side then maps the
        // midpoint area and the area right of the high thumb to CLICK_IN_HIGH_AREA. With centres
        // 100 and 300, thumb width 40 and row 0 to 40, (150, 20) gives CLICK_IN_LOW_AREA and (210,
        // 20) gives CLICK_IN_HIGH_AREA.
        int top = mThumbMarginTop;
        int bottom = mThumbHeight + mThumbMarginTop;
        if (event.getY() >= top) {
            if (event.getY() <= bottom) {//不能低于小球的最低点
                // Overlapping thumbs resolve to the low one because it is tested first.
                if (event.getX() >= (mOffsetLow - mThumbWidth / 2)
                        && event.getX() <= (mOffsetLow + mThumbWidth / 2)) {//在Low的范围
                    return CLICK_ON_LOW;
                }
                if (event.getX() >= (mOffsetHigh - mThumbWidth / 2)
                        && event.getX() <= (mOffsetHigh + mThumbWidth / 2)) {//在High的范围
                    return CLICK_ON_HIGH;
                }
                if (event.getX() >= 0 && event.getX() < (mOffsetLow - mThumbWidth / 2)) {//在小于Low的左边区域
                    return CLICK_IN_LOW_AREA;
                }
                if (event.getX() > (mOffsetLow + mThumbWidth / 2)
                        && event.getX() <= ((mOffsetHigh + mOffsetLow) / 2)) {//Low右边到两个圆点中点之间的区域
                    return CLICK_IN_LOW_AREA;
                }
            }
        }
        if (event.getY() >= top - 20) {
            if (event.getY() <= bottom + 20) {
                if (event.getX() > ((mOffsetHigh + mOffsetLow) / 2 - 20)
                        && event.getX() < (mOffsetHigh - mThumbWidth / 2 + 20)) {//两个圆点中点到High圆点左边的区域
                    return CLICK_IN_HIGH_AREA;
                }
                if (event.getX() > (mOffsetHigh + mThumbWidth / 2 - 20)
                        && event.getX() <= (mScollBarWidth + 20)) {//High圆点右边的区域
                    return CLICK_IN_HIGH_AREA;
                }
            }
        }
        // Anything else inside the widened box, such as just above a thumb, is CLICK_INVAILD;
        // beyond it is CLICK_OUT_AREA.
        if (event.getX() >= -20 && event.getX() <= (mScollBarWidth + 20)) {
            if (event.getY() >= top - 20) {
                if (event.getY() <= bottom + 20) {
                    return CLICK_INVAILD;
                }
            }
        }
        return CLICK_OUT_AREA;
    }

    private void refresh() {
        //刷新
        invalidate();
    }

    /**
     * Takes a percent; before the first measure mDistance is 0, so the offset is half a thumb
     * width until onMeasure rebuilds it from defaultScreenLow.
     */
    public void setProgressLow(double progress) {
        defaultScreenLow = progress;
        mOffsetLow = formatDouble(progress / 100 * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh();

    }

    public void setProgressHigh(double progress) {
        defaultScreenHigh = progress;
        mOffsetHigh = formatDouble(progress / 100 * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh();
    }


    /**
     * 定义的 Thumb 滑动监听器
     */
    public interface OnSeekBarChangeListener {
        /**
         * 滑动监听
         *
         * @param seekBarPressure
         * @param progressLow     最低进度
         * @param progressHigh    最高进度
         */
        public void onProgressChanged(SeekBarPressure seekBarPressure, double progressLow, double progressHigh);

        /**
         * 滑动之前
         */
        public void onProgressBefore();

        /**
         * 滑动完成
         *
         * @param progressLow  最低进度
         * @param progressHigh 最高进度
         */
        public void onProgressAfter(double progressLow, double progressHigh);

    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
        this.mBarChangeListener = mListener;
    }

    /**
     * 保留两位小数，四舍五入
     *
     * @param pDouble
     * @return
     */
    public static double formatDouble(double pDouble) {
        // new BigDecimal(double) takes the exact binary value, so 0.125 rounds to 0.13 while
        // 2.675, stored slightly below, becomes 2.67; NaN or infinite input throws
        // NumberFormatException.
        BigDecimal bd1 = (new BigDecimal(pDouble)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd1.doubleValue();
    }


    public void setMinSpace(int min) {
        this.minSpace = min;
    }

    public void setTouch(boolean flag) {
        canTouch = flag;
    }
}
