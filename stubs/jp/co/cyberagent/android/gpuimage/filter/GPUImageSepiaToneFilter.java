// Stand-in for GPUImage's sepia filter (OpenGL ES renderer, see GPUImageFilter): GPUImage's sepia matrix mixed in by
// intensity 0..2, 0 = unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

/**
 * Sepia mix composed into one matrix; unlike GPUImage's separate passes, nothing clamps between
 * filters.
 */
public class GPUImageSepiaToneFilter extends GPUImageFilter {
    private static final float[] SEPIA = {0.3588f, 0.7044f, 0.1368f, 0.2990f, 0.5870f, 0.1140f, 0.2392f, 0.4696f, 0.0912f};
    private float intensity;

    public GPUImageSepiaToneFilter(float intensity) {
        this.intensity = intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void concatTo(ColorMatrix matrix) {
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[row * 5 + col] = intensity * SEPIA[row * 3 + col] + (row == col ? 1 - intensity : 0);
            }
        }
        m[18] = 1;
        matrix.postConcat(new ColorMatrix(m));
    }
}
