// Stand-in for the outside text module's movable text layer (com.msl.textmodule, not served): draws a TextInfo's text
// with its font, colour, opacity, shadow, background and gravity; a drag moves it, its corner handles delete (top left),
// edit (top right), rotate (bottom left) and scale (bottom right). Border and handles show only while selected.
package com.msl.textmodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wrongturn.magicphotolab.R;

public class TextStickerView extends View {

    public interface TextTouchListener {
        void onDelete();

        void onEdit();

        void onTouchDown(View v);

        void onTouchMove(View v);

        void onTouchUp(View v);

        void onScaleDown(View v);

        void onScaleMove(View v);

        void onScaleUp(View v);

        void onRotateDown(View v);

        void onRotateMove(View v);

        void onRotateUp(View v);
    }

    private static final int DRAG = 0, DELETE = 1, EDIT = 2, ROTATE = 3, SCALE = 4;
    private final TextInfo info = new TextInfo();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap[] handles = new Bitmap[4];
    private final int handleSize;
    private Typeface typeface = Typeface.DEFAULT;
    private BitmapShader pattern;
    private boolean border;
    private TextTouchListener listener;
    private int parentWidth, parentHeight, mode, startW, startH;
    private float downX, downY, startX, startY, startRotation, startAngle, startDist, centreX, centreY;

    public TextStickerView(Context context) {
        super(context);
        handleSize = (int) (24 * getResources().getDisplayMetrics().density);
        int[] ids = {R.drawable.sticker_remove_text, R.drawable.textmodule_edit, R.drawable.textmodule_rotate,
                R.drawable.textmodule_scale};
        for (int i = 0; i < 4; i++) {
            handles[i] = BitmapFactory.decodeResource(getResources(), ids[i]);
        }
    }

    /** Copies the text and style of t, and takes its place, size and rotation. */
    public void setTextInfo(TextInfo t) {
        setText(t.getText());
        setTextFont(t.getFontName());
        setTextColor(t.getTextColor());
        setTextAlpha(t.getTextAlpha());
        setTextShadowColor(t.getShadowColor());
        setTextShadowProg(t.getShadowProg());
        setBgColor(t.getBgColor());
        setBgDrawable(t.getBgDrawable());
        setBgAlpha(t.getBgAlpha());
        setTextGravity(t.getTextGravity());
        setSize(t.getWidth(), t.getHeight());
        setX(t.getXPos());
        setY(t.getYPos());
        setRotation(t.getRotation());
    }

    public TextInfo getTextInfo() {
        info.setXPos(getX());
        info.setYPos(getY());
        info.setWidth(getLayoutParams().width);
        info.setHeight(getLayoutParams().height);
        info.setRotation(getRotation());
        return info;
    }

    public void setText(String text) {
        info.setText(text);
        invalidate();
    }

