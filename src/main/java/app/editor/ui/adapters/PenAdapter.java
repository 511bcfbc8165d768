/*
 * Lists glitter pens as image rows, one per PenItem, each showing the drawable that its icon name
 * resolves to through ResourceUtils on every bind; no row is highlighted.
 */
package app.editor.ui.adapters;

import android.content.Context;

import com.evrenex.glitter.main.ResourceUtils;
import com.evrenex.glitter.utils.PenItem;

import java.util.ArrayList;

/**
 * The glitter pens, each shown by its icon drawable.
 */
public class PenAdapter extends ImageAdapter {
    private final ArrayList<PenItem> items;

    public PenAdapter(Context context, ArrayList<PenItem> items) {
        super(context);
        this.items = items;
    }

    @Override
    int getDrawableId(int position) {
        return ResourceUtils.getDrawableId(context, items.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
