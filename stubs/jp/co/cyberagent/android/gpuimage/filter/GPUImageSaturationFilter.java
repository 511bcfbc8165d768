// Stand-in for GPUImage's saturation filter (OpenGL ES renderer, see GPUImageFilter): 0 grey .. 2, 1 = unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

/**
 * One composed matrix, unclamped between filters, unlike GPUImage's separate passes.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void concatTo(ColorMatrix matrix) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(saturation);
        matrix.postConcat(m);
    }
}
