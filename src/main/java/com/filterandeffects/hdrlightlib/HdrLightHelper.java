package com.filterandeffects.hdrlightlib;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The HDR light filters that follow the 34 effects in the filter list, applied in place:
 * 0 HDR, 1 HDR strong (local contrast against a blurred copy), 2 glow (screen with the blur),
 * 3 light leak (warm light from the left), 4 sunbeam (yellow light from the top), 5 shadows (lifted).
 */
public class HdrLightHelper {
    public HdrLightHelper(Context context) {
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    public void applyFilter(Bitmap bitmap, int index) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h], blur = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / 12), Math.max(1, h / 12), true);
        Bitmap.createScaledBitmap(small, w, h, true).getPixels(blur, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            float x = (float) (i % w) / w, y = (float) (i / w) / h;
            int p = px[i], out = p & 0xFF000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                float c = (p >> shift) & 255, b = (blur[i] >> shift) & 255, v;
                if (index == 0)
                    v = c + (c - b) * 1.5f;
                else if (index == 1)
                    v = c + (c - b) * 3 + (255 - b) * .15f;
                else if (index == 2)
                    v = 255 - (255 - c) * (255 - b) / 255;
                else if (index == 3)
                    v = c + 140 * (1 - x) * (shift == 16 ? 1 : shift == 8 ? .55f : .15f);
                else if (index == 4)
                    v = c + 120 * (1 - y) * (shift == 0 ? .2f : 1);
                else
                    v = 255 * (float) Math.pow(c / 255, .6);
                out |= clamp(v) << shift;
            }
            px[i] = out;
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }
}
