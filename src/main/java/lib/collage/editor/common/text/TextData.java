package lib.collage.editor.common.text;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * One text item: message is drawn at (xPos, yPos) with paint, through textMatrix, which gives
 * screen coordinates. Paint and Matrix can't be serialized, so their values are written by
 * hand: text size, colour, font name (a file of assets/fonts/) and the matrix values.
 */
public class TextData implements Serializable
{
    private static final long serialVersionUID = 1L;
    // fonts loaded so far, by file name; a restored item takes its font from here
    private static final HashMap<String, Typeface> FONTS = new HashMap<String, Typeface>();

    public String message = "";
    public float xPos, yPos;
    String fontName;
    public transient Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
    public transient Matrix textMatrix = new Matrix();
    private transient Matrix canvasMatrix = new Matrix();

    public TextData()
    {
    }

    public TextData( TextData other )
    {
        message = other.message;
        xPos = other.xPos;
        yPos = other.yPos;
        fontName = other.fontName;
        paint = new Paint( other.paint );
        textMatrix = new Matrix( other.textMatrix );
        canvasMatrix = new Matrix( other.canvasMatrix );
    }

    /**
     * Sets the matrix of the canvas the text was placed on.
     */
    public void setCanvasMatrix( Matrix matrix )
    {
        canvasMatrix.set( matrix );
    }

    void setFont( Context context, String name )
    {
        fontName = name;
        paint.setTypeface( font( context, name ) );
    }

    /**
     * The typeface of assets/fonts/name, loaded once; null (the default typeface) when it can't
     * be loaded or context is null and it wasn't loaded before.
     */
    static Typeface font( Context context, String name )
    {
        Typeface typeface = name == null ? null : FONTS.get( name );
        if( typeface == null && name != null && context != null )
        {
            try
            {
                typeface = Typeface.createFromAsset( context.getAssets(), "fonts/" + name );
                FONTS.put( name, typeface );
            }
            catch( RuntimeException e )
            {
                typeface = null;
            }
        }
        return typeface;
    }

    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        out.defaultWriteObject();
        out.writeFloat( paint.getTextSize() );
        out.writeInt( paint.getColor() );
        float[] values = new float[9];
        textMatrix.getValues( values );
        out.writeObject( values );
        canvasMatrix.getValues( values );
        out.writeObject( values );
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        paint = new Paint( Paint.ANTI_ALIAS_FLAG );
        paint.setTextSize( in.readFloat() );
        paint.setColor( in.readInt() );
        paint.setTypeface( font( null, fontName ) );
        textMatrix = new Matrix();
        textMatrix.setValues( (float[]) in.readObject() );
        canvasMatrix = new Matrix();
        canvasMatrix.setValues( (float[]) in.readObject() );
    }
}
