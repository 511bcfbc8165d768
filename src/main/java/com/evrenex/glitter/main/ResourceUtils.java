/*
 * Turns a drawable's name into its resource id in the app's own package, and decodes that drawable
 * into a Bitmap.
 */
package com.evrenex.glitter.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Drawables looked up by name.
 */
public class ResourceUtils {

    public static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when no drawable has this name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Bitmap getBitmap(Context context, String name) {
        return BitmapFactory.decodeResource(context.getResources(), getDrawableId(context, name));
    }
}
