/*
 * Lists one tab's stickers as image rows, turning each drawable name into an id through
 * ResourceUtils on every bind; no row is highlighted.
 */
package app.editor.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrenex.glitter.main.ResourceUtils;

/**
 * The stickers of one tab, by drawable name.
 */
public class StickerAdapter extends ImageAdapter {
    private final String[] names;
    private SharedPreferences preferences;

    public StickerAdapter(Context context, String[] names, SharedPreferences preferences) {
        super(context);
        this.names = names;
        this.preferences = preferences;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    int getDrawableId(int position) {
        // Names are read by position, so rows follow the order of the array passed in.
        return ResourceUtils.getDrawableId(context, names[position]);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
