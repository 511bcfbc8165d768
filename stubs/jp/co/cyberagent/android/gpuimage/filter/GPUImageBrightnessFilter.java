// Stand-in for GPUImage's brightness filter (OpenGL ES renderer, see GPUImageFilter): -1..1 added to each channel, 0 = unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public void concatTo(ColorMatrix matrix) {
        matrix.postConcat(linear(1, brightness * 255));
    }
}
