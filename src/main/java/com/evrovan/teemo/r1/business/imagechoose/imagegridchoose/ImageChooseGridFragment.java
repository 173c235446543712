/*
 * Shows the picker's media in a three-column grid and tracks which items the user has chosen,
 * keeping images and videos apart and capping the number of images. The host supplies the lists
 * through setList and setSelect; the fragment changes the MediaItem flags isChoose, isEnable and
 * choosePosition in place, and the adapter redraws each cell from those flags. Taps on a cell's
 * choose control go through ImageClicked, which updates the selection and then the title bar
 * through refreshRight. The right title button ends the flow: it either returns the selection as
 * an activity result or passes it on to video cutting or publishing, depending on the jump type.
 */
package com.evrovan.teemo.r1.business.imagechoose.imagegridchoose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.business.home.familyalbum.PublishActivity;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseActivity;
import com.evrovan.teemo.r1.business.imagechoose.baseimagechoose.BaseImageChooseFragment;
import com.evrovan.teemo.r1.business.imagechoose.imagedaychoose.ImageChooseDayFragment;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.cut.VideoCutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ImageChooseGridFragment extends BaseImageChooseFragment implements View.OnClickListener {

    private static final String TAG = ImageChooseGridFragment.class.getSimpleName();

    private RecyclerView mGrid;
    /**
     * Both lists are the very objects passed to setList and setSelect, so every change made here
     * to the items or to the selection is also seen by whoever passed them in.
     */
    private List<MediaItem> mediaItems;
    private ArrayList<MediaItem> selectItems;
    private ImageAdapter mAdapter;
    /**
     * Width and height are both 90dp converted to pixels, and are used as the decode size for
     * image thumbnails.
     */
    private int width;
    private int height;
    public static final String JUMP_TYPE = "jump_type";
    /**
     * Zero means the selection is returned to the calling activity; any other value sends it on to
     * video cutting or publishing.
     */
    private int jumpType;
    /**
     * The value 1 gives the image title, 2 the video title, and anything else the generic title.
     * The default of 1 only holds when there are no arguments, since a missing "choose_type" key
     * reads as 0.
     */
    private int mChooseType = 1;
    private TextView rightTv;
    private TextView tv_title;

    public static ImageChooseGridFragment newInstance(Bundle arg) {
        ImageChooseGridFragment fragment = new ImageChooseGridFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        height = Utils.dip2px(getActivity(), 90);
        width = Utils.dip2px(getActivity(), 90);
        if (getArguments() != null) {
            jumpType = getArguments().getInt(JUMP_TYPE, 0);
            // Both keys fall back to 0, so a bundle without them selects the return-result path
            // and the generic title.
            mChooseType = getArguments().getInt("choose_type", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_choose, null);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        tv_title.setText(R.string.image_choose);
        rightTv = (TextView) view.findViewById(R.id.activity_base_title_right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setTextColor(Color.parseColor("#3D85F5"));
        rightTv.setTextSize(16f);
        rightTv.setOnClickListener(this);
        mGrid = (RecyclerView) view.findViewById(R.id.choose_list);
        mAdapter = new ImageAdapter();
        // Three thumbnails per row.
        GridLayoutManager mGridewLayout = new GridLayoutManager(getActivity(), 3);
        mGrid.setLayoutManager(mGridewLayout);
        mGrid.setAdapter(mAdapter);
        // refreshRight reads selectItems, so setSelect must have been called before the view is
        // created. It also needs rightTv and tv_title, which are assigned above.
        refreshRight();
        return view;
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void showMedia(List<MediaItem> mediaItems, int type) {
        // The grid redraws from the list stored by setList. The list passed as an argument is not
        // read here.
        mChooseType = type;
        mAdapter.notifyDataSetChanged();
        refreshRight();
        scroll2Bottom();
    }

    /**
     * Scrolls only when there are more than five items. For example, with 12 items the grid jumps
     * to position 11.
     */
    public void scroll2Bottom() {

        if (mediaItems.size() > 5) {
            mGrid.scrollToPosition(mediaItems.size() - 1);
        }
    }

    @Override
    public void setSelect(ArrayList<MediaItem> selects) {
        selectItems = selects;
    }

    @Override
    public void setList(List<MediaItem> list) {
        mediaItems = list;
    }

    @Override
    public void onClick(View view) {
        // Click tracing hooks bracket the handler and are exited after the switch on every path.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.activity_base_title_right_tv:
                // On the return-result path the chosen items are passed back under "images" with
                // RESULT_OK, and the picker closes.
                if (jumpType == 0) {
                    Intent newIntent = new Intent();
                    newIntent.putParcelableArrayListExtra("images", selectItems);
                    getActivity().setResult(Activity.RESULT_OK, newIntent);
                    getActivity().finish();
                } else {
                    // The video path is taken only when exactly one item is selected and its type
                    // is 2. Any other selection is treated as images and published.
                    boolean isVideo = false;
                    if (selectItems.size() == 1) {
                        MediaItem item = selectItems.get(0);
                        if (item.type == 2) {
                            isVideo = true;
                        }
                    }

                    ArrayList<String> pathList = new ArrayList<>();
                    for (MediaItem item : selectItems) {
                        pathList.add(item.url);
                    }

                    if (isVideo) {
                        String filePath = "";
                        if (pathList.size() > 0) {
                            filePath = pathList.get(0);
                        }

                        // The chosen video's stamp is forwarded as "feed_time" along with its file
                        // path.
                        long feed_time = selectItems.get(0).stamp;
                        File file = new File(filePath);
                        // If the file is gone, only a toast is shown and the picker stays open, so
                        // the user can pick again.
                        if (file.exists()) {

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), VideoCutActivity.class);
                            intent.putExtra("Path", filePath);
                            intent.putExtra("feed_time", feed_time);
                            getActivity().startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), "该视频已不存在", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Publishing receives the plain file paths, and the picker is finished
                        // right away.
                        PublishActivity.toActivity(getActivity(), pathList, 1);
                        getActivity().finish();
                    }
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    // Images and videos can't be mixed: choosing a video disables every other item.
    public void ImageClicked(TextView textView, MediaItem item) {
        // A disabled item is never toggled. The toast names the image limit or the one-video
        // limit, depending on the item's own type.
        if (!item.isEnable) {
            if (item.type == 1) {
                ViewUtils.showToast("最多可选择" + ImageChooseDayFragment.MaxSelectNum + "张图片");
            } else {
                ViewUtils.showToast("最多可选择1个视频");
            }
        } else {
            if (!item.isChoose) {

                // The first pick fixes the kind. An image disables every video, while a video
                // disables every other item, so nothing more can be added.
                if (selectItems.size() == 0) {

                    if (item.type == 1) {
                        for (MediaItem image : mediaItems) {
                            if (image.type == 2) {
                                image.isEnable = false;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (item.type == 2) {
                        for (MediaItem image : mediaItems) {
                            if (image != item) {
                                image.isEnable = false;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    item.isChoose = true;
                    selectItems.add(item);
                    // choosePosition is the 1-based order of the pick, equal to the list size
                    // right after adding.
                    item.choosePosition = selectItems.size();
                } else if (selectItems.size() > ImageChooseDayFragment.MaxSelectNum - 1) {
                    ViewUtils.showToast("最多可选择" + ImageChooseDayFragment.MaxSelectNum + "张图片");
                } else if (selectItems.size() == ImageChooseDayFragment.MaxSelectNum - 1) {
                    item.isChoose = true;
                    selectItems.add(item);
                    item.choosePosition = selectItems.size();

                    for (MediaItem image : mediaItems) {
                        if (!image.isChoose) {
                            if (image.type == 1) {
                                image.isEnable = false;
                            }
                        }
                    }
                } else {
                    item.isChoose = true;
                    selectItems.add(item);
                    item.choosePosition = selectItems.size();
                }
                mAdapter.notifyDataSetChanged();
            } else {
                item.isChoose = false;

                // Items at and after the removed one are renumbered. For example, with A=1, B=2,
                // C=3 chosen, deselecting B starts at index 1, so B becomes 1 and C becomes 2.
                // Then B is removed, leaving A=1 and C=2 with no gap.
                int index = selectItems.indexOf(item);
                for (int i = index; i < selectItems.size(); i++) {
                    selectItems.get(i).choosePosition = selectItems.get(i).choosePosition - 1;
                }

                selectItems.remove(item);
                // With nothing chosen, every other item is enabled again, which undoes the kind
                // lock set by the first pick.
                if (selectItems.size() == 0) {
                    for (MediaItem image : mediaItems) {
                        if (image != item) {
                            image.isEnable = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (selectItems.size() == ImageChooseDayFragment.MaxSelectNum - 1) {
                    for (MediaItem image : mediaItems) {
                        if (image.type == 1) {
                            image.isEnable = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
            // The tapped cell's button is redrawn at once, and the title updates the count and the
            // visibility of the complete button.
            refreshChooseBtn(textView, item);
            refreshRight();
        }
    }

    public void refreshChooseBtn(TextView textView, MediaItem item) {
        if (item.isChoose) {
            textView.setBackgroundResource(R.drawable.select);
        } else {
            textView.setBackgroundResource(R.drawable.unselect);
        }
    }

    /**
     * The complete button shows the selected count through the formatted string and is hidden when
     * nothing is selected.
     */
    private void refreshRight() {
        if (selectItems.size() != 0) {
            rightTv.setText(getString(R.string.complete, selectItems.size()));
            rightTv.setVisibility(View.VISIBLE);
        } else {
            rightTv.setVisibility(View.GONE);
        }

        if (mChooseType == 1) {
            tv_title.setText(R.string.image_choose_image);
        } else if (mChooseType == 2) {
            tv_title.setText(R.string.image_choose_video);
        } else {
            tv_title.setText(R.string.image_choose);
        }
    }

    /**
     * Holds the thumbnail, the choose button and its tap area, the disabled overlay, and the video
     * icon and duration label for one grid cell.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {
        private  SimpleDraweeView image;
        private  RelativeLayout rl_choose;
        private TextView tv_choose;
        private TextView time;
        private ImageView enable;
        private ImageView icon;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            rl_choose = (RelativeLayout) itemView.findViewById(R.id.rl_choose);
            tv_choose = (TextView) itemView.findViewById(R.id.tv_choose);
            enable = (ImageView) itemView.findViewById(R.id.enable);
            icon = (ImageView) itemView.findViewById(R.id.video_icon);
            time = (TextView) itemView.findViewById(R.id.video_time);
        }
    }


    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_image, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Each bind reads the current flags of the item, so notifyDataSetChanged is enough to
            // show changes made by ImageClicked.
            final MediaItem item = mediaItems.get(position);
            LogUtils.d(TAG, "test speed:RecyclerView  onBindViewHolder:" + position+",item.type:"+item.type);
            final ImageHolder vh = (ImageHolder) holder;
            Uri uri = Uri.fromFile(new File(item.url));
            // Images are decoded at 90dp square through a Fresco request. Reusing the holder's old
            // controller lets a recycled cell swap its image.
            if (item.type == 1) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(vh.image.getController())
                        .setImageRequest(request)
                        .build();
                vh.image.setController(controller);
            } else {
                // Videos are loaded straight from the file URI without resize options.
                vh.image.setImageURI(uri);
            }
            refreshChooseBtn(vh.tv_choose, item);
            if (item.type == 2) {
                vh.icon.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.VISIBLE);
                // The duration is divided by 1000 before formatting, so for example 65000 becomes
                // 65.
                vh.time.setText(TimeUtils.getTime(item.duration / 1000));
            } else {
                vh.icon.setVisibility(View.GONE);
                vh.time.setVisibility(View.GONE);

            }
            // The overlay is visible exactly when the item cannot be chosen.
            if (item.isEnable) {
                vh.enable.setVisibility(View.GONE);
            } else {
                vh.enable.setVisibility(View.VISIBLE);
            }
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Only image taps open the pager, at the item's index in the full list. This
                    // needs the host to be an ImageChooseActivity.
                    if (item.type == 1) {
                        ((ImageChooseActivity) getActivity()).showPager(mediaItems.indexOf(item));
                    } else if (mChooseType == 2) {
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            vh.tv_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The choose button and its surrounding layout both call ImageClicked with the
                    // same button, so the check mark is redrawn whichever one was tapped.
                    ImageClicked(vh.tv_choose, item);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            vh.rl_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    ImageClicked(vh.tv_choose, item);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Before setList is called the grid shows no cells.
            return mediaItems == null ? 0 : mediaItems.size();
        }
    }
}
