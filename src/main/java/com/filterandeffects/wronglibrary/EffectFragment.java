/*
 * Recolours a bitmap in place with one of 34 preset effects, each a row of effectItems built on
 * first use. applyEffect turns the row's first six numbers into one colour matrix and runs each
 * pixel through it. It then applies the row's pixel effect, which may read neighbours from the
 * same array it writes into, and keeps each pixel's alpha.
 */
package com.filterandeffects.wronglibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import java.util.Random;

/**
 * The 34 photo effects, applied in place: a colour matrix, then for some a pixel effect.
 */
public class EffectFragment {
    /**
     * One row per effect, in FilterItems order: saturation, contrast, brightness, red, green and blue
     * gain, pixel effect (0 none, 1 posterize, 2 solarize, 3 threshold, 4 pixelate, 5 vignette,
     * 6 channel swap, 7 grain, 8 mirror).
     */
    public static float[][] effectItems;

    public static void createEffectItems() {
        effectItems = new float[][] {
                { 1, 1, 0, 1, 1, 1, 0 }, { 0, 1, 0, 1, 1, 1, 0 }, { 0, 1, 0, 1.2f, 1, .75f, 0 },
                { 0, 1.6f, -20, 1, 1, 1, 0 }, { .6f, .7f, 30, 1, 1, 1, 0 }, { 1.8f, 1.1f, 0, 1, 1, 1, 0 },
                { 1.1f, 1, 0, 1.15f, 1, .85f, 0 }, { 1.1f, 1, 0, .85f, 1, 1.15f, 0 }, { 1, 1, 40, 1, 1, 1, 0 },
                { 1, 1, -40, 1, 1, 1, 0 }, { 1, 1.5f, 0, 1, 1, 1, 0 }, { 1, .6f, 0, 1, 1, 1, 0 },
                { 1, 1, 0, 1.2f, .9f, 1.05f, 0 }, { 1, 1, 0, .9f, 1.2f, .85f, 0 }, { .8f, 1, 0, .7f, .95f, 1.25f, 0 },
                { .9f, 1.1f, 10, 1.2f, 1.05f, .6f, 0 }, { .5f, .9f, 15, 1.1f, 1, .8f, 0 }, { 1, -1, 0, 1, 1, 1, 0 },
                { 0, 1, 0, .6f, .9f, 1.3f, 0 }, { 0, 1, 0, 1.3f, .6f, .6f, 0 }, { 0, 1, 0, .6f, 1.3f, .6f, 0 },
                { 0, 1, 0, 1.1f, .6f, 1.3f, 0 }, { .3f, 1, 0, 1, 1, 1, 0 }, { 1.3f, 1.8f, -30, 1, 1, 1, 0 },
                { .7f, .5f, 60, 1, 1, 1, 0 }, { .6f, 1.2f, -50, .8f, .9f, 1.2f, 0 }, { 1, 1, 0, 1, 1, 1, 1 },
                { 1, 1, 0, 1, 1, 1, 2 }, { 0, 1, 0, 1, 1, 1, 3 }, { 1, 1, 0, 1, 1, 1, 4 },
                { 1, 1, 0, 1, 1, 1, 5 }, { 1, 1, 0, 1, 1, 1, 6 }, { 1, 1, 0, 1, 1, 1, 7 },
                { 1, 1, 0, 1, 1, 1, 8 } };
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    /** Applies effect `position` (0..33) to the mutable bitmap. */
    public static void applyEffect(int position, Bitmap bitmap, Context context) {
        // position must be 0..33, or indexing the row fails.
        if (effectItems == null)
            createEffectItems();
        float[] e = effectItems[position];
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(e[0]);
        // Contrast pivots on 128: c 1.6 with brightness -20 gives t = 128 × -0.6 - 20 = -96.8, so
        // grey 128 becomes 108; c -1 gives t 256, which inverts each channel.
        float c = e[1], t = 128 * (1 - c) + e[2];
        // postConcat applies this gain and contrast step after the saturation step.
        cm.postConcat(new ColorMatrix(new float[] { c * e[3], 0, 0, 0, t, 0, c * e[4], 0, 0, t, 0, 0, c * e[5], 0, t, 0, 0, 0, 1, 0 }));
        float[] m = cm.getArray();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // Seeded by position, so an effect's grain is the same every time it is applied.
        Random random = new Random(position);
        for (int i = 0; i < px.length; i++) {
            int p = px[i], r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
            switch ((int) e[6]) {
                // Keeping the top two bits leaves four levels per channel: 0, 64, 128, 192.
                case 1: nr &= 0xC0; ng &= 0xC0; nb &= 0xC0; break;
                case 2: if (nr > 127) nr = 255 - nr; if (ng > 127) ng = 255 - ng; if (nb > 127) nb = 255 - nb; break;
                // The threshold uses the red channel only: above 110 the pixel turns white,
                // otherwise black.
                case 3: nr = ng = nb = nr > 110 ? 255 : 0; break;
                // Each pixel takes the colour of its 8×8 block's top-left pixel, which comes
                // earlier in the scan and was written back with its own colour, so the whole block
                // matches.
                case 4: int q = px[(i / w / 8 * 8) * w + i % w / 8 * 8]; nr = (q >> 16) & 255; ng = (q >> 8) & 255; nb = q & 255; break;
                // Darkens with the squared distance from the centre: the factor is 1 in the middle
                // and 1 - 1.6 × 0.5 = 0.2 in the corners.
                case 5: float dx = (i % w - w / 2f) / w, dy = (i / w - h / 2f) / h, f = 1 - 1.6f * (dx * dx + dy * dy);
                    nr = clamp(nr * f); ng = clamp(ng * f); nb = clamp(nb * f); break;
                case 6: int s = nr; nr = nb; nb = s; break;
                // One offset from -30 to 30 is added to all three channels, so grain changes
                // brightness but not hue.
                case 7: int n = random.nextInt(61) - 30; nr = clamp(nr + n); ng = clamp(ng + n); nb = clamp(nb + n); break;
                // Right-half pixels copy their mirror on the left: in a row of width 10, column 7
                // reads column 2.
                case 8: if (i % w >= w / 2) { q = px[i - i % w + w - 1 - i % w]; nr = (q >> 16) & 255; ng = (q >> 8) & 255; nb = q & 255; } break;
            }
            px[i] = (p & 0xFF000000) | (nr << 16) | (ng << 8) | nb;
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }
}
