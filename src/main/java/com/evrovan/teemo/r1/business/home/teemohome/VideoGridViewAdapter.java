/*
 * Supplies grid cells for a list of VideoItems, each showing the video's snapshot image and a
 * label made of the day plus the hour and minute from its stamp. Cells are recycled through a
 * holder kept in the view tag, so the child views are looked up only when a cell is first
 * inflated. The list is held by reference in mData, so changes to it appear once the grid is told
 * its data changed.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.util.List;

public class VideoGridViewAdapter extends BaseAdapter {
    private static final String TAG = VideoGridViewAdapter.class.getSimpleName();
    public Context mContext;
    public List<VideoItem> mData;

    public VideoGridViewAdapter(Context mContext, List<VideoItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // Logs on every call; mData must not be null, or this throws.
        LogUtils.d(TAG, "mData.size():" + mData.size());
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItem videoItem = mData.get(position);
        ItemViewHodler viewHolder;
        // Inflates and builds a holder only for a new cell; a recycled cell reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_autorecord_item, parent, false);
            TextView tv_timeStamp = (TextView) convertView.findViewById(R.id.tv_timeStamp);
            SimpleDraweeView sv_videocover  = (SimpleDraweeView) convertView.findViewById(R.id.sv_videocover);
            viewHolder = new ItemViewHodler(sv_videocover, tv_timeStamp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHodler) convertView.getTag();
        }
        // The cover is set only when the layout provided the image view, while the time label is
        // always set.
        if (viewHolder.sv_videocover != null) {
            SimpleDraweeViewUtils.show(viewHolder.sv_videocover, videoItem.snapshot);
        }
        // Joins TimestampUtils.getDay and getTimeStringHm of the same stamp with one space.
        String timeStr = TimestampUtils.getDay(videoItem.stamp) + " " + TimestampUtils.getTimeStringHm(videoItem.stamp);
        viewHolder.tv_timeStamp.setText(timeStr);
        return convertView;
    }

    /**
     * Caches a cell's cover image and time label so that rebinding a recycled cell needs no view
     * lookups.
     */
    public class ItemViewHodler {
        SimpleDraweeView sv_videocover;
        TextView tv_timeStamp;

        public ItemViewHodler(SimpleDraweeView sv_videocover, TextView tv_timeStamp) {
            this.sv_videocover = sv_videocover;
            this.tv_timeStamp = tv_timeStamp;
        }
    }
}
