/*
 * Shows one folder's images or videos in a grid and relays every pick to the host activity through
 * ChooseListener. newInstance puts the item list, the preselected items and a start position in
 * the arguments, while the video and multi-select modes go into static fields shared by all
 * instances. On create, each preselected item is replayed to the host so that its pick list starts
 * in step. The adapter then binds cells, loads pictures or video thumbnails, and routes checkbox
 * taps to a multi-pick or a single-pick toggle. Tapping a picture opens the full gallery, and
 * tapping a video opens the cutter.
 */
package com.evrovan.teemo.r1.business.home.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.home.social.gallery.ImageItem;
import com.evrovan.teemo.r1.business.home.social.gallery.VideoAlbumHelper;
import com.evrovan.teemo.r1.business.home.social.gallery.VideoThumbnailLoader;
import com.evrovan.teemo.r1.cut.VideoCutActivity;
import com.evrovan.teemo.r1.utils.FormatHelperUtil;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridFragment extends Fragment {
    private static String TAG = "PhotoGridFragment";
    private ImageLoader imageLoader;
    /**
     * Host activity, cast in onAttach and cleared in onDetach; every selection change goes through
     * it.
     */
    private ChooseListener listener;
    private List<ImageItem> dataList;
    /**
     * Items the caller had already picked; getView marks matching paths as selected, and
     * changeState drops unpicked ones from this list.
     */
    private ArrayList<ImageItem> dataSelectList;

    /**
     * Both modes are static, so a later newInstance call changes the mode of every live grid.
     */
    private static boolean videoFlag = false;    //用来判断是选取图片还是视频  mark
    private static boolean isMultiSelect = false;//多选--单选
    /**
     * Single-pick state: the index and checkbox view of the last tapped cell, with -1 when there
     * is none.
     */
    private int lastPosition = -1;
    private ImageView lastSelectImg;

    public static PhotoGridFragment newInstance(List<ImageItem> dataList, int position, Context con, ArrayList<ImageItem> dataSelectLists, boolean video, boolean multiSelect) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PhotoChooseActivity.IMAGE_LIST, (Serializable) dataList);
        bundle.putSerializable(PhotoChooseActivity.IMAGE_SELECT_LIST, (ArrayList<ImageItem>) dataSelectLists);
        bundle.putInt(PhotoChooseActivity.IMAGE_POSITION, position);
        fragment.setArguments(bundle);
        videoFlag = video;
        isMultiSelect = multiSelect;
        return fragment;
    }

    private ImageGridAdapter mAdapter;
    private GridView mGridView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ChooseListener, or this cast throws ClassCastException.
        listener = (ChooseListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData calls the listener, which onAttach has already set because attach precedes
        // create in the fragment lifecycle.
        initData();
    }

    private void initData() {
        Bundle bundle = getArguments();
        dataList = (List<ImageItem>) bundle.getSerializable(PhotoChooseActivity.IMAGE_LIST);
        dataSelectList = (ArrayList<ImageItem>) bundle.getSerializable(PhotoChooseActivity.IMAGE_SELECT_LIST);
        if (dataSelectList != null && dataSelectList.size() > 0) {
            for (int i = 0; i < dataSelectList.size(); i++) {
                // Replays each preselected item to the host so its selectList matches; the host
                // returns false for a path it already has, so repeats add nothing.
                listener.onChooseItem(dataSelectList.get(i).imagePath, dataSelectList.get(i).isSelected);
            }
        }
        // The adapter constructor assigns this fragment's dataList field, so the adapter and the
        // fragment use one list.
        mAdapter = new ImageGridAdapter(getActivity(), dataList);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_grid, null);
        mGridView = (GridView) v.findViewById(R.id.photo_grid_view);
        mGridView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach; taps handled after this find no host.
        listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class ImageGridAdapter extends BaseAdapter {
        Activity act;

        public ImageGridAdapter(Activity act, List<ImageItem> list) {
            this.act = act;
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so callers read dataList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Refills the fragment's own list in place.
         */
        public void setData(ArrayList<ImageItem> last) {
            dataList.clear();
            dataList.addAll(last);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // View-holder reuse: a recycled cell keeps its looked-up child views in the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(act, R.layout.item_image_grid, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.image);
                holder.rl_video_bg = (RelativeLayout) convertView.findViewById(R.id.rl_video_bg);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Video mode shows the duration overlay and hides the checkbox; photo mode does the
            // reverse.
            if(videoFlag){
                holder.rl_video_bg.setVisibility(View.VISIBLE);
                holder.selected.setVisibility(View.INVISIBLE);
            } else {
                holder.rl_video_bg.setVisibility(View.INVISIBLE);
                holder.selected.setVisibility(View.VISIBLE);
            }
            // Marks this cell picked when its path is in the preselected list. This only ever sets
            // true, so an unpick must also remove the path from dataSelectList, as changeState
            // does.
            if (dataSelectList != null && dataSelectList.size() > 0) {
                for (int i = 0; i < dataSelectList.size(); i++) {
                    if (dataList.get(position).imagePath.equals(dataSelectList.get(i).imagePath)) {
                        dataList.get(position).isSelected = true;
                    }
                }
            }
            final ImageItem item = dataList.get(position);
            final String path = item.imagePath;
            final String thumbPath = item.thumbnailPath;
            Object tag = holder.iv.getTag();
            // The image tag holds the path the cell last loaded; a new load starts unless the tag
            // equals both the path and the thumbnail path.
            if (tag == null || !tag.toString().equals(path) || !tag.toString().equals(thumbPath)) {
                 if(videoFlag){               //视频
                     LogUtil.e("gridFragment" ,"path===" + path +"\n thumbPath===" + thumbPath);
                     holder.iv.setTag(path);
                     // getPlayTime's result is multiplied by 1000 before formatting, so a value of
                     // 75 is passed as 75000.
                     int video_length = VideoAlbumHelper.getHelper().getPlayTime(path);
                     holder.tv_time.setText(FormatHelperUtil.formatDuration(video_length * 1000));
                     if (!Utils.isEmpty(thumbPath)) {
                         boolean is = thumbPath.startsWith("/");
                         if(is){
                            imageLoader.displayImage("file://" + thumbPath ,holder.iv);
                         } else {
                             imageLoader.displayImage(thumbPath, holder.iv);
                         }}
                     else {
                         // Without a stored thumbnail, the cell uses a cached frame or decodes one
                         // asynchronously at 160dp square.
                         if (VideoThumbnailLoader.getIns().getFromCache(path) != null) {
                             holder.iv.setImageBitmap(VideoThumbnailLoader.getIns().getFromCache(path));
                         } else {
                             VideoThumbnailLoader.getIns().display(path, holder.iv, Utils.dip2px(act, 160), Utils.dip2px(act, 160), false, getContext(), new VideoThumbnailLoader.ThumbnailListener() {
                                 @Override
                                 public void onThumbnailLoadCompleted(String url, ImageView iv, Bitmap bitmap) {
                                     String tag = (String) iv.getTag();
                                     // The tag check stops a late thumbnail from landing on a cell
                                     // recycled for another video; a mismatch or a missing bitmap
                                     // shows the default drawable instead.
                                     if (bitmap != null && tag != null && tag.equals(url)) {
                                         iv.setImageBitmap(bitmap);
                                     } else {
                                         iv.setImageResource(R.drawable.defaultavatar);
                                     }
                                 }
                             });
                         }
                     }
                 } else {
                     holder.iv.setTag(path);
                     if (path.startsWith("/")) {
                         imageLoader.displayImage("file://" + path, holder.iv);
                     } else {
                         imageLoader.displayImage(path, holder.iv);
                     }
                 }
            }

            if (item.isSelected) {
                holder.selected.setImageResource(R.drawable.btn_radio_selected);
            } else {
                holder.selected.setImageResource(R.drawable.btn_radio_unselected);
            }
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if(videoFlag){
                        LogUtil.e(TAG, "Video_path====" + path);
                       // A video opens in the cutter only if its file still exists; otherwise a
                       // toast is shown.
                       if(new File(path).exists()){
                           intent.setClass(getActivity(), VideoCutActivity.class);
                           intent.putExtra("Path", path);
                           startActivity(intent);
                       } else {
                           Toast.makeText(getContext(), "该视频已不存在", Toast.LENGTH_SHORT).show();
                       }
                    } else {
                        // Opens the full gallery at this index with the whole folder list and the
                        // host's current picks, under request code 100.
                        intent.setClass(getActivity(), GalleryViewActivity.class);
                        intent.putExtra("ImageFrom", 2);
                        intent.putExtra("MultiSelect", isMultiSelect);
                        intent.putExtra("CurrentPosition", position);
                        intent.putExtra("Paths", (Serializable) dataList);
                        intent.putExtra("ShowPoint", false);
                        intent.putStringArrayListExtra("SelectItems", listener.getSelectItem());
                        startActivityForResult(intent, 100);
                    }
                }
            });

            // Final copy so the anonymous listener can use the holder.
            final Holder holder1 = holder;
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isMultiSelect) {
                        changeState(position, item, holder1.selected);
                    } else {
                        changeStateBySingle(position, item, holder1.selected);
                    }
                }
            });
            return convertView;
        }

        class Holder {
            private ImageView iv;
            private ImageView selected;
            private RelativeLayout rl_video_bg;
            private TextView tv_time;
        }

        /**
         * Flips the item, then lets the host accept or refuse the change. At the pick cap, an
         * unpicked item flips to true, onChooseItem returns false, and the item is forced back to
         * false with the unselected icon.
         */
        public void changeState(int position, ImageItem item, ImageView selected) {
            dataList.get(position).isSelected = !dataList.get(position).isSelected;
            if (!listener.onChooseItem(item.imagePath, dataList.get(position).isSelected)) {
                dataList.get(position).isSelected = false;
            }
            if (!dataList.get(position).isSelected) {
                if (dataSelectList != null) {
                    // Loops backward so that removing an entry does not skip the next one, and
                    // removes every copy of the path; otherwise getView would mark the item
                    // selected again.
                    for (int i = dataSelectList.size() - 1; i >= 0; i--) {
                        if (item.imagePath.equals(dataSelectList.get(i).imagePath)) {
                            dataSelectList.remove(i);
                        }
                    }
                }
                selected.setImageResource(R.drawable.btn_radio_unselected);
            } else {
                selected.setImageResource(R.drawable.btn_radio_selected);
            }
        }

        private void changeStateBySingle(int position, ImageItem item, ImageView holder1) {
            // Read before lastPosition is cleared, because when the same cell is tapped twice the
            // clear would already have set it false. With cell 4 picked, tapping 4 clears it and
            // leaves nothing picked; tapping 5 instead clears 4 and picks 5.
            boolean wasSelected = dataList.get(position).isSelected;
            if(lastPosition != -1){
                dataList.get(lastPosition).isSelected = false;
                lastSelectImg.setImageResource(R.drawable.btn_radio_unselected);
            }
            dataList.get(position).isSelected = !wasSelected;
            // The return value is ignored; the host accepts any non-empty path and only shows a
            // toast for an empty one.
            listener.onChooseSingle(item.imagePath, dataList.get(position).isSelected);
            // Remembered even after a deselect, so the next tap clears this cell again, which
            // changes nothing.
            lastPosition = position;
            lastSelectImg = holder1;
            if (!dataList.get(position).isSelected) {
                holder1.setImageResource(R.drawable.btn_radio_unselected);
            } else {
                holder1.setImageResource(R.drawable.btn_radio_selected);
            }
        }
    }


    /**
     * Callbacks the grid needs from its host activity: onChooseItem returns whether a pick change
     * was accepted, and getSelectItem returns the current paths.
     */
    public interface ChooseListener {
        boolean onChooseItem(String path, boolean isSelected);
        boolean onChooseSingle(String path, boolean isSelected);

        void onItemClicked(int position);

        void onFoldChoose(int position);

        void onFinished();

        ArrayList<String> getSelectItem();
    }
}
