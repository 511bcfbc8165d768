/*
 * Adapter for the frame list, whose rows are plain ImageViews built in code, one per PipItem
 * thumbnail. It keeps a single selected index, starting at the first frame. On a tap it moves the
 * highlight and reports the new index to the SelectListener, if one is set.
 */
package com.evrenex.collagemaker.photoeditor.pipcameralib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.wrongturn.magicphotolab.R;

/**
 * The frame list: one thumbnail per frame, the selected one on the highlight colour.
 */
public class PipAdapter extends RecyclerView.Adapter<PipAdapter.Holder> {
    public interface SelectListener {
        void onIndexChanged(int index);
    }

    private final PipItem[] items;
    private SelectListener listener;
    private int selected = 0;

    public PipAdapter(PipItem[] items) {
        this.items = items;
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // The 4 dp padding leaves a rim where the selection background shows around the thumbnail.
        int pad = (int) (4 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(items[position].thumbId);
        view.setBackgroundResource(position == selected ? R.color.selected_color : android.R.color.transparent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int old = selected;
                // The position is read from the holder at tap time. Only the old and new rows are
                // redrawn, and tapping the row that is already selected still calls the listener.
                selected = holder.getAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selected);
                if (listener != null)
                    listener.onIndexChanged(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
