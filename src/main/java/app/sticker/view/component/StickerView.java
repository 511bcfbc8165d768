/*
 * Draws and edits one sticker. Its drawable, opacity and colours come from a ComponentInfo, while
 * its place, size and rotation live in the View's own x, y, rotation and layout params after
 * setComponentInfo. For that reason getComponentInfo reads them back from the view. Each touch
 * gesture picks a mode on ACTION_DOWN and snapshots the start state; every move recomputes from
 * that snapshot and the raw finger offset, and each phase is reported to the StickerTouchListener.
 * That listener must be set before setComponentInfo or any touch, since both call it.
 */
package app.sticker.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wrongturn.magicphotolab.R;

/**
 * One sticker of the editor's canvas: the drawable of its ComponentInfo at the info's place, size
 * and rotation. While its border shows, the top-left corner deletes it, the top-right corner
 * rotates it and the bottom-right corner scales it; a touch anywhere else drags it.
 */
public class StickerView extends View {

    /**
     * Callbacks for each gesture phase, for removal and for centre alignment; getDrawableId also
     * resolves resource names for setComponentInfo.
     */
    public interface StickerTouchListener {
        void onDelete();

        void onTouchDown(View v);

        void onTouchMove(View v);

        void onTouchUp(View v);

        void onScaleDown(View v);

        void onScaleMove(View v);

        void onScaleUp(View v);

        void onRotateDown(View v);

        void onRotateMove(View v);

        void onRotateUp(View v);

        /**
         * onCenterX, onCenterY, onCenterXY and onOtherXY are called on each drag step and report
         * how the sticker's centre lines up with the parent's centre.
         */
        void onCenterX(View v);

        void onCenterY(View v);

        void onCenterXY(View v);

        void onOtherXY(View v);

        int getDrawableId(Context context, String name);
    }

    /**
     * Gesture mode from ACTION_DOWN to ACTION_UP; NONE also covers the time between gestures and
     * after a delete.
     */
    private static final int DRAG = 0, SCALE = 1, ROTATE = 2, NONE = 3;
    /**
     * Side of the corner hit squares, 30 dp in pixels; the drawing is inset by half of it.
     */
    private final int handle;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rotatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteIcon;
    private Drawable sticker;
    private ComponentInfo info = new ComponentInfo();
    private StickerTouchListener listener;
    private boolean borderVisible;
    /**
     * These stay zero until setParentSize and setMaxSize are called, which turns off the bounds
     * that use them.
     */
    private float parentW, parentH, maxW, maxH;
    private int mode = NONE;
    /**
     * Raw finger position and view state at ACTION_DOWN. Moves are computed from these, so
     * rounding does not build up over a gesture.
     */
    private float downX, downY, startX, startY, startW, startH, startRot;

