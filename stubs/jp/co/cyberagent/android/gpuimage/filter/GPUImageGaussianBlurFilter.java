// Stand-in for GPUImage's gaussian blur (OpenGL ES renderer, see GPUImageFilter): 0 = unchanged, larger = more blur.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private float blurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public float blurAmount() {
        return blurSize;
    }
}
