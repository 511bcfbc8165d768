// Stand-in for GPUImage's contrast filter (OpenGL ES renderer, see GPUImageFilter): 0..4 around mid grey, 1 = unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void concatTo(ColorMatrix matrix) {
        matrix.postConcat(linear(contrast, 127.5f * (1 - contrast)));
    }
}
