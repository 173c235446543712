package com.evrovan.teemo.r1.view.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. Pulling the top of the list down past the
 * header's height and letting go calls onRefresh; reaching the bottom by scrolling or pulling up
 * calls onLoadMore. Each call happens once until the owner ends it with stopRefresh (or
 * onRefreshComplete) and stopLoadMore. The list's own header comes before any header the owner
 * adds, and its footer after the owner's footers.
 */
public class PullLoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 1.8f;
    private static final int SCROLL_DURATION = 300;

    private float mLastY = -1;
    private final Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListener;
    private int mScrollState = SCROLL_STATE_IDLE;

    private final LinearLayout mHeaderView;
    private final ImageView mArrowView;
    private final ProgressBar mHeaderProgress;
    private final ImageView mLoadingView;
    private final TextView mHeaderHint;
    private final int mHeaderContentHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mReadyToRefresh;

    private final LinearLayout mFooterView;
    private final LinearLayout mFooterContent;
    private final ProgressBar mFooterProgress;
    private final TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady;
    private boolean mHideFooterText;

    public PullLoadListView(Context context) {
        this(context, null);
    }

    public PullLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mScroller = new Scroller(context, new android.view.animation.DecelerateInterpolator());
        super.setOnScrollListener(this);

        // Header: a container whose height follows the pull, showing its content from the bottom.
        mHeaderContentHeight = (int) (60 * density);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.BOTTOM);
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        FrameLayout indicator = new FrameLayout(context);
        int indicatorSize = (int) (24 * density);
        mArrowView = new ImageView(context);
        indicator.addView(mArrowView, new FrameLayout.LayoutParams(indicatorSize, indicatorSize, Gravity.CENTER));
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        indicator.addView(mHeaderProgress, new FrameLayout.LayoutParams(indicatorSize, indicatorSize, Gravity.CENTER));
        mLoadingView = new ImageView(context);
        mLoadingView.setVisibility(GONE);
        indicator.addView(mLoadingView, new FrameLayout.LayoutParams(indicatorSize, indicatorSize, Gravity.CENTER));
        headerContent.addView(indicator, new LinearLayout.LayoutParams(indicatorSize, indicatorSize));
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderHint.setTextColor(Color.parseColor("#999999"));
        mHeaderHint.setText("下拉刷新");
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = (int) (10 * density);
        headerContent.addView(mHeaderHint, hintParams);
        mHeaderView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
        // ListView measures a row of height 0 unconstrained, so the header sits in a holder that
        // gives it its height exactly.
        LinearLayout headerHolder = new LinearLayout(context);
        headerHolder.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerHolder, null, false);

        // Footer: shown while more can be loaded.
        mFooterView = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        mFooterContent.setPadding(0, padding, 0, padding);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(GONE);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(indicatorSize, indicatorSize));
        mFooterHint = new TextView(context);
        mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterHint.setTextColor(Color.parseColor("#999999"));
        LinearLayout.LayoutParams footerHintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerHintParams.leftMargin = (int) (10 * density);
        mFooterContent.addView(mFooterHint, footerHintParams);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after the owner's footers added so far.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
        }
        updateFooter();
    }

    /** Hides the footer's "pull up" text; the footer then only shows while loading. */
    public void hideFooterText() {
        mHideFooterText = true;
        updateFooter();
    }

    /** The arrow drawn in the header while pulling. */
    public void setHeaderViewArrow(int resId) {
        mArrowView.setImageResource(resId);
    }

    /** The image shown in the header while refreshing; it is animated if Animatable, else rotated. */
    public void setHeaderViewLoading(Drawable drawable) {
        mLoadingView.setImageDrawable(drawable);
    }

    /** The colour of the header's text, e.g. "#333333". */
    public void setHeaderViewText(String color) {
        mHeaderHint.setTextColor(Color.parseColor(color));
    }

    /** Ends a refresh: the header slides away. A load-more still pending is ended too. */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            showHeaderIdle();
            resetHeaderHeight();
        }
        if (mPullLoading) {
            stopLoadMore();
        }
    }

    public void onRefreshComplete() {
        stopRefresh();
    }

    public void stopLoadMore() {
        mPullLoading = false;
        updateFooter();
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void updateFooter() {
        if (!mEnablePullLoad) {
            mFooterContent.setVisibility(GONE);
            return;
        }
        if (mPullLoading) {
            mFooterContent.setVisibility(VISIBLE);
            mFooterProgress.setVisibility(VISIBLE);
            mFooterHint.setText("正在加载...");
            mFooterHint.setVisibility(mHideFooterText ? GONE : VISIBLE);
        } else if (mHideFooterText) {
            mFooterContent.setVisibility(GONE);
        } else {
            mFooterContent.setVisibility(VISIBLE);
            mFooterProgress.setVisibility(GONE);
            mFooterHint.setText("上拉加载更多");
            mFooterHint.setVisibility(VISIBLE);
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + delta));
        if (!mPullRefreshing) {
            boolean ready = getHeaderVisibleHeight() > mHeaderContentHeight;
            if (ready != mReadyToRefresh) {
                mReadyToRefresh = ready;
                mArrowView.animate().rotation(ready ? 180 : 0).setDuration(180).start();
                mHeaderHint.setText(ready ? "松开刷新" : "下拉刷新");
            }
        }
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing the header stays fully shown; otherwise it slides away.
        if (mPullRefreshing && height <= mHeaderContentHeight) {
            return;
        }
        int target = mPullRefreshing ? mHeaderContentHeight : 0;
        mScroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
        invalidate();
    }

    private void showHeaderIdle() {
        mReadyToRefresh = false;
        mArrowView.setRotation(0);
        mArrowView.setVisibility(VISIBLE);
        mHeaderProgress.setVisibility(GONE);
        mLoadingView.clearAnimation();
        if (mLoadingView.getDrawable() instanceof Animatable) {
            ((Animatable) mLoadingView.getDrawable()).stop();
        }
        mLoadingView.setVisibility(GONE);
        mHeaderHint.setText("下拉刷新");
    }

    private void showHeaderRefreshing() {
        mArrowView.setVisibility(INVISIBLE);
        mHeaderHint.setText("正在刷新...");
        Drawable loading = mLoadingView.getDrawable();
        if (loading == null) {
            mHeaderProgress.setVisibility(VISIBLE);
            return;
        }
        mLoadingView.setVisibility(VISIBLE);
        if (loading instanceof Animatable) {
            ((Animatable) loading).start();
        } else {
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            mLoadingView.startAnimation(rotate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / PULL_RATIO);
                } else if (deltaY < 0 && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
                        mPullRefreshing = true;
                        showHeaderRefreshing();
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setHeaderVisibleHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user loads more, not a layout pass that happens to show the end.
        if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
