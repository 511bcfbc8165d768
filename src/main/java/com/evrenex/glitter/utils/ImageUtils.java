package com.evrenex.glitter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.wrongturn.magicphotolab.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Scales the bitmap up or down to fit inside maxWidth x maxHeight, keeping its aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes the image at uri with the largest power-of-two subsampling that keeps its longer
     * side at least maxDimension, then scales it down to at most maxDimension. Throws when the
     * image cannot be read.
     */
    public static Bitmap decodeScaledBitmap(Uri uri, Context context, int maxDimension) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, context, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxDimension) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, context, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxDimension) {
            bitmap = resizeBitmap(bitmap, maxDimension, maxDimension);
        }
        return bitmap;
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Reads CropActivity's "<uri>:x:y:w:h": the last four fields are the crop box as fractions
     * of the photo, the rest is the URI. Returns that part of the photo, decoded at screen size.
     */
    public static Bitmap decodeBitmap(String imagePath, Context context) throws IOException {
        int end = imagePath.length();
        for (int i = 0; i < 4; i++) {
            end = imagePath.lastIndexOf(':', end - 1);
        }
        String[] fields = imagePath.substring(end + 1).split(":");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Bitmap photo = decodeScaledBitmap(Uri.parse(imagePath.substring(0, end)), context,
                Math.max(dm.widthPixels, dm.heightPixels));
        int w = photo.getWidth();
        int h = photo.getHeight();
        int x = Math.min(w - 1, Math.max(0, Math.round(Float.parseFloat(fields[0]) * w)));
        int y = Math.min(h - 1, Math.max(0, Math.round(Float.parseFloat(fields[1]) * h)));
        int cropW = Math.min(w - x, Math.max(1, Math.round(Float.parseFloat(fields[2]) * w)));
        int cropH = Math.min(h - y, Math.max(1, Math.round(Float.parseFloat(fields[3]) * h)));
        return Bitmap.createBitmap(photo, x, y, cropW, cropH);
    }

    /**
     * Returns a new bitmap of bottom's size: bottom with top drawn over it, stretched to that size.
     */
    public static Bitmap mergeBitmaps(Bitmap bottom, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /**
     * The app's name in white on a dark strip a quarter of width wide (times scale), four times as
     * wide as high.
     */
    public static Bitmap createWatermarkBitmap(Context context, int width, float scale) {
        int w = Math.max(4, (int) (width * scale / 4));
        Bitmap watermark = Bitmap.createBitmap(w, w / 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(watermark);
        canvas.drawColor(0x80000000);
        String name = context.getString(R.string.app_name);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(w / 8f);
        paint.setTextSize(Math.min(w / 8f, w / 8f * w * 0.9f / paint.measureText(name)));
        canvas.drawText(name, w / 2f, w / 8f + paint.getTextSize() / 3, paint);
        return watermark;
    }

    /**
     * Draws the watermark at the bottom right of the bitmap, inset by watermark_margin; an
     * immutable bitmap is copied first.
     */
    public static Bitmap addWatermark(Context context, Bitmap bitmap, Bitmap watermark) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float margin = context.getResources().getDimension(R.dimen.watermark_margin);
        new Canvas(result).drawBitmap(watermark, result.getWidth() - watermark.getWidth() - margin,
                result.getHeight() - watermark.getHeight() - margin, null);
        return result;
    }
}
