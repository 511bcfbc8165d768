package com.evrenex.collagemaker.photoeditor.pipcameralib;

/**
 * One frame of the frame list: where the mask sits on the overlay (in overlay pixels) and its drawables.
 */
public class PipItem {
    public int offsetX, offsetY, thumbId, maskResId, overlayResId;

    public PipItem(int offsetX, int offsetY, int thumbId, int maskResId, int overlayResId) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.thumbId = thumbId;
        this.maskResId = maskResId;
        this.overlayResId = overlayResId;
    }
}
