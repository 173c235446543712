/*
 * Implements a scrolling wheel whose position is the pair mCurrentItem and mScrollOffset, with
 * doScroll keeping the offset under one item height. Drags reach doScroll straight from the
 * GestureDetector; flings and settles run a Scroller, whose position computeScroll turns into
 * deltas for doScroll on every frame. When a drag ends without a fling, or a fling stops, justify
 * animates to the nearest item and finishScrolling ends the scroll. Each change of current item is
 * reported at once, so listeners see every item passed. onDraw reads the same two fields to place
 * the items.
 */
package com.evrovan.teemo.r1.custom.widgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items, as in a date or time picker. The item in the middle is the
 * current one; the wheel is dragged or flung and always settles on an item. Items come from a
 * WheelAdapter. Changes of the current item go to OnWheelChangedListeners, drags and their
 * settling to OnWheelScrollListeners.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelAdapter mAdapter;
    /**
     * Index of the item in the middle slot; 0 when there are no items.
     */
    private int mCurrentItem;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    /**
     * Derived from the text size: 18 sp at density 2 and font scale 1 gives 36 px text and a 79 px
     * item.
     */
    private int mItemHeight;
    private int mTextColor = Color.parseColor("#999999");
    private int mCenterTextColor = Color.parseColor("#333333");

    /** Pixels the items are shifted from rest; positive moves them down. */
    private int mScrollOffset;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * Scroller position at the previous frame. computeScroll passes only the difference to
     * doScroll, so this is reset to 0 before each new scroller run.
     */
    private int mLastScrollY;
    /**
     * True from the first drag or fling until finishScrolling, so listeners hear one start and one
     * finish per gesture.
     */
    private boolean mIsScrolling;
    /**
     * True while the Scroller is running a settle from justify rather than a fling.
     */
    private boolean mJustifying;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        // Centred alignment makes drawText's x the middle of each item.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (textSize * 2.2f);
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling or settle stops it where it is; returning true lets the
                // detector see the rest of the gesture.
                if (mIsScrolling) {
                    mScroller.forceFinished(true);
                    mJustifying = false;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous y minus the new one, so it is negated: dragging down
                // gives a positive delta and moves the items down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The fling starts at 0 with bounds far beyond any wheel, so only its velocity
                // limits it; computeScroll turns its y into deltas.
                mLastScrollY = 0;
                mJustifying = false;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                postInvalidateOnAnimation();
                return true;
            }
        });
        // With long press on, the detector stops reporting scrolls once a finger has been held
        // still long enough.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // The new adapter starts at rest; a current index past its end becomes its last item, or 0
        // when it is empty, without notifying listeners.
        mScrollOffset = 0;
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        // Layout is redone because the measured width depends on the adapter's longest item.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    /** Number of items shown at once; odd numbers keep the current item in the middle. */
    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    /** A cyclic wheel goes on from the last item to the first. */
    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Makes index current (clamped to the items, or wrapped on a cyclic wheel). */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // Java's remainder keeps the sign, hence the second modulo: index -1 with 12 items
            // becomes 11.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Any partial scroll is dropped, so the wheel rests exactly on the item.
        mScrollOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add listeners during the callback.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        if (!mIsScrolling) {
            mIsScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mIsScrolling) {
            mIsScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /** Moves the items by delta pixels, changing the current item for every full item passed. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mScrollOffset += delta;
        // Division truncates toward zero, so after the subtraction below the offset stays under
        // one item height either way. With item height 80, current item 5, offset 30 and delta
        // 100, the offset becomes 130, one item is passed, item 4 becomes current and 50 remains.
        int itemsMoved = mScrollOffset / mItemHeight;
        int pos = mCurrentItem - itemsMoved;
        if (mCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // Past the first item the move is cut, so the wheel stops at 0 and keeps the surplus
            // as offset; past the last item it stops at count - 1.
            itemsMoved = mCurrentItem;
            pos = 0;
        } else if (pos >= count) {
            itemsMoved = mCurrentItem - count + 1;
            pos = count - 1;
        }
        mScrollOffset -= itemsMoved * mItemHeight;
        if (!mCyclic) {
            // At either end the items may be pulled at most half an item past it.
            if (pos == 0 && mScrollOffset > mItemHeight / 2) {
                // With item height 80 at item 0, a delta taking the offset to 130 passes no item
                // and leaves 40.
                mScrollOffset = mItemHeight / 2;
            } else if (pos == count - 1 && mScrollOffset < -mItemHeight / 2) {
                mScrollOffset = -mItemHeight / 2;
            }
        }
        // Listeners hear the change as soon as the middle item changes, during the scroll itself.
        if (pos != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = pos;
            notifyChangingListeners(old, pos);
        }
        invalidate();
    }

    /** Settles the wheel on the nearest item. */
    private void justify() {
        int count = getItemsCount();
        int distance;
        // With item height 80, an offset of 50 scrolls 30 further, which doScroll turns into the
        // previous item at offset 0; -50 scrolls 30 the other way to the next item; 20 scrolls
        // back 20. At an end of a non-cyclic wheel it always scrolls back to 0.
        if (mScrollOffset > mItemHeight / 2 && (mCyclic || mCurrentItem > 0)) {
            distance = mItemHeight - mScrollOffset;
        } else if (mScrollOffset < -mItemHeight / 2 && (mCyclic || mCurrentItem < count - 1)) {
            distance = -mItemHeight - mScrollOffset;
        } else {
            distance = -mScrollOffset;
        }
        // Already at rest, so the scroll ends without an animation.
        if (distance == 0) {
            finishScrolling();
            return;
        }
        mJustifying = true;
        mLastScrollY = 0;
        // A 300 ms settle whose frames arrive through computeScroll.
        mScroller.startScroll(0, 0, 0, distance, 300);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; each frame moves the items by the Scroller's change since the
        // previous frame.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A fling that reached an end of a non-cyclic wheel stops there.
            if (!mCyclic && !mJustifying && (mCurrentItem == 0 && mScrollOffset > 0
                    || mCurrentItem == getItemsCount() - 1 && mScrollOffset < 0)) {
                // Settles are exempt from this check, because settling back from an end starts
                // with the offset still past it.
                mScroller.forceFinished(true);
            }
            if (!mScroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
            if (mJustifying) {
                mJustifying = false;
                // A leftover offset under one item is dropped, so the wheel rests exactly on an
                // item.
                if (mScrollOffset != 0 && Math.abs(mScrollOffset) < mItemHeight) {
                    mScrollOffset = 0;
                }
                finishScrolling();
            } else {
                // A fling that has stopped is settled onto the nearest item.
                justify();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when the wheel is disabled or empty, so they do not reach
        // views behind it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps scrolling parents from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // While a fling is running, computeScroll settles the wheel when it ends; only a drag
        // released without a fling is settled here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            justify();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 79 px item and 5 visible items, the wheel asks for 395 px plus padding.
        int desiredHeight = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        int maxLength = mAdapter == null ? -1 : mAdapter.getMaximumLength();
        if (maxLength <= 0) {
            maxLength = 4;
        }
        // Room for the longest item plus two characters, measured in widths of "0": a longest item
        // of 4 characters asks for 6 widths. Without an adapter, or with only empty items, 4
        // characters are assumed.
        int desiredWidth = (int) (mTextPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float half = mItemHeight / 2f;
        // The two lines mark the middle slot and are drawn even when there are no items.
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mLinePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mLinePaint);
        if (count == 0) {
            return;
        }
        // One item more than half the visible count on each side, so items sliding in at the edges
        // are drawn: 5 visible items draw offsets -3 to 3.
        int range = mVisibleItems / 2 + 1;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so this shift puts the text's vertical middle on the item centre.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        for (int i = -range; i <= range; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Item i sits i item heights from the middle, moved by the scroll offset: with item
            // height 80 and offset 20, item 1 is 100 px below the middle, at distance 1.25.
            float itemCenter = centerY + i * mItemHeight + mScrollOffset;
            float distance = Math.abs(itemCenter - centerY) / mItemHeight;
            // Within half an item of the middle, the text is dark and bold.
            boolean center = distance < 0.5f;
            mTextPaint.setColor(center ? mCenterTextColor : mTextColor);
            mTextPaint.setTypeface(center ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Alpha fades with distance over range + 0.5 and never drops below 20%: with range 3,
            // distance 1.25 gives 0.64, which is alpha 163.
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / (range + 0.5f))));
            canvas.drawText(text, centerX, itemCenter + baselineShift, mTextPaint);
        }
    }

    /** A WheelAdapter over a list of strings. */
    public static class StringAdapter implements WheelAdapter {
        private final List<String> mItems;

        public StringAdapter(List<String> items) {
            mItems = items;
        }

        @Override
        public int getItemsCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int index) {
            // Out-of-range indexes give null, which onDraw skips.
            return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
        }

        @Override
        public int getMaximumLength() {
            // Length of the longest item in characters, which onMeasure uses for the width.
            int max = 0;
            for (String item : mItems) {
                max = Math.max(max, item.length());
            }
            return max;
        }
    }
}
