package lib.collage.editor.common.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image (the content URI of a picker result) into a file in the app's cache, so
 * that it can be decoded by path.
 */
public class ImageLoader
{
    public interface ImageLoaded
    {
        void onImageReady();
    }

    public String selectedImagePath;
    private final Activity activity;
    private ImageLoaded listener;

    public ImageLoader( Activity activity )
    {
        this.activity = activity;
    }

    public void setListener( ImageLoaded listener )
    {
        this.listener = listener;
    }

    /**
     * Copies intent.getData() to the cache, sets selectedImagePath to the copy and calls
     * onImageReady. Nothing is called when there is no data or it can't be read.
     */
    public void getImageFromIntent( Intent intent )
    {
        Uri uri = intent == null ? null : intent.getData();
        if( uri == null )
            return;
        File file = new File( activity.getCacheDir(), "picked_image" );
        try( InputStream in = activity.getContentResolver().openInputStream( uri );
             OutputStream out = new FileOutputStream( file ) )
        {
            if( in == null )
                throw new IOException( "no stream for " + uri );
            byte[] buffer = new byte[16384];
            int n;
            while( ( n = in.read( buffer ) ) > 0 )
                out.write( buffer, 0, n );
        }
        catch( IOException | SecurityException e )
        {
            Toast.makeText( activity, "Could not read the picked image", Toast.LENGTH_SHORT ).show();
            return;
        }
        selectedImagePath = file.getAbsolutePath();
        if( listener != null )
            listener.onImageReady();
    }
}
