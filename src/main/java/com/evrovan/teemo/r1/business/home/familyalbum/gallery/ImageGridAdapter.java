/*
 * Adapter for a grid of one album's pictures. Selection state lives in two places kept in step:
 * the isSelected flag on each ImageItem and the path list map. The constructor seeds map from
 * items already flagged. changeState is the only mutator: it updates both, redraws the grid, then
 * reports the new count. getView reloads a thumbnail only when its cell shows a different path,
 * but always redraws the selection mark.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrovan.teemo.r1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album in a grid, each with a selection mark. In multi mode up to
 * PickPhotoActivity.MAX_SELECT_IMAGE_COUNT pictures can be chosen; otherwise choosing one
 * replaces the previous choice. map holds the chosen paths in the order chosen, and the text
 * callback hears its size after every change.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<ImageItem> mDataList;
    private final boolean mIsMulti;
    private TextCallback mTextCallback;

    /** Paths of the chosen pictures. */
    public List<String> map = new ArrayList<>();

    public interface TextCallback {
        void onListen(int count);
    }

    public ImageGridAdapter(Activity activity, List<ImageItem> list, boolean isMulti) {
        mActivity = activity;
        mDataList = list == null ? new ArrayList<ImageItem>() : list;
        mIsMulti = isMulti;
        // Pictures flagged before the adapter exists start out chosen, and a path that appears
        // twice is stored once.
        for (ImageItem item : mDataList) {
            if (item.isSelected && !map.contains(item.imagePath)) {
                map.add(item.imagePath);
            }
        }
    }

    public void setTextCallback(TextCallback callback) {
        mTextCallback = callback;
    }

    /** Toggles the choice of the picture at position. */
    public void changeState(int position) {
        ImageItem item = mDataList.get(position);
        // Deselecting is always allowed, even when the limit is reached.
        if (item.isSelected) {
            item.isSelected = false;
            map.remove(item.imagePath);
        } else if (mIsMulti) {
            // At the limit the tap only shows a toast: no state changes, no redraw and no
            // callback.
            if (map.size() >= PickPhotoActivity.MAX_SELECT_IMAGE_COUNT) {
                Toast.makeText(mActivity, mActivity.getString(R.string.max_choose_9), Toast.LENGTH_SHORT).show();
                return;
            }
            item.isSelected = true;
            map.add(item.imagePath);
        } else {
            // Single mode clears every flag and the list first, so exactly one picture stays
            // chosen.
            for (ImageItem other : mDataList) {
                other.isSelected = false;
            }
            map.clear();
            item.isSelected = true;
            map.add(item.imagePath);
        }
        // The grid is redrawn before the callback, so the count the listener hears already matches
        // the marks on screen.
        notifyDataSetChanged();
        if (mTextCallback != null) {
            mTextCallback.onListen(map.size());
        }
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_image_grid, parent, false);
            holder = new Holder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageItem item = mDataList.get(position);
        String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
        // The path kept in the image view's tag skips reloading when a reused cell shows the same
        // picture, which avoids flicker after notifyDataSetChanged.
        if (holder.image.getTag() == null || !holder.image.getTag().equals(path)) {
            holder.image.setTag(path);
            ImageLoader.getInstance().displayImage("file://" + path, holder.image);
        }
        // The mark is set on every bind, because recycled cells would otherwise keep the previous
        // picture's state.
        holder.selected.setImageResource(item.isSelected ? R.drawable.btn_radio_selected : R.drawable.btn_radio_unselected);
        return convertView;
    }

    private static class Holder {
        ImageView image;
        ImageView selected;
    }
}
