/*
 * PagerAdapter base whose pages are views used directly as their own keys. Subclasses fill
 * mResources and create the views. The adapter tracks which position was last made primary. On
 * each real change of primary page inside a GalleryViewPager, it calls resetDisplay on the pager's
 * mCurrentView before recording the new position.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.imageadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;

import java.util.ArrayList;

/**
 * Base of the gallery adapters: one page per item of mResources, each page being the view
 * returned by instantiateItem. Inside a GalleryViewPager, the zoomable view of the page that was
 * shown is reset when another page becomes current.
 */
public class BasePagerAdapter extends PagerAdapter {
    protected ArrayList<ImageItem> mResources;
    protected final Context mContext;
    /**
     * -1 matches no position, so the first setPrimaryItem call always goes through.
     */
    private int mPrimaryPosition = -1;

    public BasePagerAdapter(Context context, ArrayList<ImageItem> resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public int getCount() {
        // A null list reads as zero pages instead of failing.
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem must return the page view itself, since identity is the only test
        // applied here.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem repeatedly during layout and scrolling; only a change of
        // position resets a view.
        if (mPrimaryPosition == position) {
            return;
        }
        if (container instanceof GalleryViewPager) {
            GalleryViewPager pager = (GalleryViewPager) container;
            // resetDisplay runs on whatever view the pager holds as mCurrentView at this moment,
            // before mPrimaryPosition moves on.
            if (pager.mCurrentView != null) {
                pager.mCurrentView.resetDisplay();
            }
        }
        mPrimaryPosition = position;
    }
}
