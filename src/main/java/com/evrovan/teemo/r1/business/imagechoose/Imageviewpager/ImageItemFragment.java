/*
 * Builds one full-screen Fresco image view per pager page from two Uris kept in the fragment
 * arguments. newInstance stores them and onCreateView reads them back, so the fragment must be
 * made through newInstance. The view is a SimpleDraweeView whose controller carries the full image
 * request and, when useful, a low-resolution request for the thumbnail.
 */
package com.evrovan.teemo.r1.business.imagechoose.Imageviewpager;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evrovan.teemo.r1.base.BaseFragment;

/**
 * One page of the picker's full-screen pager: the image fitted to the screen. The thumbnail Uri is
 * shown first while the image loads, unless it is the same Uri.
 */
public class ImageItemFragment extends BaseFragment {

    private static final String ARG_THUMB_URI = "thumb_uri";
    private static final String ARG_IMAGE_URI = "image_uri";

    /**
     * Both Uris go into the arguments, so they outlive a recreation of the fragment by the system.
     */
    public static ImageItemFragment newInstance(Uri thumbUri, Uri imageUri) {
        ImageItemFragment fragment = new ImageItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_THUMB_URI, thumbUri);
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Uri thumbUri = getArguments().getParcelable(ARG_THUMB_URI);
        Uri imageUri = getArguments().getParcelable(ARG_IMAGE_URI);

        SimpleDraweeView imageView = new SimpleDraweeView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER scales the whole image into the view and keeps its aspect, leaving bars at
        // the sides or the top and bottom.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        // Decoded at most at screen size, so large camera photos do not fill the memory.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(new ResizeOptions(dm.widthPixels, dm.heightPixels))
                .build();
        ImageRequest lowRequest = null;
        // No low-res request when there is no thumbnail or it equals the image, so the same Uri is
        // not fetched twice.
        if (thumbUri != null && !thumbUri.equals(imageUri)) {
            lowRequest = ImageRequest.fromUri(thumbUri);
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(imageView.getController())
                .setLowResImageRequest(lowRequest)
                .setImageRequest(request)
                .build();
        imageView.setController(controller);
        return imageView;
    }
}
