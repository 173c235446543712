/*
 * Shows one media cell: a cover image loaded through Fresco from a local file, a video badge with
 * its duration, a disabled overlay and a choose toggle. bindMoudle stores the item, the shared
 * selection list and the listener, refreshes every sub view from the item, and installs click
 * handlers that capture that item. chooseBtnClicked then flips the item's chosen flag, updates the
 * shared list and notifies the listener. A cover is reloaded only when the file path differs from
 * the one tagged on the image view. unbindModule depends on an earlier bindMoudle, which sets the
 * image view and the current item.
 */
package com.evrovan.teemo.r1.custom.familyalbum;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.business.imagechoose.imagedaychoose.ImageChooseDayFragment;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.util.List;

/**
 *  AlbumGridViewGroup的item的view
 */
public class AlbumItemImageView extends RelativeLayout {

    private Context mContext;
    /**
     * Cover image view, looked up in bindMoudle; it stays null until the first bind.
     */
    SimpleDraweeView sd_cover;
    private int mWidth;
    private int mHeight;
    private AlbumGridViewGroup.DayImageListener mListener;
    private MediaItem mCurrentItem;
    /**
     * Selection list shared with the owning grid and its other cells; chooseBtnClicked changes it
     * in place.
     */
    private List<MediaItem> mSelectItems;

    private static final String TAG = AlbumItemImageView.class.getSimpleName();

    public AlbumGridViewGroup.DayImageListener getListener() {
        return mListener;
    }

    public void setListener(AlbumGridViewGroup.DayImageListener listener) {
        mListener = listener;
    }

