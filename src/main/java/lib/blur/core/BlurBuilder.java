package lib.blur.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU: three box blur passes in each direction, which come close to a
 * Gaussian blur of the given radius.
 */
public class BlurBuilder
{
    private int radius = 10;

    public static BlurBuilder with( Context context )
    {
        return new BlurBuilder();
    }

    public BlurBuilder radius( int radius )
    {
        this.radius = radius;
        return this;
    }

    /**
     * Returns a new ARGB_8888 bitmap; the source is left as it is.
     */
    public Bitmap blur( Bitmap source )
    {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h], temp = new int[w * h];
        source.getPixels( pixels, 0, w, 0, 0, w, h );
        int r = Math.max( 1, Math.round( radius / 2f ) );
        for( int pass = 0; pass < 3; pass++ )
        {
            // each call blurs rows and writes them transposed, so two calls cover both directions
            boxBlur( pixels, temp, w, h, r );
            boxBlur( temp, pixels, h, w, r );
        }
        Bitmap result = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
        result.setPixels( pixels, 0, w, 0, 0, w, h );
        return result;
    }

    private static void boxBlur( int[] src, int[] dst, int w, int h, int r )
    {
        int div = 2 * r + 1;
        for( int y = 0; y < h; y++ )
        {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for( int i = -r; i <= r; i++ )
            {
                int c = src[row + Math.min( Math.max( i, 0 ), w - 1 )];
                a += c >>> 24; red += ( c >> 16 ) & 255; g += ( c >> 8 ) & 255; b += c & 255;
            }
            for( int x = 0; x < w; x++ )
            {
                dst[x * h + y] = ( a / div ) << 24 | ( red / div ) << 16 | ( g / div ) << 8 | b / div;
                int in = src[row + Math.min( x + r + 1, w - 1 )];
                int out = src[row + Math.max( x - r, 0 )];
                a += ( in >>> 24 ) - ( out >>> 24 );
                red += ( ( in >> 16 ) & 255 ) - ( ( out >> 16 ) & 255 );
                g += ( ( in >> 8 ) & 255 ) - ( ( out >> 8 ) & 255 );
                b += ( in & 255 ) - ( out & 255 );
            }
        }
    }
}
