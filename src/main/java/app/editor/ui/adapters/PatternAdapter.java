/*
 * Lists text background patterns by drawable name and highlights the row whose name equals the
 * selected pattern.
 */
package app.editor.ui.adapters;

import android.content.Context;

import com.evrenex.glitter.main.ResourceUtils;

/**
 * The text background patterns, by drawable name; the selected one is highlighted ("" selects none).
 */
public class PatternAdapter extends ImageAdapter {
    private final String[] names;
    private String selectedPattern = "";

    public PatternAdapter(Context context, String[] names) {
        super(context);
        this.names = names;
    }

    public void setSelectedPattern(String name) {
        selectedPattern = name;
        notifyDataSetChanged();
    }

    @Override
    boolean isSelected(int position) {
        // Compares by value, so null given to setSelectedPattern highlights no row.
        return names[position].equals(selectedPattern);
    }

    @Override
    int getDrawableId(int position) {
        // The name is turned into an id on every bind, through ResourceUtils.
        return ResourceUtils.getDrawableId(context, names[position]);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
