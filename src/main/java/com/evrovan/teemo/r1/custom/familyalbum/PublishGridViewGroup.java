/*
 * Shows the media of one published entry as a grid of image cells, each with an optional "+N"
 * badge. bindMoudle resizes the child list through the base recycleViews, which caps it at the
 * maximum child count. It then binds every remaining child to the item at the same index and loads
 * its picture through Fresco at cell size. Each cell's click reports the bound entry and the cell
 * index to the listener set through setViewGroupListener.
 */
package com.evrovan.teemo.r1.custom.familyalbum;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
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
import com.evrovan.teemo.r1.bean.datasource.PublishDayMediaItems;

import java.io.File;

/**
 * 此处执行ViewHolder职责
 */

public class PublishGridViewGroup extends BaseGridViewGroup {

    public ViewGroupListener mListener;

    /**
     * Entry last bound; click handlers read this field at click time rather than capturing it at
     * bind.
     */
    public PublishDayMediaItems mPublishItem;

    public interface ViewGroupListener{
        public void itemClicked(PublishDayMediaItems publishItem,int index);
    }

    /**
     * The badge goes on the cell at this index minus one, and the hidden count is measured against
     * this number.
     */
    public final int MaxShowImageSize =9;

    public PublishGridViewGroup(Context context) {
        super(context);
    }

    public PublishGridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishGridViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindMoudle(PublishDayMediaItems publishDayMediaItem){
        mPublishItem = publishDayMediaItem;
        // The child count becomes min(list size, mMaxViewCount), which never exceeds the list
        // size, so get(i) below stays in range.
        recycleViews(mPublishItem.media_list.size(),R.layout.adpater_publish_cell);
        int count = getChildCount();
        for (int i=0;i<getChildCount();i++){
            MediaItem mediaItem = publishDayMediaItem.media_list.get(i);
            View view = getChildAt(i);
            bindImageItem(view,publishDayMediaItem,mediaItem,i);

        }

    }


    /**
     * Reloads the picture on every bind, with no same-path check, and passes the old controller so
     * Fresco can reuse it. The cell size falls back to 100 px before the first measure.
     */
    private void bindImageItem(View view, final PublishDayMediaItems publishDayItem, MediaItem item, final int index) {
        SimpleDraweeView sd_image = (SimpleDraweeView) view.findViewById(R.id.sd_image);
        TextView tv_cover_more = (TextView) view.findViewById(R.id.tv_cover_more);

        Uri uri = Uri.fromFile(new File(item.url));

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
        if (null != sd_image.getController()) {
            controller = sd_image.getController();
        }

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width,height))
                .setProgressiveRenderingEnabled(true)
                .build();
        DraweeController newController = Fresco.newDraweeControllerBuilder()
                .setOldController(controller)
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();

        sd_image.setController(newController);
        // 最多显示九张，多余的显示在第九张上
        int moreImageCount = publishDayItem.media_list.size() - MaxShowImageSize;

        if (index == MaxShowImageSize - 1 && moreImageCount > 0) {
            String coverStr = "+" + moreImageCount;
            tv_cover_more.setText(coverStr);
            tv_cover_more.setVisibility(View.VISIBLE);
        } else {
            tv_cover_more.setVisibility(View.GONE);
        }
        // The listener is read at click time, so one set after binding still receives clicks.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (mListener!=null){
                    mListener.itemClicked(mPublishItem,index);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    public ViewGroupListener getViewGroupListener() {
        return mListener;
    }

    public void setViewGroupListener(ViewGroupListener listener) {
        mListener = listener;
    }



}
