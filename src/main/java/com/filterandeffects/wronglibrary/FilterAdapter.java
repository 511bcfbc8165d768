/*
 * Shows filter names as fixed-size centred text cells and tracks one selected position, starting
 * at 0. A click moves the selection and redraws the old and new cells so their backgrounds swap.
 * It then passes the new position to the click listener and then, if one is set, to the index
 * listener.
 */
package com.filterandeffects.wronglibrary;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The filter list: one cell per filter name, the selected one on selectedColorRes. A click
 * selects the cell and reports its position to both listeners.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
    public interface FilterClickListener {
        void onFilterClick(int position);
    }

    public interface SelectedIndexListener {
        void selectedIndexChanged(int selectedIndex);
    }

    private final String[] names;
    private final FilterClickListener clickListener;
    private SelectedIndexListener indexListener;
    /**
     * colorRes and selectedColorRes are background resource ids.
     */
    private final int colorRes, selectedColorRes, itemWidthDp;
    private int selected = 0;

    /** Cells are itemWidthDp wide and show the names; showThumbnails is taken but this list has no thumbnails. */
    public FilterAdapter(String[] names, FilterClickListener clickListener, int colorRes, int selectedColorRes,
                         int itemWidthDp, boolean showThumbnails) {
        this.names = names;
        this.clickListener = clickListener;
        this.colorRes = colorRes;
        this.selectedColorRes = selectedColorRes;
        this.itemWidthDp = itemWidthDp;
    }

    public void setSelectedIndexListener(SelectedIndexListener listener) {
        indexListener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        // Width itemWidthDp and height 48, both in dp and converted with the display density: 100
        // dp at density 2 is 200 px.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (itemWidthDp * density), (int) (48 * density)));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFFFFFFFF);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(names[position]);
        view.setBackgroundResource(position == selected ? selectedColorRes : colorRes);
        // The listener is set again on each bind because holders are reused for other positions.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int old = selected;
                // The holder's current position is read at click time, so it stays correct if
                // items moved after binding.
                selected = holder.getAdapterPosition();
                // Clicking the cell that is already selected notifies it twice and still reports
                // it.
                notifyItemChanged(old);
                notifyItemChanged(selected);
                // clickListener is called with no null check, so one must be passed to the
                // constructor.
                clickListener.onFilterClick(selected);
                if (indexListener != null)
                    indexListener.selectedIndexChanged(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
