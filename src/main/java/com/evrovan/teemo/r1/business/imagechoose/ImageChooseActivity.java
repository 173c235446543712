/*
 * Builds the picker screen: reads the extras, puts the day or grid chooser in the content view,
 * and starts an ImageChoosePresenter that loads the media. The activity owns the media list and
 * the selection list, and the chooser and the pager get these same list objects, so it refills
 * them in place rather than replacing them. When the presenter delivers media, showMedia refills
 * the list, marks again the items passed in from before, and hands the list on to the chooser.
 */
package com.evrovan.teemo.r1.business.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.business.imagechoose.Imageviewpager.ImagePagerFragment;
import com.evrovan.teemo.r1.business.imagechoose.baseimagechoose.BaseImageChooseFragment;
import com.evrovan.teemo.r1.business.imagechoose.imagedaychoose.ImageChooseDayFragment;
import com.evrovan.teemo.r1.business.imagechoose.imagegridchoose.ImageChooseGridFragment;
import com.evrovan.teemo.r1.constants.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo and video picker. Extras: "choose_type" (1 photos, 2 videos), "show_type" (1 shows the
 * photos grouped by day, anything else a plain grid), "jump_type" (0 returns the picked items,
 * anything else opens the publish screen) and "ImageList" (ImageItems already picked, which start
 * selected). The extras become the chooser fragment's arguments. The media list and the selection
 * are shared with the chooser fragment and with the full-screen pager opened by showPager.
 */
public class ImageChooseActivity extends BaseActivity implements ImageChooseContract.View {

    private static final String FRAGMENT_IMAGE_CHOOSE = "fragment_image_choose";
    private static final String FRAGMENT_IMAGE_PAGER = "fragment_image_pager";

    private ImageChooseContract.Presenter mPresenter;
    private BaseImageChooseFragment mChooseFragment;
    /**
     * One instance for the whole life of the activity; the fragments hold a reference to it, so it
     * is only cleared and refilled.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Picked items in pick order; an item's choosePosition is its 1-based place in this list.
     */
    private ArrayList<MediaItem> selectItems = new ArrayList<>();
    /**
     * Null when no "ImageList" extra was passed; selectPreSelected then leaves the selection
     * alone.
     */
    private ArrayList<ImageItem> preSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lists live only in memory and are read again from the media store, so no fragment
        // is restored: a restored chooser or pager would have no lists.
        super.onCreate(null);
        Intent intent = getIntent();
        int chooseType = intent.getIntExtra("choose_type", 0);
        int showType = intent.getIntExtra("show_type", 0);
        preSelected = (ArrayList<ImageItem>) intent.getSerializableExtra("ImageList");

        // Photos picked by day become one feed per day (up to 99 photos); the plain grid picks the
        // photos of a single post, which holds at most Constants.uploadMax (9).
        ImageChooseDayFragment.MaxSelectNum = showType == 1 ? 99 : Constants.uploadMax;
        if (showType == 1) {
            mChooseFragment = ImageChooseDayFragment.newInstance(intent.getExtras());
        } else {
            mChooseFragment = ImageChooseGridFragment.newInstance(intent.getExtras());
        }
        // The fragment gets both lists before the transaction is committed.
        mChooseFragment.setList(mediaItems);
        mChooseFragment.setSelect(selectItems);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, mChooseFragment, FRAGMENT_IMAGE_CHOOSE)
                .commit();

        // The presenter starts after the chooser is placed, and it subscribes before asking for
        // media, so its listener is in place when the result comes back.
        mPresenter = new ImageChoosePresenter(this);
        mPresenter.subscribe();
        mPresenter.getMedias(chooseType);
    }

    @Override
    protected void onDestroy() {
        // The presenter's subscriptions stop first, so no result reaches showMedia while the
        // activity is being torn down.
        mPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void showMedia(List<MediaItem> list, int type) {
        // A null list leaves the media list empty.
        mediaItems.clear();
        if (list != null) {
            mediaItems.addAll(list);
        }
        // Runs on every delivery, so the pre-picked entries point at the objects now in the list.
        selectPreSelected();
        mChooseFragment.showMedia(mediaItems, type);
    }

    /**
     * Marks the items passed in "ImageList" as chosen, in their order. A path the media store does
     * not list (yet) still stays in the selection.
     */
    private void selectPreSelected() {
        if (preSelected == null) {
            return;
        }
        // The selection is rebuilt from the "ImageList" extra each time, so items picked by hand
        // before this delivery are dropped.
        selectItems.clear();
        for (ImageItem imageItem : preSelected) {
            MediaItem found = null;
            for (MediaItem mediaItem : mediaItems) {
                // Matched by path: an ImageItem's imagePath equal to a MediaItem's url.
                if (mediaItem.url != null && mediaItem.url.equals(imageItem.imagePath)) {
                    found = mediaItem;
                    break;
                }
            }
            if (found == null) {
                found = new MediaItem();
                found.url = imageItem.imagePath;
                found.type = 1;
            }
            found.isChoose = true;
            selectItems.add(found);
            // Set after the add, so positions are 1-based: with pre-picked paths a and b, a gets 1
            // and b gets 2, even when b was not in the media list and got a new MediaItem.
            found.choosePosition = selectItems.size();
        }
    }

    /**
     * Shows the full-screen pager on the item at position of the media list; Back returns to the
     * chooser.
     */
    public void showPager(int position) {
        ImagePagerFragment pagerFragment = new ImagePagerFragment();
        // The pager gets the same list objects, so changes it makes to them are seen by the
        // chooser afterwards.
        pagerFragment.setList(mediaItems);
        pagerFragment.setSelect(selectItems);
        pagerFragment.setPosition(position);
        // addToBackStack keeps the chooser fragment instance, so Back brings it back with the same
        // lists.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, pagerFragment, FRAGMENT_IMAGE_PAGER)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public ImageChooseContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }
}
