/*
 * Binds one row of media items into a grid of AlbumItemImageView cells. bindModule first resizes
 * the child list through recycleViews, reusing views from the pool inherited from
 * BaseGridViewGroup. It then hands each of up to three items, along with the shared selection list
 * and listener, to the child at the same index. Measuring and placing the cells is left to
 * BaseGridViewGroup.
 */
package com.evrovan.teemo.r1.custom.familyalbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bean.datasource.RowMediaItem;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.List;

public class AlbumGridViewGroup extends BaseGridViewGroup {

    private static final String TAG = AlbumGridViewGroup.class.getSimpleName();
    /**
     * Row bound by the last bindModule call; its item count decides how many cells recycleViews
     * keeps.
     */
    private RowMediaItem mDayMediaItem;

    /**
     * Selection list handed on to every cell, so all cells add to and remove from the same list
     * object.
     */
    private List<MediaItem> selectItems;

    public interface DayImageListener {
        public void imageClick(MediaItem item);
        public void imageChooseIconClick(MediaItem item);
    }
    public DayImageListener mImageDayListener;

    public AlbumGridViewGroup(Context context) {
        super(context);
    }

    public AlbumGridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumGridViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Returns early when the row or its item list is null, which leaves the previous binding and
     * children untouched. The two timestamps only feed the log line.
     */
    public void bindModule(RowMediaItem dayMediaItem, List<MediaItem> SelecItems, DayImageListener listener) {
        if (dayMediaItem == null || dayMediaItem.items_list == null) {
            return;
        }
        long stamp1 = System.currentTimeMillis();
        mDayMediaItem = dayMediaItem;
        selectItems = SelecItems;
        mImageDayListener = listener;
        recycleViews(mDayMediaItem);
        long stamp2 = System.currentTimeMillis();
        // At most three items are bound. If fewer children exist, getChildAt returns null, and the
        // instanceof check in bindImageItem skips it.
        int size = Math.min(dayMediaItem.items_list.size(),3);
        for (int i = 0; i < size; i++) {
            MediaItem mediaItem = dayMediaItem.items_list.get(i);
            View view = getChildAt(i);
            bindImageItem(view, mediaItem);
        }
        long stamp3 = System.currentTimeMillis();
        LogUtils.d(TAG,"speedTime-recycleViews:" +(stamp2 -stamp1) +",speedTime-bindImageItem:"+(stamp3 -stamp2));


    }


    /**
     * Any child that is not an AlbumItemImageView, including null, is left unbound.
     */
    public void bindImageItem( View view, MediaItem mediaItem) {
        if (view instanceof AlbumItemImageView) {
            AlbumItemImageView albumImageView = (AlbumItemImageView) view;
            albumImageView.bindMoudle(mCellWidth,mCellHeiht,mediaItem,selectItems,mImageDayListener);
        }
    }

    public void unBindModule() {
    }


    /**
     * Brings the child count to min(item count, columnNum). With 3 columns, 1 item and 3 children,
     * the last two children go to the pool and are removed from the end, so earlier indices stay
     * valid. With 3 items and 1 child, two views are taken from the front of the pool or created
     * new. forceLayout makes a reused view measure again.
     */
    public void recycleViews(RowMediaItem dayVideo){
        int videoNum = dayVideo.items_list.size();
        videoNum = Math.min(videoNum,columnNum);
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
                    view = new AlbumItemImageView(mContext);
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




    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
