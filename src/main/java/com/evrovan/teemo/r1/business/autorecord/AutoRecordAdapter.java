/*
 * RecyclerView adapter that shows one row per day of recorded videos. Each row gets a date label
 * and a custom video group, which receives the day's videos, whether it is the last row, the
 * playing item and a listener. The adapter keeps its own copy of the day list, replaced by
 * setData. It also keeps the playing item, which setPlayingItem or setData change. Both setters
 * trigger a full rebind through notifyDataSetChanged.
 */
package com.evrovan.teemo.r1.business.autorecord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.custom.autorecord.MyCustomVideoGroup;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频Adapter
 */
public class AutoRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-owned list: the constructor and setData copy entries into it, so the caller's list
     * object is not kept.
     */
    public List<DayVideo> mDayVideos = new ArrayList<>();
    private static final String TAG = AutoRecordAdapter.class.getSimpleName();
    public Context mContext;
    public VideoItem currentPlayingItem;       //当前播放的视频
    public MyCustomVideoGroup.CustomVideoGroupLisetner mLisetner;

    public AutoRecordAdapter(Context context, List<DayVideo> dayVideos, MyCustomVideoGroup.CustomVideoGroupLisetner lisetner) {
        this.mContext = context;
        this.mLisetner = lisetner;
        mDayVideos.clear();
        // A null dayVideos throws a NullPointerException here, unlike setData, which ignores null.
        mDayVideos.addAll(dayVideos);
    }

    public void setData(List<DayVideo> videos, VideoItem currentPlayingItem) {
        // A null list leaves both the data and the playing item unchanged and skips the refresh.
        if (videos != null) {
            mDayVideos.clear();
            mDayVideos.addAll(videos);
            this.currentPlayingItem = currentPlayingItem;
            notifyDataSetChanged();
        }
    }

    public void setPlayingItem(VideoItem currentPlayingItem) {
        this.currentPlayingItem = currentPlayingItem;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView attach the view itself while still applying the
        // parent's layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_autorecord, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder mVideoViewHolder = (VideoViewHolder) holder;
            final DayVideo day = mDayVideos.get(position);
            // Logs 0 as the id when nothing is playing.
            LogUtils.d(TAG, "onBindViewHolder:" + position + ",dayVideo.size:" + day.list.size()+",currentPlayingItem:"+(currentPlayingItem!=null?currentPlayingItem.id:0L));
            mVideoViewHolder.tv_date.setText(TimestampUtils.getDay(day.time));
            // True only for the final day, e.g. position 2 when there are 3 days.
            boolean isLast = (position == mDayVideos.size() - 1);
            mVideoViewHolder.myVideoContainterView.bindMoudle(day, isLast,currentPlayingItem,mLisetner);
        }
    }

    @Override
    public int getItemCount() {
        LogUtils.d(TAG, "getItemCount:" + mDayVideos.size());
        return mDayVideos.size();
    }

    /**
     * Looks up the date label and the video group once for each inflated row view.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_date;
        public MyCustomVideoGroup myVideoContainterView;
        public GridView gv_videos;          //已替换,不用了，改用自定义

        public VideoViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            myVideoContainterView = (MyCustomVideoGroup) itemView.findViewById(R.id.myVideoContainterView);
        }
    }
}
