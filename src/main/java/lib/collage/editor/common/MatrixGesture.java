package lib.collage.editor.common;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Moves, scales and rotates a matrix by touch: a one-finger drag moves it, two fingers move,
 * scale and rotate it about their midpoint, and a handle drag scales and rotates it about a
 * centre. Points are in screen coordinates: callers pass their view's screen offset.
 */
public class MatrixGesture
{
    public static final int NONE = 0, DRAG = 1, HANDLE = 2;
    public int mode = NONE;
    private boolean pinch;
    private float lastX, lastY, lastDist, lastAngle, cx, cy;

    /**
     * Starts a gesture at (x, y); HANDLE scales and rotates about (cx, cy).
     */
    public void begin( int mode, float x, float y, float cx, float cy )
    {
        this.mode = mode;
        this.cx = cx;
        this.cy = cy;
        pinch = false;
        lastX = x;
        lastY = y;
        lastDist = (float) Math.hypot( x - cx, y - cy );
        lastAngle = angle( x - cx, y - cy );
    }

    /**
     * Applies the event to m; dx, dy turn the event's coordinates into screen coordinates.
     * Returns true when m changed.
     */
    public boolean onTouch( MotionEvent e, float dx, float dy, Matrix m )
    {
        if( mode == NONE )
            return false;
        switch( e.getActionMasked() )
        {
            case MotionEvent.ACTION_POINTER_DOWN:
                if( e.getPointerCount() == 2 )
                {
                    pinch = true;
                    lastX = ( e.getX( 0 ) + e.getX( 1 ) ) / 2 + dx;
                    lastY = ( e.getY( 0 ) + e.getY( 1 ) ) / 2 + dy;
                    lastDist = (float) Math.hypot( e.getX( 1 ) - e.getX( 0 ), e.getY( 1 ) - e.getY( 0 ) );
                    lastAngle = angle( e.getX( 1 ) - e.getX( 0 ), e.getY( 1 ) - e.getY( 0 ) );
                }
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen goes on dragging
                int rest = e.getActionIndex() == 0 ? 1 : 0;
                pinch = false;
                mode = DRAG;
                lastX = e.getX( rest ) + dx;
                lastY = e.getY( rest ) + dy;
                return false;
            case MotionEvent.ACTION_MOVE:
                if( pinch && e.getPointerCount() >= 2 )
                {
                    float mx = ( e.getX( 0 ) + e.getX( 1 ) ) / 2 + dx, my = ( e.getY( 0 ) + e.getY( 1 ) ) / 2 + dy;
                    float vx = e.getX( 1 ) - e.getX( 0 ), vy = e.getY( 1 ) - e.getY( 0 );
                    m.postTranslate( mx - lastX, my - lastY );
                    scaleRotate( m, (float) Math.hypot( vx, vy ), angle( vx, vy ), mx, my );
                    lastX = mx;
                    lastY = my;
                }
                else if( mode == HANDLE )
                {
                    float vx = e.getX() + dx - cx, vy = e.getY() + dy - cy;
                    scaleRotate( m, (float) Math.hypot( vx, vy ), angle( vx, vy ), cx, cy );
                }
                else
                {
                    m.postTranslate( e.getX() + dx - lastX, e.getY() + dy - lastY );
                    lastX = e.getX() + dx;
                    lastY = e.getY() + dy;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                pinch = false;
                return false;
            default:
                return false;
        }
    }

    private void scaleRotate( Matrix m, float dist, float angle, float px, float py )
    {
        // a distance near zero would collapse the matrix, so such a step only rotates
        if( dist > 1 && lastDist > 1 )
            m.postScale( dist / lastDist, dist / lastDist, px, py );
        m.postRotate( angle - lastAngle, px, py );
        lastDist = dist;
        lastAngle = angle;
    }

    private static float angle( float x, float y )
    {
        return (float) Math.toDegrees( Math.atan2( y, x ) );
    }
}
