/*
 * Edits a list of text items over the screen. Each item draws its message with its own paint at
 * (xPos, yPos) in a local space, and its textMatrix maps that space to screen coordinates. The
 * view subtracts its own screen position when drawing and adds it when reading touches, so all
 * item geometry stays in screen coordinates. setTextData adds or changes items after a tap has
 * handed one out; a new item waits in unplaced until layout gives the view a size. On a down, a
 * touch picks a control, the active item's handle or the topmost item under the finger, and
 * MatrixGesture then rewrites that item's textMatrix as the finger moves.
 */
package lib.collage.editor.common.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import lib.collage.editor.common.MatrixGesture;

/**
 * Overlay that edits text items. It works on copies of the given items, so cancel leaves them
 * as they were. A drag moves an item, two fingers or the handle at the touched item's
 * bottom-right corner scale and rotate it, and a tap reports it to the SingleTapListener, whose
 * next setTextData updates it. The cancel control is drawn in the top-left corner and the OK
 * control in the top-right corner.
 */
public class TextEditorView extends View
{
    /**
     * Values for pressed; 0 means no control was hit.
     */
    private static final int CANCEL = 1, OK = 2;
    /**
     * Copies owned by this view, in drawing order: later items draw over earlier ones, and itemAt
     * searches from the end so the topmost one wins.
     */
    private final ArrayList<TextData> items = new ArrayList<TextData>();
    /**
     * Handed to each item that setTextData adds.
     */
    private final Matrix canvasMatrix;
    private final SingleTapListener tapListener;
    private ApplyTextListener applyListener;
    // active shows its frame and handle; current is the one a tap handed out for editing
    private TextData active, current, unplaced, tapped;
    private final MatrixGesture gesture = new MatrixGesture();
    private final Paint framePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    private final Paint controlPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    /**
     * density scales the controls and handle from dp to pixels; touchSlop is how far a finger must
     * travel before the touch counts as a move.
     */
    private final float density, touchSlop;
    /**
     * Position of the last down in view coordinates, for the slop test.
     */
    private float downX, downY;
    /**
     * Set once the finger passes the slop or a second finger lands, and cleared only on the next
     * down; a tap counts only while it is false at the up.
     */
    private boolean moved;
    /**
     * Control hit by the down; it acts only at the up.
     */
    private int pressed;
    /**
     * Scratch buffers reused across calls: the view's screen position, the four mapped corners,
     * one point, and an item's inverted matrix.
     */
    private final int[] location = new int[2];
    private final float[] corners = new float[8];
    private final float[] point = new float[2];
    private final Matrix inverse = new Matrix();

    public TextEditorView( Context context, ArrayList<TextData> textItems, Matrix canvasMatrix, SingleTapListener listener )
    {
        super( context );
        // Null entries are skipped rather than copied.
        for( TextData data : textItems )
            if( data != null )
                items.add( new TextData( data ) );
        this.canvasMatrix = canvasMatrix;
        tapListener = listener;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
        framePaint.setColor( Color.WHITE );
        framePaint.setStrokeWidth( 2 * density );
        controlPaint.setStrokeWidth( 3 * density );
        controlPaint.setStrokeCap( Paint.Cap.ROUND );
    }

    public void setApplyTextListener( ApplyTextListener listener )
    {
        applyListener = listener;
    }