    public StickerView(Context context) {
        super(context);
        handle = (int) (30 * getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(0xFFFFFFFF);
        rotatePaint.setColor(0xFF2196F3);
        scalePaint.setColor(0xFF4CAF50);
        deleteIcon = context.getDrawable(R.drawable.sticker_remove_text);
    }

    public void setOnTouchCallbackListener(StickerTouchListener listener) {
        this.listener = listener;
    }

    public void setParentSize(int width, int height) {
        parentW = width;
        parentH = height;
    }

    public void setMaxSize(float width, float height) {
        maxW = width;
        maxH = height;
    }

    /** Takes the info's place, size, rotation, drawable (through the listener) and colours. */
    public void setComponentInfo(ComponentInfo componentInfo) {
        info = componentInfo;
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
        setLayoutParams(new ViewGroup.LayoutParams(info.getWidth(), info.getHeight()));
        // mutate gives this view its own drawable state, so the alpha and colour filter set next
        // do not change other drawables loaded from the same resource.
        sticker = getContext().getDrawable(listener.getDrawableId(getContext(), info.getResName())).mutate();
        applyColors();
    }

    /** A new info with the current place, size, rotation and colours. */
    public ComponentInfo getComponentInfo() {
        // Place, size and rotation come from the view, since gestures change the view but not
        // info; the other fields are copied from info.
        ComponentInfo c = new ComponentInfo();
        c.setPosX(getX());
        c.setPosY(getY());
        c.setWidth(getLayoutParams().width);
        c.setHeight(getLayoutParams().height);
        c.setRotation(getRotation());
        c.setResName(info.getResName());
        c.setColorType(info.getColorType());
        c.setType(info.getType());
        c.setAlphaProg(info.getAlphaProg());
        c.setColor(info.getColor());
        c.setLabel(info.getLabel());
        c.setHueProg(info.getHueProg());
        c.setCoordinates(info.getCoordinates());
        return c;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    /** Opacity, 0..100. */
    public void setAlphaProg(int alphaProg) {
        info.setAlphaProg(alphaProg);
        applyColors();
    }

    public int getAlphaProg() {
        return info.getAlphaProg();
    }

    /** Hue turn in degrees, used while the colour type is "colored". */
    public void setHueProg(int hueProg) {
        info.setHueProg(hueProg);
        applyColors();
    }

    public int getHueProg() {
        return info.getHueProg();
    }

    /** Solid tint, used while the colour type is "white". */
    public void setColor(int color) {
        info.setColor(color);
        applyColors();
    }

    public int getColor() {
        return info.getColor();
    }

    public void setColorType(String colorType) {
        info.setColorType(colorType);
        applyColors();
    }

    public String getColorType() {
        return info.getColorType();
    }

    public void moveLeft() {
        setX(getX() - 2);
    }

    public void moveRight() {
        setX(getX() + 2);
    }

    public void moveUp() {
        setY(getY() - 2);
    }

    public void moveDown() {
        setY(getY() + 2);
    }

    private void applyColors() {
        // Until setComponentInfo loads a drawable there is nothing to colour; the values stay in
        // info and are applied when it loads.
        if (sticker == null) {
            return;
        }
        // Maps 0..100 to 0..255 with integer maths: 50 gives 127, and 100 gives 255.
        sticker.setAlpha(info.getAlphaProg() * 255 / 100);
        if ("white".equals(info.getColorType())) {
            sticker.setColorFilter(new PorterDuffColorFilter(info.getColor(), PorterDuff.Mode.SRC_ATOP));
        } else {
            // Hue rotation about the luminance axis (the SVG hueRotate matrix).
            double a = Math.toRadians(info.getHueProg());
            float c = (float) Math.cos(a), s = (float) Math.sin(a);
            sticker.setColorFilter(new ColorMatrixColorFilter(new float[]{
                    0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
                    0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
                    0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
                    0, 0, 0, 1, 0}));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half a handle. The sticker and border are inset by r so that the corner handles,
        // centred on the border corners, fit inside the view.
        int w = getWidth(), h = getHeight(), r = handle / 2;
        if (sticker != null) {
            sticker.setBounds(r, r, w - r, h - r);
            sticker.draw(canvas);
        }
        if (borderVisible) {
            canvas.drawRect(r, r, w - r, h - r, borderPaint);
            deleteIcon.setBounds(0, 0, handle, handle);
            deleteIcon.draw(canvas);
            // The rotate and scale handles are circles of radius r at the top-right and
            // bottom-right border corners, matching the corner squares tested in onTouchEvent.
            canvas.drawCircle(w - r, r, r, rotatePaint);
            canvas.drawCircle(w - r, h - r, r, scalePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets use raw screen coordinates because the view itself moves and turns during the
        // gesture; on ACTION_DOWN this value is stale and not used.
        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Local coordinates, which Android gives in the view's unrotated frame, so the
                // corner tests work at any rotation.
                float x = event.getX(), y = event.getY();
                boolean top = y < handle, right = x > getWidth() - handle;
                mode = DRAG;
                // Corner actions need the border to be showing; while it is hidden, every touch
                // drags.
                if (borderVisible && top && x < handle) {
                    mode = NONE;
                    ((ViewGroup) getParent()).removeView(this);
                    listener.onDelete();
                    return true;
                }
                if (borderVisible && right && top) {
                    mode = ROTATE;
                } else if (borderVisible && right && y > getHeight() - handle) {
                    mode = SCALE;
                }
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                startW = getLayoutParams().width;
                startH = getLayoutParams().height;
                startRot = getRotation();
                if (mode == DRAG) {
                    listener.onTouchDown(this);
                } else if (mode == SCALE) {
                    listener.onScaleDown(this);
                } else {
                    listener.onRotateDown(this);
                }
                // Any touch shows the border, so a first tap selects the sticker and later taps
                // can hit the corners.
                setBorderVisibility(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    drag(startX + dx, startY + dy);
                    listener.onTouchMove(this);
                } else if (mode == SCALE) {
                    scale(dx, dy);
                    listener.onScaleMove(this);
                } else if (mode == ROTATE) {
                    rotate(dx, dy);
                    listener.onRotateMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == DRAG) {
                    listener.onTouchUp(this);
                } else if (mode == SCALE) {
                    listener.onScaleUp(this);
                } else if (mode == ROTATE) {
                    listener.onRotateUp(this);
                }
                mode = NONE;
                break;
        }
        return true;
    }

    /** Moves the top-left to (x, y), keeping the centre inside the parent. */
    private void drag(float x, float y) {
        // The bounds keep the centre inside the parent: with parentW 1000 and startW 200, x stays
        // in -100..900, which puts the centre in 0..1000.
        if (parentW > 0) {
            x = Math.max(-startW / 2, Math.min(parentW - startW / 2, x));
            y = Math.max(-startH / 2, Math.min(parentH - startH / 2, y));
        }
        setX(x);
        setY(y);
        // A centre within 1 px of the parent's centre counts as aligned. For example, x 400 with
        // startW 200 and parentW 1000 puts the centre at 500 and calls onCenterX.
        boolean cx = Math.abs(x + startW / 2 - parentW / 2) < 1, cy = Math.abs(y + startH / 2 - parentH / 2) < 1;
        if (cx && cy) {
            listener.onCenterXY(this);
        } else if (cx) {
            listener.onCenterX(this);
        } else if (cy) {
            listener.onCenterY(this);
        } else {
            listener.onOtherXY(this);
        }
    }

    /**
     * Scales about the centre, keeping the aspect, so the bottom-right corner follows the finger
     * along the diagonal; the size stays between two handles and the max and parent sizes.
     */
    private void scale(float dx, float dy) {
        double a = Math.toRadians(startRot);
        // The finger offset is turned by -startRot into the sticker's own frame.
        float lx = (float) (dx * Math.cos(a) + dy * Math.sin(a));
        float ly = (float) (dy * Math.cos(a) - dx * Math.sin(a));
        float diag = (float) Math.hypot(startW, startH);
        // f grows by twice the offset along the diagonal, divided by the diagonal's length. At
        // rotation 0, with startW 200 and startH 100, a move of (20, 10) gives 1 + 2·5000/50000 =
        // 1.2: a 240 × 120 sticker whose corner moved by (20, 10).
        float f = 1 + 2 * (lx * startW + ly * startH) / (diag * diag);
        float hi = Float.MAX_VALUE;
        if (maxW > 0) {
            hi = Math.min(maxW / startW, maxH / startH);
        }
        if (parentW > 0) {
            hi = Math.min(hi, Math.min(parentW / startW, parentH / startH));
        }
        // The floor keeps the shorter side at least two handles long and wins over hi when they
        // clash: with handle 60 and startH 100, the factor is at least 1.2.
        f = Math.max(2f * handle / Math.min(startW, startH), Math.min(hi, f));
        int w = Math.round(startW * f), h = Math.round(startH * f);
        // Shifting by half the size change keeps the centre fixed: (200 − 240) / 2 moves x left by
        // 20.
        setX(startX + (startW - w) / 2);
        setY(startY + (startH - h) / 2);
        getLayoutParams().width = w;
        getLayoutParams().height = h;
        // The layout params are changed in place, so requestLayout is needed for the new size to
        // be measured.
        requestLayout();
    }

    /** Turns about the centre so the top-right handle follows the finger. */
    private void rotate(float dx, float dy) {
        double a = Math.toRadians(startRot);
        // (hx, hy) runs from the centre to the rotate handle's centre in the unrotated frame, with
        // y pointing down; v is that vector turned by startRot.
        float hx = startW / 2 - handle / 2f, hy = handle / 2f - startH / 2;
        float vx = (float) (hx * Math.cos(a) - hy * Math.sin(a)), vy = (float) (hx * Math.sin(a) + hy * Math.cos(a));
        // The new angle adds the turn from v to v plus the finger offset. With startW = startH =
        // 200, handle 60 and rotation 0, v is (70, −70), and a move of (0, 70) gives 0° − (−45°),
        // adding 45° clockwise.
        setRotation(startRot + (float) Math.toDegrees(Math.atan2(vy + dy, vx + dx) - Math.atan2(vy, vx)));
    }
}
