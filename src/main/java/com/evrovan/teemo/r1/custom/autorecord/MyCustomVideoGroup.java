/*
 * A ViewGroup that lays out one day's video thumbnails in a two-column grid, with one inflated
 * include_videoitem child per VideoItem. bindMoudle resizes the child pool to the list and binds
 * each child. The item whose id matches the playing item gets a border and a disabled click. A tap
 * moves that mark to the tapped cover and reports it to the listener. The old mark is cleared here
 * when it belongs to this group; otherwise the item is posted on RxBus so the group holding it
 * clears it. The bus subscription is dropped on detach and renewed on attach.
 */
package com.evrovan.teemo.r1.custom.autorecord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.autorecord.AutoRecordFragment;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyCustomVideoGroup extends ViewGroup {
    private static final String TAG = MyCustomVideoGroup.class.getSimpleName();

    // 自定义控件要放在xml文件中使用的话，必须要有两个参数的构造方法，否则不能被findViewById（）找到
    public MyCustomVideoGroup(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyCustomVideoGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
    public MyCustomVideoGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 几何属性参数
     * */
    public int mPadingLeft;
    public int mPadingRight;
    public int mPadingTop;
    public int mPadingBottom;

    public int mMarginVerticalMiddle;
    public int mMarginHorizonalMiddle;

    /**
     * Cell height is colwidth / mRatio, so 1.2 makes each cell five sixths as tall as it is wide.
     */
    public float mRatio; //图像宽度比上高了

    public Context mContext;

    /**
     * 显示所需要的参数
     * */
    public DayVideo mDayVideo;
    public VideoItem mCurrentVideoItem;

    /**
     * Holds the bus subscription; onAttachedToWindow uses hasSubscriptions() to tell whether a
     * detach cleared it.
     */
    public CompositeSubscription compositeSubscription = new CompositeSubscription();
    public void init() {
        mPadingLeft = DensityUtils.dip2px(mContext,19);
        mPadingRight = DensityUtils.dip2px(mContext,19);
        mPadingTop = DensityUtils.dip2px(mContext,12);
        mPadingBottom = DensityUtils.dip2px(mContext,0);

        mMarginHorizonalMiddle = DensityUtils.dip2px(mContext,5);
        mMarginVerticalMiddle = DensityUtils.dip2px(mContext,5);
        mRatio = (float)1.2;

        // Each instance listens for VideoItem events on the bus and clears the "playing" state of
        // that item if it is one of its own. The subscription is held in compositeSubscription,
        // cleared on detach and renewed on attach.
        subscribeVideoItem();
    }

    private void subscribeVideoItem() {
        // Every posted VideoItem reaches every attached group. observeOn moves onNext to the main
        // thread, where the views are touched, and resetLastPlayingVideoView ignores ids that are
        // not in this day's list.
        Subscription subscription = RxBus.getDefault().toObservable(VideoItem.class).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VideoItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(VideoItem videoItem) {
                        LogUtils.d(TAG, "test VideoItem onNext:" + videoItem.id);
                        resetLastPlayingVideoView(videoItem);
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureWidth(widthMeasureSpec);
        // Example: width 1000, side paddings 50 each and a middle margin of 10 give
        // (1000-50-50-10)/2 = 445 wide; 445/1.2 = 370.8, which truncates to 370 tall.
        int colwidth =( measureWidth - mPadingLeft - mPadingRight - mMarginHorizonalMiddle )/2;
        int colheight = (int)(1.0/mRatio * colwidth);

        int colWidthSpec = View.MeasureSpec.makeMeasureSpec(colwidth, View.MeasureSpec.EXACTLY);
        int colHeightSpec = View.MeasureSpec.makeMeasureSpec(colheight, View.MeasureSpec.EXACTLY);
        
        // 测量child
        measureChildren(colWidthSpec, colHeightSpec);

        // Height ignores its spec and comes only from the row count, the paddings and the margins.
        int measureHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
        LogUtils.d(TAG, "measureWidth:" + measureWidth + ",measureHeight:" + measureHeight + ",colwidth:" + colwidth + ",colheight:" + colheight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            // 计算行，列
            int row = (int) (j / 2);
            int col = j % 2;

            View childView = getChildAt(j);
            int childHeight = childView.getMeasuredHeight();
            int childWidth = childView.getMeasuredWidth();
            LayoutParams lp = childView.getLayoutParams();

            int ll = mPadingLeft + (childWidth + mMarginHorizonalMiddle)* col;
            int tt = mPadingTop + (childHeight + mMarginVerticalMiddle)* row ;

            int rr = ll + childWidth;
            int bb = tt + childHeight;

            childView.layout(ll, tt, rr, bb);
        }
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int count = getChildCount();
        if (count == 0) {
            result = 0;
        } else {
            // Example: 5 children give ceil(5/2) = 3 rows, so height = top + 3*rowheight +
            // 2*margin + bottom. An empty group measures 0, with no padding.
            int rows = (int) Math.ceil((double)count/2);
            int rowheight = getChildAt(0).getMeasuredHeight();
            result = mPadingTop+ rows * rowheight + (rows-1)* mMarginVerticalMiddle + mPadingBottom;
        }
        return result;
    }

    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        // Every listed mode returns the spec size, so under wrap_content the group still takes the
        // full available width.
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);

        switch (widthMode) {
            /**
             * mode shows how measurement &
             * was done
             */
            case MeasureSpec.EXACTLY:
                /**
                 * if match_parent or specific size,
                 * use the width
                 */
                result = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                /**
                 * if wrap_content, the width may
                 * not be bigger than given
                 * value(widthSize)
                 */
                result = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = widthSize;
                break;
            default:
                break;
        }

        return result;
    }


    public interface CustomVideoGroupLisetner{
        public void videoItemClicked(VideoItem videoItem);
    }

    /**
     * Read by updateVideoItem when it rebinds; bindMoudle hands its own argument to the children
     * and does not assign this field.
     */
    public CustomVideoGroupLisetner lisetner;

    public void bindMoudle(DayVideo dayVideo, boolean isLastDay, VideoItem currentPlayingItem, CustomVideoGroupLisetner lisetner){
        // bind view
        if (dayVideo != null) {
            mDayVideo = dayVideo;
            mCurrentVideoItem = currentPlayingItem;
            // This must run before the loop so that getChildAt(i) exists for every item.
            recycleViews(dayVideo);
            // Extra bottom padding applies only under the last day; it takes effect in the next
            // measure pass.
            if (isLastDay) {
                mPadingBottom = DensityUtils.dip2px(28);
            } else {
                mPadingBottom = DensityUtils.dip2px(0);
            }
            List<VideoItem> videoItemList = dayVideo.list;
            for (int i = 0; i < videoItemList.size(); i++) {
                VideoItem videoItem = videoItemList.get(i);
                boolean isPlaying = false;
                // Items are matched by id, not by reference.
                if (currentPlayingItem != null && currentPlayingItem.id == videoItem.id ) {
                    isPlaying = true;
                }
                View view = getChildAt(i);
                bindVideoItem(view,videoItem,isPlaying,lisetner);
            }
        }
    }

    /**
     * Rebinds a child in place: cover, time text, playing state and a new click listener that
     * replaces any earlier one. That makes a reused child safe to bind again.
     */
    public void bindVideoItem(View view,final VideoItem videoItem,boolean isPlaying,final CustomVideoGroupLisetner lisetner){
        final SimpleDraweeView sv_videocover = (SimpleDraweeView) view.findViewById(R.id.sv_videocover);
        final TextView tv_timeStamp = (TextView) view.findViewById(R.id.tv_timeStamp);
        SimpleDraweeViewUtils.show(sv_videocover,videoItem.snapshot);

        String stamp = TimestampUtils.getTimeStringHm(videoItem.stamp);
        tv_timeStamp.setText(stamp);
        if (isPlaying) {
            showImageBorder(sv_videocover, true);
            // The playing cover is disabled, so tapping it again does nothing.
            sv_videocover.setEnabled(false);
        } else {
            showImageBorder(sv_videocover, false);
            sv_videocover.setEnabled(true);
        }

        sv_videocover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (lisetner != null) {
                    LogUtils.d(TAG, "videoItemClicked:" + videoItem.id);
                    // The item read here is whatever AutoRecordFragment holds when the tap
                    // happens, before this click's listener call. Found here, it is cleared
                    // locally; otherwise the bus carries it to the group that shows it.
                    int index = findViewItemIndexInViewGroup(AutoRecordFragment.currentVideItem);
                    if (index != -1) {
                        resetLastPlayingVideoView(AutoRecordFragment.currentVideItem);
                    } else {
                        LogUtils.d(TAG, "test VideoItem RxBus.post:" + AutoRecordFragment.currentVideItem.id);
                        RxBus.getDefault().post(AutoRecordFragment.currentVideItem);
                    }
                    // Marks and disables the tapped cover, then notifies, then records it as this
                    // group's current item for onAttachedToWindow to check.
                    sv_videocover.setEnabled(false);
                    showImageBorder(sv_videocover, true);
                    lisetner.videoItemClicked(videoItem);
                    mCurrentVideoItem = videoItem;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    public void showImageBorder(SimpleDraweeView mSimpleDraweeView,boolean show){
        RoundingParams roundingParams = mSimpleDraweeView.getHierarchy().getRoundingParams();
        try{
            if(show){
                // Border width 5 draws the ring and width 0 hides it; the changed params are set
                // back on the hierarchy to apply them.
                roundingParams.setBorder(getResources().getColor(R.color.color_4DAAFC), 5);
            }else{
                roundingParams.setBorder(getResources().getColor(R.color.color_4DAAFC), 0);
            }
        }catch (Exception e){

        }
        mSimpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
    }


    /**
     * Children are bound in list order, so a list position is also a child index. Returns -1 when
     * nothing is bound, the argument is null, or no id matches.
     */
    public int findViewItemIndexInViewGroup(VideoItem videoItem){
        int ret = -1;
        if (mDayVideo == null || videoItem == null) {
            return ret;
        }
        for(int i=0;i<mDayVideo.list.size();i++){
            if(mDayVideo.list.get(i).id == videoItem.id){
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Clears the border and re-enables the click on that item's child. It does nothing for items
     * outside this group, which is how bus events for other days are ignored.
     */
    public void resetLastPlayingVideoView(final VideoItem videoItem){
        int index = findViewItemIndexInViewGroup(videoItem);
        if(index != -1){
            View view = getChildAt(index);
            SimpleDraweeView sv_videocover = (SimpleDraweeView) view.findViewById(R.id.sv_videocover);
            TextView view1 = (TextView) view.findViewById(R.id.tv_timeStamp);
            sv_videocover.setEnabled(true);
            showImageBorder(sv_videocover, false);
            LogUtils.d(TAG, "resetLastPlayingVideoView:" + mDayVideo.key + ",videoItem:" + videoItem.id);
        }
    }

    /**
     * Searches the dayVideo passed in, not mDayVideo, and rebinds only the one matching child,
     * using the stored lisetner field.
     */
    public void updateVideoItem(DayVideo dayVideo, VideoItem currentPlayingItem, VideoItem updateVideoItem){
        if (dayVideo == null || updateVideoItem == null) {
            return;
        }
        List<VideoItem> videoItemList = dayVideo.list;
        int index = -1;
        for (int i = 0; i < videoItemList.size(); i++) {
            VideoItem videoItem = videoItemList.get(i);
            if (updateVideoItem != null && updateVideoItem.id == videoItem.id) {
                index = i;
                break;
            }
        }
        boolean isPlaying = false;
        if (updateVideoItem != null && currentPlayingItem != null && updateVideoItem.id == currentPlayingItem.id) {
            isPlaying = true;
        }

        if(index !=-1) {
            View view = getChildAt(index);
            bindVideoItem(view, updateVideoItem, isPlaying, lisetner);
        }
    }

    /**
     * Makes the child count equal to the list size. With 3 children and 5 videos it inflates 2;
     * with 5 children and 2 videos it removes indices 4, 3 and 2. Kept children show stale content
     * until they are bound.
     */
    public void recycleViews(DayVideo dayVideo){
        int videoNum = dayVideo.list.size();
        int viewCount = getChildCount();
        if (videoNum > viewCount) {
            // show view
            for (int i = 0; i < videoNum - viewCount; i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.include_videoitem, this, false);
                this.addView(view);
            }
        } else if (videoNum < viewCount) {
            // recycle
            int delNum = viewCount - videoNum;
            for (int i = 0; i < delNum; i++) {
                // Removing from the end keeps the lower indices valid while the loop runs.
                View view = getChildAt(viewCount - 1 - i);
                this.removeView(view);
            }
        } else {
            LogUtils.d(TAG, "videoNum = viewCount");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resubscribes only after a detach emptied the set, so repeated attaches don't stack
        // subscriptions.
        if (!compositeSubscription.hasSubscriptions()) {
            subscribeVideoItem();
            // A reset posted while detached was missed: clear the mark unless it is still current.
            if (mCurrentVideoItem != null && (AutoRecordFragment.currentVideItem == null
                    || mCurrentVideoItem.id != AutoRecordFragment.currentVideItem.id)) {
                resetLastPlayingVideoView(mCurrentVideoItem);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear() unsubscribes and empties the set but leaves it usable, unlike unsubscribe(), so
        // onAttachedToWindow can add to it again.
        compositeSubscription.clear();
        LogUtils.d(TAG, "test VideoItem onDetachedFromWindow!");
    }
}
