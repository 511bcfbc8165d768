/*
 * Backs a grid of font samples: each cell is a TextView set in a typeface loaded from the assets
 * "fonts/" folder by file name, and at most one cell is painted in the selection colour. Each
 * typeface is loaded the first time its cell is shown and is then reused from a per-position
 * cache.
 */
package app.editor.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wrongturn.magicphotolab.R;

/**
 * The font grid: each cell shows a sample in its font from assets/fonts/, the selected cell highlighted.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fonts;
    /**
     * Lazy cache parallel to fonts; a null slot means that font has not been loaded yet.
     */
    private final Typeface[] typefaces;
    /**
     * -1 matches no position, so no cell is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
        typefaces = new Typeface[fonts.length];
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_font_item, parent, false));
        if (typefaces[position] == null)
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position]);
        cell.setTypeface(typefaces[position]);
        // Unselected cells get colour 0 (transparent) too, because a recycled convertView may
        // still carry the highlight from another position.
        cell.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.selected_color) : 0);
        return cell;
    }
}
