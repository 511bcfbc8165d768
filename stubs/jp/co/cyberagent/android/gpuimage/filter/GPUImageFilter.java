// Stand-in for GPUImage's base filter (jp.co.cyberagent.android.gpuimage, an OpenGL ES renderer the Robolectric host
// can't run): the identity filter. concatTo and blurAmount are the stand-in's own way of telling GPUImageView what to draw.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    /** Adds this filter's colour change after the changes matrix already holds. */
    public void concatTo(ColorMatrix matrix) {
    }

    /** How strongly this filter blurs; 0 for not at all. */
    public float blurAmount() {
        return 0;
    }

    /** A matrix that maps each of r, g, b (0..255) to value * scale + offset. */
    protected static ColorMatrix linear(float scale, float offset) {
        return new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset,
                0, 0, scale, 0, offset, 0, 0, 0, 1, 0});
    }
}