    /** A font file in assets/fonts/; the default typeface when there is none of that name. */
    public void setTextFont(String fontName) {
        info.setFontName(fontName);
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }
        invalidate();
    }

    public String getFontName() {
        return info.getFontName();
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        invalidate();
    }

    public int getTextColor() {
        return info.getTextColor();
    }

    /** Opacity 0..100. */
    public void setTextAlpha(int alpha) {
        info.setTextAlpha(alpha);
        invalidate();
    }

    public int getTextAlpha() {
        return info.getTextAlpha();
    }

    public void setTextShadowColor(int color) {
        info.setShadowColor(color);
        invalidate();
    }

    public int getTextShadowColor() {
        return info.getShadowColor();
    }

    /** Shadow radius in pixels; 0 for none. */
    public void setTextShadowProg(int prog) {
        info.setShadowProg(prog);
        invalidate();
    }

    public int getTextShadowProg() {
        return info.getShadowProg();
    }

    /** A drawable's name, tiled behind the text; "0" for none. */
    public void setBgDrawable(String name) {
        info.setBgDrawable(name);
        int id = "0".equals(name) ? 0 : getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        Bitmap b = id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
        pattern = b == null ? null : new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        invalidate();
    }

    public String getBgDrawable() {
        return info.getBgDrawable();
    }

    /** A solid background in place of any pattern; 0 for none. */
    public void setBgColor(int color) {
        info.setBgColor(color);
        setBgDrawable("0");
    }

    public int getBgColor() {
        return info.getBgColor();
    }

    /** Background opacity 0..255. */
    public void setBgAlpha(int alpha) {
        info.setBgAlpha(alpha);
        invalidate();
    }

    public int getBgAlpha() {
        return info.getBgAlpha();
    }

    /** "L", "C" or "R". */
    public void setTextGravity(String gravity) {
        info.setTextGravity(gravity);
        invalidate();
    }

    public String getTextGravity() {
        return info.getTextGravity();
    }

    public void setBorderVisibility(boolean visible) {
        border = visible;
        invalidate();
    }

    public boolean getBorderVisibility() {
        return border;
    }

    public void setOnTouchCallbackListener(TextTouchListener listener) {
        this.listener = listener;
    }

    /** Scaling keeps the view within this size. */
    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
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

    private void setSize(int w, int h) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(w, h);
        }
        lp.width = w;
        lp.height = h;
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float m = handleSize / 2f;
        RectF box = new RectF(m, m, getWidth() - m, getHeight() - m);
        if (pattern != null || info.getBgColor() != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(pattern);
            paint.setColor(info.getBgColor());
            paint.setAlpha(info.getBgAlpha());
            canvas.drawRect(box, paint);
            paint.setShader(null);
        }
        String[] lines = info.getText().split("\n");
        String gravity = info.getTextGravity();
        textPaint.setTypeface(typeface);
        textPaint.setColor(info.getTextColor());
        if (info.getShadowProg() > 0) {
            textPaint.setShadowLayer(info.getShadowProg(), 0, 0, info.getShadowColor());
        } else {
            textPaint.clearShadowLayer();
        }
        textPaint.setTextAlign("L".equals(gravity) ? Paint.Align.LEFT : "R".equals(gravity) ? Paint.Align.RIGHT : Paint.Align.CENTER);
        textPaint.setTextSize(Math.max(1, box.height() * 0.8f / lines.length));
        float widest = 1;
        for (String line : lines) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        if (widest > box.width() - m) {
            textPaint.setTextSize(Math.max(1, textPaint.getTextSize() * (box.width() - m) / widest));
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float x = "L".equals(gravity) ? box.left + m / 2 : "R".equals(gravity) ? box.right - m / 2 : box.centerX();
        float y = box.centerY() - lineHeight * lines.length / 2 - fm.ascent;
        int layer = canvas.saveLayerAlpha(null, info.getTextAlpha() * 255 / 100);
        for (String line : lines) {
            canvas.drawText(line, x, y, textPaint);
            y += lineHeight;
        }
        canvas.restoreToCount(layer);
        if (border) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(0xFF2196F3);
            canvas.drawRect(box, paint);
            for (int i = 0; i < 4; i++) {
                float cx = i % 2 == 0 ? box.left : box.right;
                float cy = i < 2 ? box.top : box.bottom;
                canvas.drawBitmap(handles[i], null, new RectF(cx - m, cy - m, cx + m, cy + m), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float rx = e.getRawX();
        float ry = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                bringToFront();
                mode = DRAG;
                if (border) {
                    boolean left = e.getX() < handleSize, top = e.getY() < handleSize;
                    boolean right = e.getX() > getWidth() - handleSize, bottom = e.getY() > getHeight() - handleSize;
                    mode = top && left ? DELETE : top && right ? EDIT : bottom && left ? ROTATE : bottom && right ? SCALE : DRAG;
                }
                downX = rx;
                downY = ry;
                startX = getX();
                startY = getY();
                startW = getLayoutParams().width;
                startH = getLayoutParams().height;
                startRotation = getRotation();
                // the centre on screen: the touch less its offset from the centre, turned as the view is
                double a = Math.toRadians(getRotation());
                float dx = e.getX() - getWidth() / 2f, dy = e.getY() - getHeight() / 2f;
                centreX = rx - (float) (dx * Math.cos(a) - dy * Math.sin(a));
                centreY = ry - (float) (dx * Math.sin(a) + dy * Math.cos(a));
                startAngle = angle(rx, ry);
                startDist = Math.max(1, (float) Math.hypot(rx - centreX, ry - centreY));
                if (mode == DRAG) {
                    listener.onTouchDown(this);
                    setBorderVisibility(true);
                } else if (mode == SCALE) {
                    listener.onScaleDown(this);
                } else if (mode == ROTATE) {
                    listener.onRotateDown(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    setX(startX + rx - downX);
                    setY(startY + ry - downY);
                    listener.onTouchMove(this);
                } else if (mode == SCALE) {
                    float f = (float) Math.hypot(rx - centreX, ry - centreY) / startDist;
                    int w = fit(startW * f, parentWidth);
                    int h = fit(startH * f, parentHeight);
                    setX(startX - (w - startW) / 2f);
                    setY(startY - (h - startH) / 2f);
                    setSize(w, h);
                    listener.onScaleMove(this);
                } else if (mode == ROTATE) {
                    setRotation(startRotation + angle(rx, ry) - startAngle);
                    listener.onRotateMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                    listener.onTouchUp(this);
                } else if (mode == SCALE) {
                    listener.onScaleUp(this);
                } else if (mode == ROTATE) {
                    listener.onRotateUp(this);
                } else if (mode == DELETE) {
                    ((ViewGroup) getParent()).removeView(this);
                    listener.onDelete();
                } else {
                    listener.onEdit();
                }
                break;
        }
        return true;
    }

    private float angle(float rx, float ry) {
        return (float) Math.toDegrees(Math.atan2(ry - centreY, rx - centreX));
    }

    private int fit(float size, int parentSize) {
        return (int) Math.max(2 * handleSize, parentSize > 0 ? Math.min(size, parentSize) : size);
    }
}
