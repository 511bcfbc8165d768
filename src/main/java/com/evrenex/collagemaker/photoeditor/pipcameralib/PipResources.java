package com.evrenex.collagemaker.photoeditor.pipcameralib;

import com.wrongturn.magicphotolab.R;

/**
 * The frames: mask, overlay and thumbnail drawables, and each mask's {x, y} place on its 200 px overlay.
 */
public class PipResources {
    public static final int[] maskIds = { R.drawable.pip_mask1, R.drawable.pip_mask2, R.drawable.pip_mask3, R.drawable.pip_mask4 };
    public static final int[] overlayIds = { R.drawable.pip_overlay1, R.drawable.pip_overlay2, R.drawable.pip_overlay3, R.drawable.pip_overlay4 };
    public static final int[] thumbIds = { R.drawable.pip_thumb1, R.drawable.pip_thumb2, R.drawable.pip_thumb3, R.drawable.pip_thumb4 };
    public static final int[] offsets = { 20, 30, 60, 35, 45, 45, 50, 50 };
}
