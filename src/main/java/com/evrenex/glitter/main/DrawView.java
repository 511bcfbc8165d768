/*
 * Custom view that paints glitter by scattering randomly sized, randomly rotated copies of stamp
 * bitmaps into an offscreen bitmap on touch, or erases that bitmap with a transparent round
 * stroke. All drawing goes through drawCanvas into canvasBitmap, which onDraw copies to the
 * screen, so canvasBitmap is the only record of what was drawn. mode chooses the touch behaviour.
 * setBitmap must supply a non-empty stamp list before painting, and the hosting context must be a
 * GlitterActivity because every touch-down casts it to call clearSelection.
 */
package com.evrenex.glitter.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evrenex.glitter.utils.ImageUtils;
import com.wrongturn.magicphotolab.R;

import java.util.ArrayList;
import java.util.Random;

public class DrawView extends View {
    /**
     * Offscreen result, created lazily at the view's size by the first paint or by resetCanvas,
     * and drawn at (0, 0) by onDraw.
     */
    Bitmap canvasBitmap;
    ArrayList<Bitmap> bitmaps;
    Canvas drawCanvas;
    Paint circlePaint, bitmapPaint, erasePaint;
    Context context;


    /**
     * A divisor rather than a size: the stamp step is width / penBrushSize, so larger values give
     * smaller stamps, and it must not be zero.
     */
    int penBrushSize = 5;
    /**
     * In dp; converted to pixels for the eraser stroke and for the touch circle.
     */
    int eraseBrushSize = 25;
    float touchX, touchY;
    int stampStep;
    double stampSize;
    Bitmap stampBitmap;
    Random random;
    /**
     * In FALSE mode a touch-down only records the point and calls clearSelection, and moves and
     * lifts draw nothing.
     */
    enum DrawMode {PAINT, ERASE, FALSE}

    DrawMode mode;
    Path eraserPath;
    boolean showTouchCircle;

    private void drawPathAndInvalidate(Path path, Paint paint) {
        drawCanvas.drawPath(path, paint);
        postInvalidate();
    }

    /**
     * Picks one stamp, a random one when the list holds more than one, and scales it to fit
     * centred in a sizeWidth by sizeHeight box. It then moves the box's top-left corner to (cx,
     * cy) and turns it by a random 0 to 359 degrees about the box centre; an empty list makes
     * nextInt(0) throw.
     */
    public void drawStamp(int sizeHeight, int sizeWidth, int cx, int cy, Canvas canvas) {
        if (bitmaps.size() == 1) {
            stampBitmap = bitmaps.get(0);
        } else {
            int i = new Random().nextInt(bitmaps.size());
            stampBitmap = bitmaps.get(i);
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        RectF src = new RectF(0, 0, stampBitmap.getWidth(), stampBitmap.getHeight());
        RectF dst = new RectF(0, 0, sizeWidth, sizeHeight);
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.postTranslate(cx, cy);
        matrix.postRotate(new Random().nextInt(360), cx + (sizeWidth / 2), cy + (sizeHeight / 2));
        canvas.drawBitmap(stampBitmap, matrix, bitmapPaint);
    }

    /**
     * Discards all painting by giving drawCanvas a new transparent bitmap; createBitmap throws if
     * the view has not been laid out yet and its width or height is zero.
     */
    public void resetCanvas() {
        canvasBitmap = Bitmap.createBitmap(
                getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas.setBitmap(canvasBitmap);
        postInvalidate();

    }

    /**
     * Draws ten stamps around (cx, cy): one at the centre, three on a ring of radius stampStep / 2
     * set 120 degrees apart, and six on a ring of radius stampStep set 60 degrees apart. Each ring
     * starts at a random angle, and each stamp side is a random fraction of stampStep. For
     * example, width 1080 and penBrushSize 15 give a step of 72, radii of 36 and 72, and sides
     * below 72 px.
     */
    public void paintStamps(float cx, float cy) {
        int height = getHeight();
        int width = getWidth();
        stampStep = width / penBrushSize;
        stampSize = stampStep;

        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // drawCanvas has no bitmap before the first paint or resetCanvas, so it is bound here each
        // time.
        drawCanvas.setBitmap(canvasBitmap);

        int sizeFirstStamp = (int) (stampSize * random.nextFloat());
        drawStamp(sizeFirstStamp, sizeFirstStamp, (int) cx - sizeFirstStamp / 2, (int) cy - sizeFirstStamp / 2, drawCanvas);

        Random random = new Random();
        int angle = random.nextInt(360);
        for (int i = 0; i < 3; i++) {
            // stampStep / 2 is integer division, so an odd step of 73 gives a radius of 36.
            float newY = (float) (stampStep / 2) * (float) Math.sin(Math.toRadians(angle)) + cy;
            float newX = (float) (stampStep / 2) * (float) Math.cos(Math.toRadians(angle)) + cx;
            int sizeStamp = (int) (stampSize * this.random.nextFloat());
            drawStamp(sizeStamp, sizeStamp, (int) newX - sizeStamp / 2, (int) newY - sizeStamp / 2, drawCanvas);
            angle = angle + 120;
        }

        int angleMid = random.nextInt(360);
        for (int i = 0; i < 6; i++) {
            float newY = (float) stampStep * (float) Math.sin(Math.toRadians(angleMid)) + cy;
            float newX = (float) stampStep * (float) Math.cos(Math.toRadians(angleMid)) + cx;
            int sizeStamp = (int) (stampSize * this.random.nextFloat());
            drawStamp(sizeStamp, sizeStamp, (int) newX - sizeStamp / 2, (int) newY - sizeStamp / 2, drawCanvas);
            angleMid = angleMid + 60;
        }
        postInvalidate();
    }

    /**
     * stampSize and penBrushSize are first given literal values and then replaced by dimension
     * resources; drawCanvas stays without a bitmap until paintStamps or resetCanvas gives it one.
     */
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmaps = new ArrayList<>();

        circlePaint = new Paint();
        drawCanvas = new Canvas();
        showTouchCircle = false;
        stampSize = 50f;

        bitmapPaint = new Paint();
        erasePaint = new Paint();
        stampStep = 0;
        random = new Random();
        mode = DrawMode.PAINT;
        eraserPath = new Path();
        this.context = context;

        penBrushSize =  (int) context.getResources().getDimension(R.dimen.margin5dp);
        stampSize = (int) context.getResources().getDimension(R.dimen.margin50dp);

        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setAntiAlias(true);

        erasePaint.setAlpha(0x0);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes every pixel under the stroke transparent in canvasBitmap, so the colour and
        // alpha set above do not change the result.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeWidth(ImageUtils.dpToPx(getContext(), eraseBrushSize));

        circlePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        circlePaint.setStyle(Paint.Style.STROKE);


        circlePaint.setStrokeWidth(ImageUtils.dpToPx(getContext(), 1.0F));

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvasBitmap != null) {
            canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
            if (showTouchCircle) {
                // The circle's diameter equals the eraser stroke width, so it outlines the area
                // the eraser covers.
                canvas.drawCircle(touchX, touchY, ImageUtils.dpToPx(getContext(), eraseBrushSize) / 2.0F, circlePaint);
            }
        }
    }

