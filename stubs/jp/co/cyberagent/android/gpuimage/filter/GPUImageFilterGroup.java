// Stand-in for GPUImage's filter group (OpenGL ES renderer, see GPUImageFilter): its filters apply in the order added.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public void concatTo(ColorMatrix matrix) {
        for (GPUImageFilter f : filters) {
            f.concatTo(matrix);
        }
    }

    @Override
    public float blurAmount() {
        float sum = 0;
        for (GPUImageFilter f : filters) {
            sum += f.blurAmount();
        }
        return sum;
    }
}
