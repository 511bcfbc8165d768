// Stand-in for the line colour picker library (uz.shift.colorpicker, not served): a row of colour cells; the selected
// cell is drawn full height with a border, the others shorter. A tap selects a cell and reports its colour.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private int selected;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** Selects and redraws; the listener is not called. */
    public void setSelectedColor(int color) {
        selected = color;
        invalidate();
    }

    public int getColor() {
        return selected;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / Math.max(1, colors.length);
        float inset = getHeight() / 5f;
        for (int i = 0; i < colors.length; i++) {
            boolean sel = colors[i] == selected;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawRect(i * cell, sel ? 0 : inset, (i + 1) * cell, sel ? getHeight() : getHeight() - inset, paint);
            if (sel) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset / 2);
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(i * cell + inset / 4, inset / 4, (i + 1) * cell - inset / 4, getHeight() - inset / 4, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && colors.length > 0 && getWidth() > 0) {
            int i = (int) (event.getX() * colors.length / getWidth());
            setSelectedColor(colors[Math.max(0, Math.min(colors.length - 1, i))]);
            if (listener != null) {
                listener.onColorChanged(selected);
            }
        }
        return true;
    }
}