    public AlbumItemImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AlbumItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AlbumItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Inflates the cell layout without attaching it and then adds it as the only child, so the ids
     * searched in bindMoudle sit one level down.
     */
    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_image, this, false);
        addView(view);
    }

    /**
     * Only logs visibility changes; image loading does not depend on them.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LogUtils.d(TAG,"onWindowVisibilityChanged:"+visibility);
        if (visibility== View.VISIBLE){
            LogUtils.d(TAG,"view 可见");
        }else if (visibility==View.INVISIBLE || visibility==View.GONE){
            LogUtils.d(TAG,"view 隐藏");
        }
    }

    /**
     * Sub views are looked up again on every bind. Types 1 and 2 get a cover. Any other type keeps
     * whatever cover the view already shows and is only logged.
     */
    public void bindMoudle(int mCellWidth, int mCellHeiht , final MediaItem mediaItem, List<MediaItem> selectItems, AlbumGridViewGroup.DayImageListener listener) {
        mListener = listener;
        mCurrentItem = mediaItem;
        mSelectItems = selectItems;
        mWidth = mCellWidth;
        mHeight = mCellHeiht;
        LogUtils.d(TAG,"mediaItem.id:" + mCurrentItem.id + "---- bindModule");
        sd_cover = (SimpleDraweeView) findViewById(R.id.image);
        final RelativeLayout rl_choose = (RelativeLayout) findViewById(R.id.rl_choose);
        final TextView tv_choose = (TextView) findViewById(R.id.tv_choose);
        ImageView enable = (ImageView) findViewById(R.id.enable);
        final View video_icon = findViewById(R.id.video_icon);
        TextView video_time = (TextView) findViewById(R.id.video_time);

        if (mediaItem.type == 1 || mediaItem.type == 2) {
            // The tag holds the path last loaded into this view. On a fresh view it is null, and
            // equals(null) is false, so the first bind always loads.
            String url = (String) sd_cover.getTag();
            boolean shouldRefreshCover = mediaItem.url.equals(url);
            LogUtils.d(TAG, "bindMoudle - shouldRefreshCover : ," +
                    "hascode:" + AlbumItemImageView.this.hashCode());
            // Only reload the cover when the view is showing a different file
            if (!shouldRefreshCover) {
                Uri uri = Uri.fromFile(new File(mediaItem.url));

                // Cell size comes from the grid's last measure. Before the grid has measured, the
                // size is 0, so the decode falls back to 100 by 100 pixels.
                int width,height;
                if (mCellWidth > 0){
                    width = mCellWidth;
                }else {
                    width = 100;
                }
                if (mCellHeiht > 0){
                    height = mCellHeiht;
                }else {
                    height = 100;
                }

                DraweeController controller = null;
                if (null != sd_cover.getController()) {
                    controller = sd_cover.getController();
                }

                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width,height))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                // Passing the old controller lets Fresco reuse it instead of building a separate
                // one; the path tag is written only after the new controller is set.
                DraweeController newController = Fresco.newDraweeControllerBuilder()
                        .setOldController(controller)
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();

                sd_cover.setController(newController);
                sd_cover.setTag(mediaItem.url);

            }
        } else {
            LogUtils.d(TAG,"test bindImageItem mediaItem.type:"+mediaItem.type);
        }
        refreshChooseState(tv_choose, mediaItem);

        if (mediaItem.type == 2) {
            video_icon.setVisibility(View.VISIBLE);
            video_time.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 before formatting, so a duration of 65000 is passed
            // as 65.
            video_time.setText(TimeUtils.getTime(mediaItem.duration/1000));
        } else {
            video_icon.setVisibility(View.GONE);
            // Both branches set video_time's visibility, so a recycled cell shows the state of
            // the item it is bound to now.
            video_time.setVisibility(View.GONE);
        }
        // The overlay appears on items that are not enabled; the same flag makes both choose
        // handlers ignore clicks.
        if (mediaItem.isEnable) {
            enable.setVisibility(View.GONE);
        } else {
            enable.setVisibility(View.VISIBLE);
        }
        // Each bind replaces this handler with one that captures the new item, so a recycled cell
        // never reports an earlier item. The listener itself is read at click time.
        sd_cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (mListener != null) {
                    mListener.imageClick(mediaItem);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tv_choose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Exit is traced before the early return so every enter call is paired with an
                // exit call.
                if (!mediaItem.isEnable) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                chooseBtnClicked(tv_choose, mediaItem);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The whole choose area triggers the same toggle as the label.
        rl_choose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (!mediaItem.isEnable) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                chooseBtnClicked(tv_choose, mediaItem);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    /**
     * Selecting is refused with a toast once the shared list already holds MaxSelectNum items;
     * deselecting is always allowed. The listener is called after the list and icon are updated,
     * so it sees the new state.
     */
    public void chooseBtnClicked(TextView textView, MediaItem mediaItem) {

        if (!mediaItem.isChoose) {
            if (mSelectItems.size()>= ImageChooseDayFragment.MaxSelectNum){
                ViewUtils.showToast("最多可选择"+ImageChooseDayFragment.MaxSelectNum+"张图片");
                return;
            }
            mediaItem.isChoose = true;
            add2SelectItems(mediaItem);
        } else {
            mediaItem.isChoose = false;
            deleteFromSelectItems(mediaItem);
        }
        refreshChooseState(textView, mediaItem);
        if (mListener != null) {
            mListener.imageChooseIconClick(mediaItem);
        }
    }

    /**
     * Skips a null list and skips items already present, so a repeated select leaves a single
     * entry.
     */
    public void add2SelectItems(MediaItem toAddItem) {
        if (mSelectItems!=null && !mSelectItems.contains(toAddItem)) {
            mSelectItems.add(toAddItem);
        }
    }

    /**
     * remove matches the item with equals, the same test contains uses.
     */
    public void deleteFromSelectItems(MediaItem toDeleteItem) {
        if (mSelectItems != null && mSelectItems.contains(toDeleteItem)) {
            mSelectItems.remove((toDeleteItem));
        }
    }


    /**
     * The icon depends only on the item's flag, so a recycled cell matches the item it now shows.
     */
    public void refreshChooseState(TextView tv_choose, MediaItem mediaItem) {
        if (mediaItem.isChoose) {
            tv_choose.setBackgroundResource(R.drawable.select);
        } else {
            tv_choose.setBackgroundResource(R.drawable.unselect);
        }
    }


    /**
     * Detaches the controller and clears the drawable's callback so the drawable no longer points
     * back at this view. sd_cover and mCurrentItem must already be set by bindMoudle.
     */
    public void unbindModule() {
        if ( sd_cover.getController()!=null){
            sd_cover.getController().onDetach();
        }
        if (sd_cover.getTopLevelDrawable()!=null){
            sd_cover.getTopLevelDrawable().setCallback(null);
        }
        LogUtils.d(TAG,"mediaItem.id:" + mCurrentItem.id + ",!---- unbindModule");
    }


}
