/*
 * Adapts a caller-owned list of ready-made views to a ViewPager: each page is the view itself,
 * attached to the pager when requested and removed when the pager drops it. getItemPosition makes
 * the pager discard every page on each data change.
 */
package com.evrovan.teemo.r1.business.chat;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of the chat's emoji panel, one prepared view per page. The list is the caller's own:
 * after changing it, notifyDataSetChanged rebuilds every page.
 */
public class EmojiAdapter extends PagerAdapter {
    private final List<View> mViews;

    public EmojiAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of failing.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // addView throws for a view that already has a parent, so a view still attached elsewhere
        // is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The page views are replaced wholesale, so no old page is kept.
        return POSITION_NONE;
    }
}