    /**
     * Updates the item last tapped with the message and paint of textData, or, when none was
     * tapped, adds textData at the centre of this view. An empty message removes the tapped
     * item and adds nothing.
     */
    public void setTextData( TextData textData )
    {
        // Taking current and clearing it means each tap allows one update; a later call with no
        // new tap adds an item instead.
        TextData target = current;
        current = null;
        // True for a null message as well as an empty one.
        boolean empty = TextUtils.isEmpty( textData.message );
        if( target == null )
        {
            if( empty )
                return;
            // The object passed in becomes the item itself; it is not copied.
            target = textData;
            target.setCanvasMatrix( canvasMatrix );
            items.add( target );
            unplaced = target;
            // Before layout the width is 0 and the centre is unknown, so onLayout places the item
            // later.
            if( getWidth() > 0 )
                placeUnplaced();
        }
        else if( empty )
        {
            items.remove( target );
            target = null;
        }
        else
        {
            // The tapped item's textMatrix is kept, so its position, scale and rotation survive
            // the edit.
            target.message = textData.message;
            target.paint = new Paint( textData.paint );
            target.fontName = textData.fontName;
        }
        if( target != null )
        {
            // the local origin is the text's centre, so a new message stays where the old one was
            Paint.FontMetrics metrics = target.paint.getFontMetrics();
            // Example: a message 100 px wide with ascent -30 and descent 10 gives xPos -50 and
            // yPos 10, so the text spans x -50..50 and y -20..20 around the origin.
            target.xPos = -target.paint.measureText( target.message ) / 2;
            target.yPos = -( metrics.ascent + metrics.descent ) / 2;
        }
        // The frame follows the new or changed item, or disappears after a removal.
        active = target;
        invalidate();
    }

    private void placeUnplaced()
    {
        getLocationOnScreen( location );
        // Matrices are in screen coordinates. A 320x320 view at screen (0, 100) puts the text's
        // centre at (160, 260).
        unplaced.textMatrix.setTranslate( location[0] + getWidth() / 2f, location[1] + getHeight() / 2f );
        unplaced = null;
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        super.onLayout( changed, left, top, right, bottom );
        // A size of zero is not usable, so placement waits for a layout that gives a width.
        if( unplaced != null && getWidth() > 0 )
            placeUnplaced();
    }

