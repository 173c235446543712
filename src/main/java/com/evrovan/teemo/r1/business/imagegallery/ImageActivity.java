/*
 * Builds a full-screen ViewPager in code, without a layout, over a list of address strings taken
 * from the intent. The adapter turns each entry into a loadable address, then builds either a
 * video page with a play button or a zoomable image page loaded by Universal Image Loader with the
 * shared options. Image pages show a spinner until loading ends and fall back once to the
 * index-aligned small copy. The pager is subclassed so that a zoomed image gets horizontal drags
 * first.
 */
package com.evrovan.teemo.r1.business.imagegallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Full-screen gallery of images (and videos) that can be swiped and zoomed.
 * <p>
 * Extras: "list" (ArrayList of http(s) or file:// addresses), "position" (the page shown
 * first), "small_icon" (optional, index-aligned smaller or local copies, used when the full
 * image cannot be loaded). Without a list the intent data is shown alone. A video entry shows a
 * play button that opens VideoActivity. A tap on an image closes the gallery.
 */
public class ImageActivity extends BaseActivity {

    /**
     * Endings checked by isVideo in lower case; an entry ending in any of them gets a video page
     * instead of an image page.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mov", ".avi", ".mkv", ".flv", ".webm", ".m3u8"};

    private ArrayList<String> mList;
    private ArrayList<String> mSmallList;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mList = intent.getStringArrayListExtra("list");
        // May be null or shorter than the main list; instantiateItem then has no fallback for the
        // missing positions.
        mSmallList = intent.getStringArrayListExtra("small_icon");
        int position = intent.getIntExtra("position", 0);
        // An empty or missing list falls back to the intent data as its only entry, and with no
        // data either the pager has no pages. The small list is dropped because it no longer lines
        // up, and the start is page 0.
        if (mList == null || mList.isEmpty()) {
            mList = new ArrayList<>();
            mSmallList = null;
            if (intent.getData() != null) {
                mList.add(intent.getData().toString());
            }
            position = 0;
        }

        // One options object for all pages: memory and disk cache, decoding down to the view's
        // size, and RGB_565, which needs half the memory per pixel of ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // A zoomed image keeps horizontal drags for itself until it reaches its edge; only then
        // the pager turns the page.
        ViewPager pager = new ViewPager(this) {
            @Override
            protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
                if (v instanceof ImageViewTouch) {
                    // ImageViewTouch.canScroll(dx) tells whether the image can still move that
                    // way; true keeps the drag away from the pager.
                    return ((ImageViewTouch) v).canScroll(dx);
                }
                return super.canScroll(v, checkV, dx, x, y);
            }
        };
        // The view gets an id so its state can be saved, since a view without an id is skipped.
        pager.setId(R.id.vp_image);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new GalleryAdapter());
        // A start position outside the list is ignored and the pager opens on page 0.
        if (position >= 0 && position < mList.size()) {
            pager.setCurrentItem(position);
        }
        setContentView(pager);
    }

    /**
     * Plain local paths are turned into file:// addresses, which the image loader understands.
     */
    private static String toLoadableUri(String path) {
        if (path != null && path.startsWith("/")) {
            return "file://" + path;
        }
        return path;
    }

    /**
     * Decides by file ending only, ignoring case and anything from '?' on: "clip.MP4?t=1" is cut
     * to "clip.mp4" and counts as a video, while null never does.
     */
    private static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        int query = lower.indexOf('?');
        if (query >= 0) {
            lower = lower.substring(0, query);
        }
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds pages on demand and returns the page view itself as the key, which isViewFromObject
     * compares by identity.
     */
    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String path = toLoadableUri(mList.get(position));
            FrameLayout page = new FrameLayout(container.getContext());
            page.setBackgroundColor(Color.BLACK);
            if (isVideo(path)) {
                addVideoPage(page, path);
            } else {
                String small = null;
                // The size check is needed because the small list may be shorter than the main
                // one.
                if (mSmallList != null && position < mSmallList.size()) {
                    small = toLoadableUri(mSmallList.get(position));
                }
                addImagePage(page, path, small);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The discarded page is simply removed; nothing is kept, so a page swiped back into
            // view is built again.
            container.removeView((View) object);
        }

        private void addVideoPage(FrameLayout page, final String path) {
            ImageView play = new ImageView(page.getContext());
            play.setImageResource(android.R.drawable.ic_media_play);
            page.addView(play, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The whole page is the tap target, and unlike an image page a tap on a video page
            // does not close the gallery.
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImageActivity.this, VideoActivity.class);
                    intent.setData(Uri.parse(path));
                    startActivity(intent);
                }
            });
        }

        private void addImagePage(FrameLayout page, String path, final String small) {
            final ImageViewTouch image = new ImageViewTouch(page.getContext(), null);
            image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    finish();
                }
            });
            page.addView(image, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Added after the image, so it is drawn on top of it.
            final ProgressBar loading = new ProgressBar(page.getContext());
            page.addView(loading, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            ImageLoader.getInstance().displayImage(path, image, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Loading has ended, so the spinner goes.
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The smaller or local copy stands in once; if it fails too the page stays
                    // empty.
                    if (!StringUtils.isBlank(small) && !small.equals(imageUri)) {
                        // Skipped when the small copy is blank or is the very address that just
                        // failed, so one failing address is not tried twice.
                        ImageLoader.getInstance().displayImage(small, image, mOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // The spinner is hidden whether the fallback loads or fails.
                                loading.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // No usable fallback: the spinner is hidden and the page stays black.
                        loading.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
