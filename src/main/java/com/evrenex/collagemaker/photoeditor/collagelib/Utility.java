package com.evrenex.collagemaker.photoeditor.collagelib;

import android.content.Context;
import android.util.Log;

/**
 * Image sizes that fit the memory the runtime has left.
 */
public class Utility {
    /** Bytes the heap can still grow into. */
    static long freeMemory() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
    }

    public static void updateMemoryInfo(Context context) {
        Runtime rt = Runtime.getRuntime();
        Log.d("Utility", "used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB, free " + freeMemory() / 1024 + " KB");
    }

    /**
     * Side of `count` square ARGB photos (4 bytes a pixel) that, with a filtered copy and a
     * blurred background each, take at most half of the free memory; never above `upper`.
     */
    public static int maxSizeForDimension(Context context, int count, float upper) {
        double side = Math.sqrt(freeMemory() / 2.0 / (4 * 3 * Math.max(1, count)));
        return (int) Math.min(upper, side);
    }

    /** Side of the saved square picture: its bitmap and the JPEG work must fit in half the free memory; never above `max`. */
    public static float maxSizeForSave(Context context, int max) {
        float side = (float) Math.sqrt(freeMemory() / 2.0 / (4 * 2));
        return Math.min(max, side);
    }
}
