/*
 * Builds the layers drawer from the children of the canvas layout given to setViews. setViews must
 * run before the view is created, because onCreateView lists the layers at once and the close
 * button uses the container and toggle button. Each row's label is the layer's text, or a generic
 * sticker label, and its thumbnail is drawn from the layer itself.
 */
package com.evrenex.glitter.main;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrenex.glitter.utils.ImageUtils;
import com.msl.textmodule.TextStickerView;
import com.wrongturn.magicphotolab.R;

/**
 * The layers drawer: one row per text and sticker of the canvas, top first, each with a check box
 * that shows or hides its layer.
 */
public class ControlsDrawerFragment extends Fragment {
    private RelativeLayout canvasLayout;
    private Button toggleButton;
    private FrameLayout container;
    private LinearLayout layerList;

    public void setViews(RelativeLayout canvasLayout, Button layControlsButton, FrameLayout fragmentContainer) {
        this.canvasLayout = canvasLayout;
        this.toggleButton = layControlsButton;
        this.container = fragmentContainer;
    }

    /**
     * Opening lists the layers again, since they change while the drawer is closed.
     */
    public void setOpened(boolean opened) {
        // Before onCreateView has run there are no rows to rebuild, so nothing happens.
        if (opened && layerList != null) {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.glitter_fragment_layers, parent, false);
        layerList = (LinearLayout) view.findViewById(R.id.glitter_layer_list);
        // Slides out as GlitterActivity closes the drawer.
        view.findViewById(R.id.glitter_layers_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Translating by minus the container's right edge moves that edge to the parent's
                // left, which puts the whole drawer off screen.
                container.animate().translationX(-container.getRight()).setDuration(200)
                        .setInterpolator(new AccelerateInterpolator()).start();
                // Waits the same 200 ms as the slide, so the drawer is hidden and the toggle
                // button shown only after it has left the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.setVisibility(View.GONE);
                        toggleButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        });
        refresh();
        return view;
    }

    private void refresh() {
        layerList.removeAllViews();
        int size = (int) ImageUtils.dpToPx(getActivity(), 40);
        // The last child is drawn on top of the canvas, so walking backwards lists the topmost
        // layer first.
        for (int i = canvasLayout.getChildCount() - 1; i >= 0; i--) {
            final View layer = canvasLayout.getChildAt(i);
            CheckBox row = new CheckBox(getActivity());
            row.setText(layer instanceof TextStickerView ? ((TextStickerView) layer).getTextInfo().getText()
                    : getString(R.string.glitter_sticker));
            row.setTextColor(Color.WHITE);
            // A layer that has not been laid out has zero size, and Bitmap.createBitmap rejects
            // that, so its row gets no thumbnail.
            if (layer.getWidth() > 0 && layer.getHeight() > 0) {
                Bitmap thumb = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
                layer.draw(new Canvas(thumb));
                BitmapDrawable icon = new BitmapDrawable(getResources(), thumb);
                // setCompoundDrawables uses the drawable's own bounds, so the snapshot is squeezed
                // into a 40 dp square whatever the layer's shape.
                icon.setBounds(0, 0, size, size);
                row.setCompoundDrawables(null, null, icon, null);
            }
            // The state is set before the listener is attached, so filling the row does not change
            // the layer.
            row.setChecked(layer.getVisibility() == View.VISIBLE);
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // INVISIBLE rather than GONE keeps the layer's place and size in the canvas
                    // while it is hidden.
                    layer.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                }
            });
            layerList.addView(row);
        }
    }
}
