package lib.collage.editor.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapResizer
{
    /**
     * Decodes the file so that its longer side is at most maxSize: a power-of-two sample size
     * first, then an exact scale. Returns null when the file can't be decoded.
     */
    public static Bitmap decodeFile( String path, int maxSize )
    {
        if( path == null )
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( path, options );
        int longer = Math.max( options.outWidth, options.outHeight );
        if( longer <= 0 )
            return null;
        int sample = 1;
        while( longer / ( sample * 2 ) >= maxSize )
            sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile( path, options );
        if( bitmap == null )
            return null;
        longer = Math.max( bitmap.getWidth(), bitmap.getHeight() );
        if( longer <= maxSize )
            return bitmap;
        float scale = (float) maxSize / longer;
        Bitmap scaled = Bitmap.createScaledBitmap( bitmap, Math.max( 1, Math.round( bitmap.getWidth() * scale ) ),
                Math.max( 1, Math.round( bitmap.getHeight() * scale ) ), true );
        if( scaled != bitmap )
            bitmap.recycle();
        return scaled;
    }
}
