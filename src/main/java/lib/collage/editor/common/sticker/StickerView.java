/*
 * Draws one sticker and changes its StickerData from touches. All geometry is in screen
 * coordinates: onDraw shifts the canvas by the view's screen offset, and onTouchEvent adds that
 * offset to event points. ACTION_DOWN decides what the touch does: remove, flip, handle scaling,
 * drag, or nothing. MatrixGesture then changes the canvas matrix, and ACTION_UP carries out a
 * pending remove or flip and reports the data to the listener. A down outside the sticker
 * unselects it.
 */
package lib.collage.editor.common.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import lib.collage.editor.common.MatrixGesture;

/**
 * One sticker, as a view that fills its parent. The bitmap is drawn at the data's xPos, yPos
 * through its canvas matrix, which is in screen coordinates. A drag moves it, two fingers or the
 * handle at its bottom-right corner scale and rotate it; the icon at its top-left corner removes
 * it and the one at its top-right corner mirrors it. Border and handles show on the selected
 * sticker while it is the topmost one.
 */
public class StickerView extends View
{
    public interface StickerViewSelectedListener
    {
        void onStickerDataChanged( StickerData stickerData );
        void setSelectedView( StickerView stickerView );
    }

    public Bitmap bitmap;
    public Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
    /**
     * Either icon may be null; drawIcon then draws nothing, and only the remove icon's width
     * affects the touch radius.
     */
    private final Bitmap removeBitmap, flipBitmap;
    private final StickerData data;
    /**
     * placed stays false until onLayout centres a new sticker; selected starts true, so a newly
     * added sticker shows its handles.
     */
    private boolean placed, selected = true;
    private static final int REMOVE = 0, FLIP = 1;
    /**
     * REMOVE or FLIP is chosen at ACTION_DOWN and carried out only at ACTION_UP; -1 means none.
     */
    private int pendingAction = -1;
    private StickerViewSelectedListener listener;
    private final MatrixGesture gesture = new MatrixGesture();
    private final Paint framePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    private final float handleRadius;
    /**
     * Reused on every draw and touch event instead of allocating new arrays.
     */
    private final int[] location = new int[2];
    // the corners on screen as seen: top-left, top-right, bottom-right, bottom-left
    private final float[] corners = new float[8];
    private final float[] point = new float[2];
    private final Matrix inverse = new Matrix();

    /**
     * With data null, the sticker is placed at the centre of the view once it is laid out,
     * scaled down if needed to half the view's shorter side.
     */
    public StickerView( Context context, Bitmap bitmap, StickerData data, Bitmap removeBitmap, Bitmap flipBitmap, int resId )
    {
        super( context );
        this.bitmap = bitmap;
        this.removeBitmap = removeBitmap;
        this.flipBitmap = flipBitmap;
        placed = data != null;
        this.data = data != null ? data : new StickerData( resId );
        float density = context.getResources().getDisplayMetrics().density;
        // The touch radius of the corner icons is 24 dp, or half the remove icon's width when that
        // is larger; at density 3 with a 100 px icon, max(72, 50) gives 72 px.
        handleRadius = Math.max( 24 * density, removeBitmap == null ? 0 : removeBitmap.getWidth() / 2f );
        framePaint.setColor( Color.WHITE );
        framePaint.setStrokeWidth( 2 * density );
    }

    public StickerData getStickerData()
    {
        return data;
    }

    public void setStickerViewSelectedListener( StickerViewSelectedListener listener )
    {
        this.listener = listener;
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        super.onLayout( changed, left, top, right, bottom );
        // This runs once, at the first layout with a width, and only for a sticker created without
        // data.
        if( !placed && getWidth() > 0 )
        {
            placed = true;
            getLocationOnScreen( location );
            float cx = location[0] + getWidth() / 2f, cy = location[1] + getHeight() / 2f;
            // The scale only shrinks the sticker: in a 1080 by 1920 view the limit is 540, so a
            // 400 px bitmap keeps scale 1 and an 800 px one gets 540 / 800 = 0.675.
            float scale = Math.min( 1f, Math.min( getWidth(), getHeight() ) / 2f / Math.max( bitmap.getWidth(), bitmap.getHeight() ) );
            // The bitmap's top-left is set so that its centre lies on the view's centre on screen,
            // and the scale is about that same point, so the sticker stays centred.
            data.xPos = cx - bitmap.getWidth() / 2f;
            data.yPos = cy - bitmap.getHeight() / 2f;
            data.getCanvasMatrix().setScale( scale, scale, cx, cy );
        }
    }

    private boolean showsHandles()
    {
        // Handles show only on the selected sticker that is the parent's last child, which is
        // drawn on top of the others.
        if( !selected || !( getParent() instanceof ViewGroup ) )
            return false;
        ViewGroup parent = (ViewGroup) getParent();
        return parent.getChildAt( parent.getChildCount() - 1 ) == this;
    }

