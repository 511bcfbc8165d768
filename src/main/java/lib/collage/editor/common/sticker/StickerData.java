/*
 * Holds a sticker's drawable id, its bitmap position and its canvas matrix, and carries them
 * through a Parcel. writeToParcel writes resId, xPos, yPos, then the nine matrix values, and
 * CREATOR reads them back in that same order, so the two must be changed together.
 */
package lib.collage.editor.common.sticker;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A placed sticker: its drawable, and where it is. The bitmap is drawn at (xPos, yPos) through
 * the canvas matrix, which gives screen coordinates.
 */
public class StickerData implements Parcelable
{
    private final int resId;
    private final Matrix canvasMatrix = new Matrix();
    public float xPos, yPos;

    StickerData( int resId )
    {
        this.resId = resId;
    }

    public int getResId()
    {
        return resId;
    }

    public Matrix getCanvasMatrix()
    {
        return canvasMatrix;
    }

    /**
     * The array from Bundle.getParcelableArray as StickerData[]; null stays null.
     */
    public static StickerData[] toStickerDataArray( Parcelable[] parcelables )
    {
        if( parcelables == null )
            return null;
        StickerData[] result = new StickerData[parcelables.length];
        // Each element must be a StickerData, or arraycopy throws ArrayStoreException; the
        // elements themselves are the same objects, not copies.
        System.arraycopy( parcelables, 0, result, 0, parcelables.length );
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The matrix is written as its nine values, which setValues turns back into a matrix in
        // createFromParcel.
        float[] values = new float[9];
        canvasMatrix.getValues( values );
        dest.writeInt( resId );
        dest.writeFloat( xPos );
        dest.writeFloat( yPos );
        dest.writeFloatArray( values );
    }

    public static final Creator<StickerData> CREATOR = new Creator<StickerData>()
    {
        @Override
        public StickerData createFromParcel( Parcel in )
        {
            // resId is read first because the constructor needs it; the reads must stay in the
            // order of writeToParcel.
            StickerData data = new StickerData( in.readInt() );
            data.xPos = in.readFloat();
            data.yPos = in.readFloat();
            data.canvasMatrix.setValues( in.createFloatArray() );
            return data;
        }

        @Override
        public StickerData[] newArray( int size )
        {
            return new StickerData[size];
        }
    };
}
