/*
 * Creates GPUImage filters for the five adjust tools and drives them from a 0..100 slider.
 * createFilterForType gives a filter at its neutral setting, and a FilterAdjuster wrapped around
 * that filter turns each slider percent into the filter's own parameter.
 */
package com.evrenex.glitter.main;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * The adjust filters of the glitter editor and their 0..100 slider scale.
 */
public class FilterTools {

    public enum FilterType {BRIGHTNESS, CONTRAST, SATURATION, SEPIA, GAUSSIAN_BLUR}

    /**
     * Each filter starts neutral: it leaves the photo as it is until adjusted.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        // GAUSSIAN_BLUR has no case of its own and takes the default branch.
        switch (type) {
            case BRIGHTNESS:
                // Contrast and saturation are neutral at 1; brightness, sepia intensity and blur
                // size are neutral at 0.
                return new GPUImageBrightnessFilter(0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1f);
            case SATURATION:
                return new GPUImageSaturationFilter(1f);
            case SEPIA:
                return new GPUImageSepiaToneFilter(0f);
            default:
                return new GPUImageGaussianBlurFilter(0f);
        }
    }

    /**
     * Maps a 0..100 percent onto the filter's range so that 50 is neutral for brightness (-1..1),
     * contrast and saturation (0..2), and 0 is neutral for sepia (0..2) and blur size (0..1).
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Picks the setter by the filter's class; a filter of any other class is left unchanged.
         * Percent is expected in 0..100, the slider's range.
         */
        public void adjust(int percent) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percent, 0f, 1f));
            }
        }

        private static float range(int percent, float start, float end) {
            // Linear map: percent 50 on -1..1 gives -1 + 2 × 50 / 100 = 0, neutral brightness;
            // percent 25 on 0..2 gives contrast 0.5.
            return start + (end - start) * percent / 100f;
        }
    }
}
