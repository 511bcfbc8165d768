/*
 * Turns a held touch into repeated clicks. ACTION_DOWN clicks once and schedules the repeater on
 * the main thread, which reposts itself every interval until ACTION_UP or ACTION_CANCEL removes
 * it.
 */
package com.evrenex.glitter.main;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on touch down, then again every interval after the initial delay while the touch is held.
 */
public class RepeatListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialDelay, interval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // Reposting before the click keeps the chain going: with initialDelay 400 and interval
            // 100, clicks come at 0, 400, 500, 600 ms and so on.
            handler.postDelayed(this, interval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatListener(int initialDelay, int interval, View.OnClickListener clickListener) {
        this.initialDelay = initialDelay;
        this.interval = interval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any chain left from an earlier press, so only one repeater runs.
                handler.removeCallbacks(repeater);
                handler.postDelayed(repeater, initialDelay);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                view.setPressed(false);
                touchedView = null;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here; moves are ignored, so
        // repeating goes on until the finger lifts.
        return true;
    }
}
