/*
 * Shows one photo full screen in a view built in code with no layout file, black behind a centred
 * image. The url to load is picked from the two intent extras, and a Fresco controller is pointed
 * at it. When the small url differs from that one, it is loaded first as a low-resolution preview
 * and replaced once the full image arrives.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Shows one feed photo full screen. The "small_imgurl" rendition is shown while the
 * "large_imgurl" one (the original or large photo) loads. A tap closes the screen.
 */
public class ShowBigImgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String smallUrl = getIntent().getStringExtra("small_imgurl");
        String largeUrl = getIntent().getStringExtra("large_imgurl");

        SimpleDraweeView imageView = new SimpleDraweeView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the whole photo visible at its own aspect ratio, so the black
        // background shows as bars on the short sides.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        setContentView(imageView);

        // Without a large url the small one is the image itself.
        String url = TextUtils.isEmpty(largeUrl) ? smallUrl : largeUrl;
        // With both extras empty the request is null and the controller has nothing to fetch, so
        // only the black background is shown.
        ImageRequest request = TextUtils.isEmpty(url) ? null : ImageRequest.fromUri(Uri.parse(url));
        // No low-res request when the small url is the one being loaded. For example, with
        // large_imgurl missing, url equals smallUrl and fetching it twice would only repeat the
        // same image.
        ImageRequest lowRequest = TextUtils.isEmpty(smallUrl) || smallUrl.equals(url) ? null : ImageRequest.fromUri(Uri.parse(smallUrl));
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(lowRequest)
                .setImageRequest(request)
                .build();
        imageView.setController(controller);

        // The whole view is the click target, so a tap anywhere, even on the black bars, finishes
        // the activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
