package com.filterandeffects.wronglibrary;

/**
 * The filter list: the 34 effects of EffectFragment, then the HDR light filters of HdrLightHelper.
 */
public class FilterItems {
    public static final String[] filterList = {
            "Original", "Mono", "Sepia", "Noir", "Faded", "Vivid", "Warm", "Cool", "Bright", "Dark",
            "Contrast", "Soft", "Rose", "Lime", "Ocean", "Gold", "Vintage", "Negative", "Cyanotype", "Red",
            "Green", "Purple", "Muted", "Dramatic", "Washed", "Night", "Posterize", "Solarize", "Ink", "Pixelate",
            "Vignette", "Swap", "Grain", "Mirror",
            "HDR", "HDR Strong", "Glow", "Light Leak", "Sunbeam", "Shadows" };
}