    private void mapCorners()
    {
        float l = data.xPos, t = data.yPos, r = l + bitmap.getWidth(), b = t + bitmap.getHeight();
        Matrix m = data.getCanvasMatrix();
        float[] v = new float[9];
        m.getValues( v );
        // A negative determinant of the 2x2 part means the matrix mirrors; left and right are then
        // swapped so that corners[0] stays the top-left as seen, where the remove icon goes.
        boolean mirrored = v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y] < 0;
        m.mapPoints( corners, mirrored ? new float[]{ r, t, l, t, l, b, r, b } : new float[]{ l, t, r, t, r, b, l, b } );
    }

    private boolean near( float x, float y, int corner )
    {
        return Math.hypot( x - corners[corner * 2], y - corners[corner * 2 + 1] ) <= handleRadius;
    }

    private boolean contains( float x, float y )
    {
        // A matrix with a zero scale can't be inverted, and such a sticker can't be hit.
        if( !data.getCanvasMatrix().invert( inverse ) )
            return false;
        point[0] = x;
        point[1] = y;
        // The touch is mapped back into bitmap space and tested against the untransformed
        // rectangle, which stays correct when the sticker is rotated.
        inverse.mapPoints( point );
        return point[0] >= data.xPos && point[0] <= data.xPos + bitmap.getWidth()
                && point[1] >= data.yPos && point[1] <= data.yPos + bitmap.getHeight();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        if( bitmap == null || bitmap.isRecycled() )
            return;
        getLocationOnScreen( location );
        canvas.save();
        // Shifting by minus the view's screen offset lets the screen-space matrix and corners be
        // drawn in view coordinates.
        canvas.translate( -location[0], -location[1] );
        // The inner save undoes the sticker matrix before the frame is drawn, because the corners
        // are already mapped to the screen.
        canvas.save();
        canvas.concat( data.getCanvasMatrix() );
        canvas.drawBitmap( bitmap, data.xPos, data.yPos, paint );
        canvas.restore();
        if( showsHandles() )
        {
            mapCorners();
            // Four edges, each from one corner to the next, and the last wraps from the
            // bottom-left back to the top-left.
            for( int i = 0; i < 8; i += 2 )
                canvas.drawLine( corners[i], corners[i + 1], corners[( i + 2 ) % 8], corners[( i + 3 ) % 8], framePaint );
            canvas.drawCircle( corners[4], corners[5], handleRadius / 2, framePaint );
            drawIcon( canvas, removeBitmap, 0 );
            // Index 2 reads corners[2] and corners[3], the top-right corner.
            drawIcon( canvas, flipBitmap, 2 );
        }
        canvas.restore();
    }

    private void drawIcon( Canvas canvas, Bitmap icon, int i )
    {
        if( icon != null && !icon.isRecycled() )
            canvas.drawBitmap( icon, corners[i] - icon.getWidth() / 2f, corners[i + 1] - icon.getHeight() / 2f, null );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        getLocationOnScreen( location );
        // Event points are put into screen coordinates, the same space as the matrix and the
        // corners.
        float x = event.getX() + location[0], y = event.getY() + location[1];
        int action = event.getActionMasked();
        if( action == MotionEvent.ACTION_DOWN )
        {
            pendingAction = -1;
            // The corners are mapped again here because near() reads them and the matrix may have
            // changed since the last draw.
            mapCorners();
            boolean handles = showsHandles();
            if( handles && near( x, y, 0 ) )
                pendingAction = REMOVE;
            else if( handles && near( x, y, 1 ) )
                pendingAction = FLIP;
            else if( handles && near( x, y, 2 ) )
            {
                // The handle scales and rotates about the bitmap's centre as it now appears on
                // screen.
                point[0] = data.xPos + bitmap.getWidth() / 2f;
                point[1] = data.yPos + bitmap.getHeight() / 2f;
                data.getCanvasMatrix().mapPoints( point );
                gesture.begin( MatrixGesture.HANDLE, x, y, point[0], point[1] );
            }
            else if( contains( x, y ) )
                gesture.begin( MatrixGesture.DRAG, x, y, 0, 0 );
            else
            {
                // not this sticker: let the views below have the touch
                if( selected )
                    invalidate();
                selected = false;
                // Returning false for the down means this view gets no further events of this
                // gesture.
                return false;
            }
            selected = true;
            if( listener != null )
                listener.setSelectedView( this );
            invalidate();
            return true;
        }
        // The screen offset is passed so that MatrixGesture works in the same screen coordinates;
        // its mode was set at ACTION_DOWN.
        if( gesture.onTouch( event, location[0], location[1], data.getCanvasMatrix() ) )
            invalidate();
        if( action == MotionEvent.ACTION_UP )
        {
            // The remove happens when the finger lifts; for a removed sticker onStickerDataChanged
            // is not called.
            if( pendingAction == REMOVE && getParent() instanceof ViewGroup )
                ( (ViewGroup) getParent() ).removeView( this );
            else
            {
                if( pendingAction == FLIP )
                    data.getCanvasMatrix().preScale( -1, 1, data.xPos + bitmap.getWidth() / 2f, data.yPos + bitmap.getHeight() / 2f );
                invalidate();
                if( listener != null )
                    listener.onStickerDataChanged( data );
            }
        }
        // The pending action is reset at the end of every gesture so it can't carry over into the
        // next one.
        if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL )
            pendingAction = -1;
        return true;
    }
}
