/*
 * Clips a Fresco image to a speech-bubble outline and loads the image at about the size of its
 * slot. init turns the bubble's fixed dp sizes into pixels once and reads which side the arrow is
 * on. showImage sets the layout size and asks Fresco to decode near that size. onDraw rebuilds the
 * outline from the current width, height and arrow top on every frame, then draws the image
 * through it as a clip.
 */
package com.evrovan.teemo.r1.custom.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evrovan.teemo.r1.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * A Fresco image clipped to a chat bubble: a rounded rectangle with a small triangle on its left
 * side (messages from others) or right side (own messages). The side comes from the
 * {@code arrowLocation} attribute (left or right, default left); the arrow's top offset is set in
 * code with setmArrowTop.
 */
public class ArrowSimpleDraweeView extends SimpleDraweeView {
    /**
     * The arrowLocation value that means left; any other integer puts the arrow on the right.
     */
    private static final int LOCATION_LEFT = 0;

    /**
     * The path and the rectangle are reused by every onDraw call, so nothing is allocated per
     * frame.
     */
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private boolean mArrowOnLeft = true;
    private int mArrowTop;
    private int mArrowWidth;
    private int mArrowHeight;
    private int mCornerRadius;

    public ArrowSimpleDraweeView(Context context) {
        super(context);
        init(context, null);
    }

    public ArrowSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ArrowSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Sizes are in dp scaled by density: at density 2 the arrow is 12 px wide and 24 px tall,
        // corners are 12 px and the arrow starts 20 px from the top.
        float density = context.getResources().getDisplayMetrics().density;
        mArrowWidth = (int) (6 * density);
        mArrowHeight = (int) (12 * density);
        mCornerRadius = (int) (6 * density);
        mArrowTop = (int) (10 * density);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowSimpleDraweeView);
            mArrowOnLeft = a.getInt(R.styleable.ArrowSimpleDraweeView_arrowLocation, LOCATION_LEFT) == LOCATION_LEFT;
            a.recycle();
        }
    }

    /** Distance in pixels from the top of the view to the top of the arrow. */
    public void setmArrowTop(int arrowTop) {
        // Repaints only when the offset really changes.
        if (mArrowTop != arrowTop) {
            mArrowTop = arrowTop;
            invalidate();
        }
    }

    /** Sizes the view to width x height pixels and loads the image decoded at about that size. */
    public void showImage(Uri uri, int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params the size is left to the layout, but the image is still loaded.
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // ResizeOptions lets Fresco decode a smaller bitmap close to width x height; with a zero
        // or negative size the image is decoded at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With no room beside the arrow, or a zero height, the image is drawn unclipped.
        if (w <= mArrowWidth || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Keeps the whole arrow inside the view: with h 30, arrow height 24 and arrow top 20, the
        // arrow starts at 6; when the view is shorter than the arrow, it starts at 0.
        int arrowTop = Math.max(0, Math.min(mArrowTop, h - mArrowHeight));
        mPath.reset();
        if (mArrowOnLeft) {
            // The body leaves an arrow-wide strip on the left; the triangle's base lies on the
            // body's left edge and its tip touches x 0 at the arrow's middle height.
            mRect.set(mArrowWidth, 0, w, h);
            mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
            mPath.moveTo(mArrowWidth, arrowTop);
            mPath.lineTo(0, arrowTop + mArrowHeight / 2f);
            mPath.lineTo(mArrowWidth, arrowTop + mArrowHeight);
        } else {
            // Mirror image of the left case: the strip is on the right and the tip touches x w.
            mRect.set(0, 0, w - mArrowWidth, h);
            mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
            mPath.moveTo(w - mArrowWidth, arrowTop);
            mPath.lineTo(w, arrowTop + mArrowHeight / 2f);
            mPath.lineTo(w - mArrowWidth, arrowTop + mArrowHeight);
        }
        mPath.close();
        // The triangle only touches the rectangle's edge, so the two shapes never overlap and
        // their directions do not matter for the winding fill.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
