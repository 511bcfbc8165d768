/*
 * Displays one saved picture, decoded through ImageUtils at a size bounded by the screen's longer
 * side.
 */
package com.evrenex.collagemaker.photoeditor.ninesquare;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrenex.glitter.utils.ImageUtils;
import com.wrongturn.magicphotolab.R;

import java.io.File;

/**
 * Shows a saved image: the file named by the "path" extra, or else the intent's data, a URI or a
 * plain file path.
 */
public class SaveActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glitter_activity_save);
        String path = getIntent().getStringExtra("path");
        // The "path" extra wins over the intent data when both are present.
        Uri uri = path != null ? Uri.fromFile(new File(path)) : getIntent().getData();
        try {
            // A bare path parsed as a Uri has no scheme, so it is rebuilt as a file URI before
            // decoding.
            if (uri.getScheme() == null) {
                uri = Uri.fromFile(new File(uri.getPath()));
            }
            // The longer screen side is the bound, so the image fits in either orientation.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            ((ImageView) findViewById(R.id.glitter_saved_image)).setImageBitmap(
                    ImageUtils.decodeScaledBitmap(uri, this, Math.max(dm.widthPixels, dm.heightPixels)));
        } catch (Exception e) {
            // Any failure, including an intent with neither the extra nor data, shows the error
            // toast and closes the screen.
            e.printStackTrace();
            Toast.makeText(this, R.string.error_msg, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
