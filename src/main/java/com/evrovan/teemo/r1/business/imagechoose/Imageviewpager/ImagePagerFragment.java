/*
 * Pages full screen through a media list, building one child fragment from each item's file path,
 * and lets the user add the shown item to a selection or remove it. The caller passes in the item
 * list, the selection list and a start page through setters. These calls must come before the view
 * is created, because setupView and the adapter read the values. Both lists are changed in place,
 * so the caller sees the new isChoose, isEnable and choosePosition values and the new selection
 * contents. Page changes and selection toggles both end in onSelected, which redraws the check
 * indicator for the shown item.
 */
package com.evrovan.teemo.r1.business.imagechoose.Imageviewpager;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.business.imagechoose.imagedaychoose.ImageChooseDayFragment;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ImagePagerFragment extends BaseFragment implements View.OnClickListener {
    private ImageAdapter mAdapter;
    private ViewPager mViewPager;
    private ImageView back;
    private TextView num;
    private RelativeLayout rl_select;

    private List<MediaItem> mediaItems;
    private ArrayList<MediaItem> selectItems;
    /**
     * -1 means no start page was set, and setupView then leaves the pager on its first page.
     */
    private int position = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter uses the child fragment manager, so this fragment owns the page fragments;
        // its item count comes from mediaItems, which is read only later.
        mAdapter = new ImageAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, null);
        back = view.findViewById(R.id.back);
        num = view.findViewById(R.id.select);
        rl_select = view.findViewById(R.id.rl_select);
        mViewPager = view.findViewById(R.id.pager);
        setupView();
        return view;
    }

    private class ImageAdapter extends FragmentStatePagerAdapter {

        public ImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the item's local file path, and the same file URI is passed
            // as both arguments.
            MediaItem mediaItem = mediaItems.get(position);
            Uri uri = Uri.fromFile(new File(mediaItem.url));
            return ImageItemFragment.newInstance(uri, uri);
        }

        @Override
        public int getCount() {
            // Reads mediaItems directly, so setList must have been called before the adapter is
            // attached in setupView.
            return mediaItems.size();
        }

    }

    /**
     * Gives the indicator its checked or unchecked background depending on whether the item at
     * this position is chosen.
     */
    private void onSelected(int position) {
        MediaItem mediaItem = mediaItems.get(position);
        if (mediaItem.isChoose) {
            num.setBackgroundResource(R.drawable.select);
        } else {
            num.setBackgroundResource(R.drawable.unselect);
        }
    }


    private void setupView() {
        mViewPager.setAdapter(mAdapter);
        // The page listener is only added below, so the start page's indicator is drawn here
        // directly.
        if (position >= 0) {
            mViewPager.setCurrentItem(position);
            onSelected(position);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                getActivity().onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracing hooks bracket the handler; between them the indicator follows the page
                // that has just been shown.
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                onSelected(position);
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        rl_select.setOnClickListener(this);
        num.setOnClickListener(this);
    }

    public void setSelect(ArrayList<MediaItem> select) {
        selectItems = select;
    }

    public void setList(List<MediaItem> list) {
        mediaItems = list;
    }

    public void setPosition(int p) {
        this.position = p;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Tapping either the row or the indicator itself toggles the current item.
        switch (view.getId()) {
            case R.id.rl_select:
            case R.id.select:
                checkBtnClicked();
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Toggles the shown item into or out of selectItems and updates which items stay enabled,
     * keeping choosePosition as each chosen item's 1-based order in the selection.
     */
    public void checkBtnClicked() {
        int current = mViewPager.getCurrentItem();
        MediaItem mediaItem = mediaItems.get(current);

        // A disabled item cannot be chosen; the toast names MaxSelectNum as the limit, although
        // the type rules below also disable items.
        if (!mediaItem.isEnable) {
            ViewUtils.showToast("最多可选择" + ImageChooseDayFragment.MaxSelectNum + "张图片");
            return;
        } else {
            if (!mediaItem.isChoose) {
                // The first choice fixes the mix: a type 1 item disables every type 2 item, while
                // a type 2 item disables every other item and so stays the only selection.
                if (selectItems.size() == 0) {
                    if (mediaItem.type == 1) {
                        for (MediaItem item : mediaItems) {
                            if (item.type == 2) {
                                item.isEnable = false;
                            }
                        }
                    } else if (mediaItem.type == 2) {
                        for (MediaItem item : mediaItems) {
                            if (item != mediaItem) {
                                item.isEnable = false;
                            }
                        }
                    }
                    mediaItem.isChoose = true;
                    selectItems.add(mediaItem);
                    // choosePosition equals the new size, so for example the third item added gets
                    // 3.
                    mediaItem.choosePosition = selectItems.size();
                } else if (selectItems.size() >= ImageChooseDayFragment.MaxSelectNum) {
                    ViewUtils.showToast("最多可选择" + ImageChooseDayFragment.MaxSelectNum + "张图片");
                } else if (selectItems.size() == ImageChooseDayFragment.MaxSelectNum - 1) {
                    mediaItem.isChoose = true;
                    selectItems.add(mediaItem);
                    for (MediaItem item : mediaItems) {
                        if (!item.isChoose && item.type == 1) {
                            item.isEnable = false;
                        }
                    }
                    mediaItem.choosePosition = selectItems.size();
                } else {
                    mediaItem.isChoose = true;
                    selectItems.add(mediaItem);
                    mediaItem.choosePosition = selectItems.size();
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mediaItem.isChoose = false;
                int position = selectItems.indexOf(mediaItem);
                // Decrements the removed item and every later one; with chosen items at 1, 2 and
                // 3, removing the second leaves the others at 1 and 2.
                for (int i = position; i < selectItems.size(); i++) {
                    selectItems.get(i).choosePosition--;
                }
                selectItems.remove(mediaItem);
                // An empty selection lifts every restriction set by the first choice; the removed
                // item is already enabled, since it could only be chosen while enabled.
                if (selectItems.size() == 0) {
                    for (MediaItem item : mediaItems) {
                        if (item != mediaItem) {
                            item.isEnable = true;
                        }
                    }
                } else if (selectItems.size() == ImageChooseDayFragment.MaxSelectNum - 1) {
                    for (MediaItem item : mediaItems) {
                        if (item.type == 1) {
                            item.isEnable = true;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            // Redraws the indicator for the current page after either kind of toggle.
            onSelected(current);
        }
    }
}
