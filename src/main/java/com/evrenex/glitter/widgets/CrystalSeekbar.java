/*
 * Draws a track with a filled part and a round thumb, and maps touches along the track to a value
 * in 0..maxValue, snapped to multiples of steps when steps is above 0. Every change goes through
 * setValue, which clamps the value, stores it, redraws and calls valueChanged. The setters only
 * store numbers, so apply is what shows a new start value.
 */
package com.evrenex.glitter.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.editor.ui.listeners.OnSeekbarChangeListener;
import app.editor.ui.listeners.OnSeekbarFinalValueListener;

import com.wrongturn.magicphotolab.R;

/**
 * A one-thumb slider from 0 to maxValue in steps. Dragging calls valueChanged; lifting also calls finalValue.
 * apply() moves the thumb to the start value and calls valueChanged.
 */
public class CrystalSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * Fixed at 10 dp and 4 dp, using the screen density.
     */
    private final float thumbRadius, barHeight;
    /**
     * A steps value of 0 means no snapping; maxValue starts at 100.
     */
    private float cornerRadius, maxValue = 100, steps, minStartValue, value;
    private OnSeekbarChangeListener changeListener;
    private OnSeekbarFinalValueListener finalValueListener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 4 * density;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return value;
    }

    public float getMinStartValue() {
        return minStartValue;
    }

    /**
     * Moves the thumb to the start value, clamped into 0..maxValue, and reports it.
     */
    public void apply() {
        setValue(minStartValue);
    }

    private void setValue(float newValue) {
        value = Math.max(0, Math.min(maxValue, newValue));
        // Keeping minStartValue equal to the current value makes getMinStartValue and a later
        // apply return the last chosen value.
        minStartValue = value;
        invalidate();
        if (changeListener != null) changeListener.valueChanged(value);
    }

    /**
     * The thumb centre travels between left() and right(), inset by the thumb radius so the circle
     * stays inside the padding.
     */
    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a height of three thumb radii and a width of twenty, which resolveSize limits
        // to the parent's spec.
        int height = (int) (3 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) (20 * thumbRadius), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        // With maxValue 100 and value 25 the thumb sits a quarter of the way from left() to
        // right(); a maxValue of 0 keeps it at left().
        float x = left() + (maxValue > 0 ? value / maxValue : 0) * (right() - left());
        bar.set(left(), cy - barHeight / 2, right(), cy + barHeight / 2);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_light));
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        // The same rect, cut off at the thumb, is painted over the light track in the accent
        // colour to show the filled part.
        bar.right = x;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Stops scrolling parents from taking over a drag that started here.
            getParent().requestDisallowInterceptTouchEvent(true);
            setPressed(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float width = right() - left();
            float newValue = width > 0 ? (event.getX() - left()) / width * maxValue : 0;
            // Snaps to the nearest multiple: with steps 5, 37.4 becomes 35.
            if (steps > 0) newValue = Math.round(newValue / steps) * steps;
            // Clamping comes after snapping because rounding can pass maxValue: with max 100 and
            // steps 40, a touch at 100 gives round(2.5) × 40 = 120, which is clamped to 100.
            newValue = Math.max(0, Math.min(maxValue, newValue));
            if (newValue != value) setValue(newValue);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
            // finalValue fires on every lift or cancel, even when the value did not change.
            if (finalValueListener != null) finalValueListener.finalValue(value);
        }
        return true;
    }
}
