/*
 * Adapter for a ListView of albums using the view-holder pattern: rows are inflated once and
 * reused with their child views cached in the tag. Each row takes its cover from the last image of
 * the bucket, which is the newest one when the buckets come from AlbumHelper. The cover is loaded
 * by Universal Image Loader from a local file uri.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's albums as a list: the newest picture of each album as its cover, its name and its
 * number of pictures. selectMode tells whether the list chooses an album (true) or opens one
 * (false, the picker); the rows look the same either way.
 */
public class ImageBucketAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<ImageBucket> mDataList;

    public ImageBucketAdapter(Activity activity, List<ImageBucket> list, boolean selectMode) {
        mActivity = activity;
        // A null list becomes an empty one, so getCount and getView never meet null. Otherwise the
        // caller's list object itself is kept, not a copy of it.
        mDataList = list == null ? new ArrayList<ImageBucket>() : list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflated only when no recycled row is offered; a recycled row brings its Holder in the
        // tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_image_bucket, parent, false);
            holder = new Holder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucket bucket = mDataList.get(position);
        holder.name.setText(bucket.bucketName);
        holder.count.setText(String.valueOf(bucket.count));
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            // The last entry is the album's newest picture, because AlbumHelper adds pictures in
            // ascending id order.
            ImageItem cover = bucket.imageList.get(bucket.imageList.size() - 1);
            String path = cover.thumbnailPath != null ? cover.thumbnailPath : cover.imagePath;
            ImageLoader.getInstance().displayImage("file://" + path, holder.cover);
        } else {
            // Clearing the cover keeps a recycled row from still showing the previous album's
            // picture.
            holder.cover.setImageDrawable(null);
        }
        return convertView;
    }

    private static class Holder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