    /**
     * Fills corners with the item's bounds on screen: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private void mapBounds( TextData data )
    {
        Paint.FontMetrics metrics = data.paint.getFontMetrics();
        // ascent is negative, so the box runs from above the baseline down to the descent below
        // it.
        float l = data.xPos, t = data.yPos + metrics.ascent;
        float r = l + data.paint.measureText( data.message ), b = data.yPos + metrics.descent;
        data.textMatrix.mapPoints( corners, new float[]{ l, t, r, t, r, b, l, b } );
    }

    private TextData itemAt( float x, float y )
    {
        for( int i = items.size() - 1; i >= 0; i-- )
        {
            TextData data = items.get( i );
            // A matrix scaled to zero cannot be inverted; no point can be on such an item.
            if( !data.textMatrix.invert( inverse ) )
                continue;
            point[0] = x;
            point[1] = y;
            // In the item's local space its box is axis-aligned even when the item is rotated, so
            // a plain range test is enough.
            inverse.mapPoints( point );
            Paint.FontMetrics metrics = data.paint.getFontMetrics();
            if( point[0] >= data.xPos && point[0] <= data.xPos + data.paint.measureText( data.message )
                    && point[1] >= data.yPos + metrics.ascent && point[1] <= data.yPos + metrics.descent )
                return data;
        }
        return null;
    }

    /**
     * CANCEL or OK when (x, y), in view coordinates, is on that control, else 0.
     */
    private int controlAt( float x, float y )
    {
        // Radius 20 dp, with centres 28 dp in from the top and from the side edges, matching
        // onDraw. At density 2 the cancel control is the circle of radius 40 around (56, 56).
        float r = 20 * density, c = 28 * density;
        if( Math.hypot( x - c, y - c ) <= r )
            return CANCEL;
        if( Math.hypot( x - ( getWidth() - c ), y - c ) <= r )
            return OK;
        return 0;
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        getLocationOnScreen( location );
        canvas.save();
        // Undoes the view's screen offset so that items kept in screen coordinates land in the
        // right place.
        canvas.translate( -location[0], -location[1] );
        for( TextData data : items )
        {
            canvas.save();
            canvas.concat( data.textMatrix );
            canvas.drawText( data.message, data.xPos, data.yPos, data.paint );
            canvas.restore();
        }
        if( active != null )
        {
            mapBounds( active );
            for( int i = 0; i < 8; i += 2 )
                canvas.drawLine( corners[i], corners[i + 1], corners[( i + 2 ) % 8], corners[( i + 3 ) % 8], framePaint );
            // corners[4] and corners[5] are the bottom-right corner, where the scale and rotate
            // handle sits.
            canvas.drawCircle( corners[4], corners[5], 12 * density, framePaint );
        }
        // The controls are drawn after the restore, in plain view coordinates.
        canvas.restore();

        // d is half the radius: the arm length of the cross and the size of the check mark.
        float r = 20 * density, c = 28 * density, d = r / 2;
        controlPaint.setColor( 0xFFE53935 );
        canvas.drawCircle( c, c, r, controlPaint );
        controlPaint.setColor( 0xFF43A047 );
        canvas.drawCircle( getWidth() - c, c, r, controlPaint );
        controlPaint.setColor( Color.WHITE );
        canvas.drawLine( c - d, c - d, c + d, c + d, controlPaint );
        canvas.drawLine( c - d, c + d, c + d, c - d, controlPaint );
        float x = getWidth() - c;
        canvas.drawLine( x - d, c, x - d / 4, c + d * 0.8f, controlPaint );
        canvas.drawLine( x - d / 4, c + d * 0.8f, x + d, c - d * 0.7f, controlPaint );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        getLocationOnScreen( location );
        // Screen coordinates for the item tests; the control test below uses view coordinates.
        float x = event.getX() + location[0], y = event.getY() + location[1];
        int action = event.getActionMasked();
        if( action == MotionEvent.ACTION_DOWN )
        {
            downX = event.getX();
            downY = event.getY();
            moved = false;
            tapped = null;
            // Each down starts with no gesture, so moves after a control press or a touch on empty
            // space change no item.
            gesture.mode = MatrixGesture.NONE;
            pressed = controlAt( event.getX(), event.getY() );
            if( pressed != 0 )
                return true;
            if( active != null )
                mapBounds( active );
            // The handle can be grabbed within 24 dp, twice the radius of the drawn circle, and
            // only on the active item.
            if( active != null && Math.hypot( x - corners[4], y - corners[5] ) <= 24 * density )
            {
                // The pivot is the middle of the top-left and bottom-right corners, the box's
                // centre: corners (0, 0) and (100, 40) give (50, 20).
                point[0] = ( corners[0] + corners[4] ) / 2;
                point[1] = ( corners[1] + corners[5] ) / 2;
                gesture.begin( MatrixGesture.HANDLE, x, y, point[0], point[1] );
            }
            else
            {
                // A down on empty space clears both fields, which hides the frame and rules out a
                // tap.
                tapped = active = itemAt( x, y );
                if( active != null )
                    gesture.begin( MatrixGesture.DRAG, x, y, 0, 0 );
            }
            invalidate();
            return true;
        }
        // A second finger counts as a move at once, so a pinch never ends as a tap.
        if( action == MotionEvent.ACTION_POINTER_DOWN || Math.hypot( event.getX() - downX, event.getY() - downY ) > touchSlop )
            moved = true;
        // Moves within the slop are held back so a jittery tap does not shift the item; down, up
        // and pointer events always reach the gesture.
        if( ( moved || action != MotionEvent.ACTION_MOVE ) && active != null
                && gesture.onTouch( event, location[0], location[1], active.textMatrix ) )
            invalidate();
        if( action == MotionEvent.ACTION_UP )
        {
            if( pressed == CANCEL && applyListener != null )
                applyListener.onCancel();
            else if( pressed == OK && applyListener != null )
                applyListener.onOk( items );
            else if( !moved && tapped != null )
            {
                // Set before the listener runs, so its setTextData updates this item.
                current = tapped;
                if( tapListener != null )
                    tapListener.onSingleTap( tapped );
            }
        }
        // A cancelled touch clears the press without firing the control.
        if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL )
            pressed = 0;
        return true;
    }
}
