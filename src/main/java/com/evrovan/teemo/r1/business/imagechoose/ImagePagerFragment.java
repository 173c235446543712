/*
 * Shows media items in a swipeable pager and lets the user pick or unpick the item on screen
 * through a numbered badge. The host must call setList, setSelect and setPosition before the view
 * is built, because setupView reads all three at once. Each page is an ImageItemFragment built
 * from the item's file path. Tapping the badge changes flags on the shared MediaItem objects
 * (isChoose, isEnable, choosePosition) and edits the caller's selection list in place. The rules
 * are: a type 2 first pick disables every other item, a type 1 first pick disables type 2 items,
 * and at most nine items can be picked.
 */
package com.evrovan.teemo.r1.business.imagechoose;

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
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends BaseFragment {
    private ImageView back;
    private TextView num;
    private ViewPager mViewPager;
    private ImageAdapter mAdapter;
    private List<MediaItem> mediaItems;
    private ArrayList<MediaItem> selectItems;
    /**
     * A value of -1 means no start page; setupView only jumps to a page and fills the badge when
     * this is 0 or more.
     */
    private int position = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter uses the child fragment manager, so its pages belong to this fragment. It is
        // built here, before onCreateView, so it already exists when setupView attaches it.
        mAdapter = new ImageAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root view gets no layout params from the
        // container.
        View v = inflater.inflate(R.layout.fragment_image_pager, null);
        back = (ImageView) v.findViewById(R.id.back);
        num = (TextView) v.findViewById(R.id.select);
        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        // This must run after the three views are bound, since setupView uses all of them.
        setupView();
        return v;
    }

    /**
     * Page count and page content are read from mediaItems on each call, so setList must come
     * before the pager is attached or getCount fails.
     */
    private class ImageAdapter extends FragmentStatePagerAdapter {

        public ImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MediaItem mediaItem = mediaItems.get(position);
            Uri uri = Uri.fromFile(new File(mediaItem.url));
            // The same file Uri is passed as both arguments.
            return ImageItemFragment.newInstance(uri, uri);
        }

        @Override
        public int getCount() {
            return mediaItems.size();
        }
    }

    /**
     * The list is kept by reference, so picks and unpicks made here change the caller's list
     * directly.
     */
    public void setSelect(ArrayList<MediaItem> video) {
        this.selectItems = video;
    }

    public void setList(List<MediaItem> videos) {
        this.mediaItems = videos;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The badge shows the item's 1-based pick order with the selected background, or blank text
     * with the unselected background when choosePosition is 0.
     */
    private void onSelected(int position) {
        MediaItem item = mediaItems.get(position);
        if (item.choosePosition > 0) {
            num.setText(item.choosePosition + "");
            num.setBackgroundResource(R.drawable.select);
        } else {
            num.setText("");
            num.setBackgroundResource(R.drawable.unselect);
        }
    }

    private void setupView() {
        mViewPager.setAdapter(mAdapter);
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

        // Swiping only refreshes the badge for the new page; the scroll callbacks do nothing.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                onSelected(position);
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                int position = mViewPager.getCurrentItem();
                MediaItem mediaItem = mediaItems.get(position);
                // Disabled items ignore taps. The trace exit is called before returning so every
                // enter still has a matching exit.
                if (!mediaItem.isEnable) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!mediaItem.isChoose) {
                    // The first pick sets which item types may be combined, and later picks follow
                    // from it.
                    if (selectItems.size() == 0) {
                        // Picking a type 1 item first disables all type 2 items, so several type 1
                        // items can be picked but they cannot be mixed with type 2.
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
                        // The order number is the list size after adding, so the first pick gets
                        // 1.
                        mediaItem.choosePosition = selectItems.size();
                    } else {
                        // A size above 8 means nine items are already picked: a toast is shown and
                        // nothing changes.
                        if (selectItems.size() > 8) {
                            ViewUtils.showToast(getString(R.string.max_choose_9));
                        } else if (selectItems.size() == 8) {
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
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    mediaItem.isChoose = false;
                    // Every entry from the removed item onward is decremented, including the item
                    // itself, which is then reset to 0. For example, with A=1, B=2, C=3, unpicking
                    // B gives B=1 and C=2; B is then removed and set to 0, leaving A=1 and C=2.
                    int indexOf = selectItems.indexOf(mediaItem);
                    for (int i = indexOf; i < selectItems.size(); i++) {
                        selectItems.get(i).choosePosition--;
                    }
                    selectItems.remove(mediaItem);
                    mediaItem.choosePosition = 0;
                    // Once the selection is empty, every other item is enabled again. The tapped
                    // item was already enabled, since disabled items ignore taps.
                    if (selectItems.size() == 0) {
                        for (MediaItem item : mediaItems) {
                            if (item != mediaItem) {
                                item.isEnable = true;
                            }
                        }
                    } else if (selectItems.size() == 8) {
                        for (MediaItem item : mediaItems) {
                            if (item.type == 1) {
                                item.isEnable = true;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Refreshes the badge for the current page so it shows the new order number or the
                // cleared state.
                onSelected(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
