/*
 * Base RecyclerView adapter for single-image rows: subclasses supply the row count and a drawable
 * id per position, and may override isSelected to highlight rows. Each holder registers itself as
 * its row's click listener and forwards taps to the one OnItemClickListener set on the adapter.
 */
package app.editor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wrongturn.magicphotolab.R;

/**
 * The common part of the image lists: one drawable per row, an optional highlight, and a tap listener.
 */
public abstract class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Package-visible so subclasses can resolve drawables against it.
     */
    final Context context;
    private OnItemClickListener listener;

    ImageAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    abstract int getDrawableId(int position);

    boolean isSelected(int position) {
        return false;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(getDrawableId(position));
        // Unselected rows get colour 0 so a recycled row drops a highlight it had for another
        // position.
        holder.itemView.setBackgroundColor(isSelected(position)
                ? ContextCompat.getColor(context, R.color.selected_color) : 0);
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than bind time, so moved rows report their
            // current place. NO_POSITION during pending adapter updates is dropped, as is any tap
            // while no listener is set.
            int position = getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) listener.onItemClick(position);
        }
    }
}
