// Stand-in for the wasabeef Fresco blur processor: a plain box blur (one horizontal and one vertical pass).
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {

    private final int radius;

    /**
     * The context is ignored here, while the library uses it to run the blur through RenderScript.
     */
    public BlurPostprocessor(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public String getName() {
        return "BlurPostprocessor(radius=" + radius + ")";
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] tmp = new int[pixels.length];
            // Horizontal pass into tmp, then vertical pass back into pixels.
            blurPass(pixels, tmp, width, height, 1, width);
            blurPass(tmp, pixels, height, width, width, 1);
        }
        dest.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction. There are
     * {@code lines} lines of {@code length} pixels; {@code step} is the distance between neighbours
     * on a line and {@code lineStep} the distance between line starts. Edges are clamped.
     */
    private void blurPass(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < length; x++) {
                out[start + x * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int pOut = in[start + clamp(x - radius, length) * step];
                int pIn = in[start + clamp(x + radius + 1, length) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