    //listen for touch events
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = event.getX();
        float cy = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = cx;
                touchY = cy;
                if (mode == DrawMode.PAINT) {
                    paintStamps(cx, cy);
                } else if (mode == DrawMode.ERASE) {
                    erasePaint.setStrokeWidth(ImageUtils.dpToPx(getContext(), eraseBrushSize));
                    // A new path for each gesture, with a one-pixel segment so a tap without
                    // movement still clears a dot.
                    eraserPath = new Path();
                    eraserPath.moveTo(cx, cy);
                    eraserPath.lineTo(cx + 1, cy + 1);
                    drawPathAndInvalidate(eraserPath, erasePaint);
                    showTouchCircle = true;
                }
                ((GlitterActivity) context).clearSelection();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(cx - touchX);
                float dy = Math.abs(cy - touchY);
                if (mode == DrawMode.PAINT) {
                    // A new cluster is painted only after the finger moves twice the step along x
                    // or y; with stampStep 72 that is 144 px, which spaces the clusters along a
                    // drag.
                    int stepping = stampStep * 2;
                    if (dx >= stepping || dy >= stepping) {
                        touchX = cx;
                        touchY = cy;
                        paintStamps(cx, cy);
                    }
                } else if (mode == DrawMode.ERASE) {
                    touchX = cx;
                    touchY = cy;
                    showTouchCircle = true;
                    // The whole path is redrawn on each move; clearing pixels that are already
                    // cleared changes nothing.
                    eraserPath.lineTo(cx, cy);
                    drawPathAndInvalidate(eraserPath, erasePaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                float du = Math.abs(cx - touchX);
                float dv = Math.abs(cy - touchY);
                if (mode == DrawMode.PAINT) {
                    int stepping = stampStep * 2;
                    if (du >= stepping || dv >= stepping) {
                        touchX = cx;
                        touchY = cy;
                        paintStamps(cx, cy);
                    }
                } else if (mode == DrawMode.ERASE) {
                    touchX = cx;
                    touchY = cy;
                    showTouchCircle = false;
                    eraserPath.lineTo(cx, cy);
                    // The reset empties the path before it is drawn, so lifting the finger adds no
                    // stroke and only hides the circle.
                    eraserPath.reset();
                    drawPathAndInvalidate(eraserPath, erasePaint);
                }
                break;
        }
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }

    public void setBitmap(ArrayList<Bitmap> bitmaps) {
        // Keeps the caller's own list, so later changes to it show up in the next stamps.
        this.bitmaps = bitmaps;
    }

    public void setBrushSizeErase(int progress) {
        // Value in dp, applied from the next touch-down.
        this.eraseBrushSize = progress;
    }

    public void setPenBrushSize(int progress) {
        // Takes effect on the next paintStamps call, which recomputes stampStep from it.
        this.penBrushSize = progress;
    }
}
