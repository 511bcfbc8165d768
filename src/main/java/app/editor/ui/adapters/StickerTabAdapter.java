/*
 * Lists sticker tabs as image rows whose drawable ids are given directly, so no name lookup
 * happens and no row is highlighted.
 */
package app.editor.ui.adapters;

import android.content.Context;

/**
 * The sticker tabs, given as drawable ids.
 */
public class StickerTabAdapter extends ImageAdapter {
    private final int[] tabs;

    public StickerTabAdapter(Context context, int[] tabs) {
        super(context);
        this.tabs = tabs;
    }

    @Override
    int getDrawableId(int position) {
        return tabs[position];
    }

    @Override
    public int getItemCount() {
        return tabs.length;
    }
}
