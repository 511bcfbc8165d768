/*
 * Holds the editor's fixed choices: twelve hex colour strings, three sticker drawable names per
 * tab for five tabs, the five tab icon ids, and the vertical slide animations for panels.
 */
package com.evrenex.glitter.main;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.wrongturn.magicphotolab.R;

/**
 * The glitter editor's colour palette, sticker drawables by tab, and panel animations.
 */
public class EditorResources {
    public static final String[] COLORS = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0",
            "#3F51B5", "#2196F3", "#00BCD4", "#4CAF50", "#FFEB3B", "#FF9800", "#795548"};
    public static final String[] FIRST_TAB_STICKERS = {"glitter_sticker_1a", "glitter_sticker_1b", "glitter_sticker_1c"};
    public static final String[] SECOND_TAB_STICKERS = {"glitter_sticker_2a", "glitter_sticker_2b", "glitter_sticker_2c"};
    public static final String[] THIRD_TAB_STICKERS = {"glitter_sticker_3a", "glitter_sticker_3b", "glitter_sticker_3c"};
    public static final String[] FOURTH_TAB_STICKERS = {"glitter_sticker_4a", "glitter_sticker_4b", "glitter_sticker_4c"};
    public static final String[] FIFTH_TAB_STICKERS = {"glitter_sticker_5a", "glitter_sticker_5b", "glitter_sticker_5c"};

    /**
     * The tab icons, in the order of the *_TAB_STICKERS lists.
     */
    public static int[] getStickerTabs(Context context) {
        // Five icons for five sticker lists; a new tab needs both an entry here and a new sticker
        // array.
        return new int[]{R.drawable.glitter_tab_1, R.drawable.glitter_tab_2, R.drawable.glitter_tab_3,
                R.drawable.glitter_tab_4, R.drawable.glitter_tab_5};
    }

    /**
     * A panel slides up from below its own bottom edge into place.
     */
    public static Animation getSlideUpAnimation(Context context) {
        return slide(context, 1f, 0f);
    }

    public static Animation getSlideDownAnimation(Context context) {
        // The reverse of the slide up: from its place to one full own height lower, out of view
        // below.
        return slide(context, 0f, 1f);
    }

    private static Animation slide(Context context, float fromY, float toY) {
        // RELATIVE_TO_SELF makes fromY and toY fractions of the view's own height, so 1 means
        // shifted down by exactly that height; X stays at 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // The duration is the platform's short animation time, not a fixed number.
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        return animation;
    }
}
