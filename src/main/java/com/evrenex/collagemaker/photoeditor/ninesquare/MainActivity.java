/*
 * Launcher with two buttons that open the system image picker under different request codes;
 * onActivityResult routes each result by its code. The PIP route is asynchronous: the next screen
 * starts only from ImageLoader's ready callback.
 */
package com.evrenex.collagemaker.photoeditor.ninesquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrenex.collagemaker.photoeditor.collagelib.Utility;
import com.evrenex.collagemaker.photoeditor.pipcameralib.PipActivity;
import com.evrenex.glitter.main.CropActivity;
import com.wrongturn.magicphotolab.R;

import lib.collage.editor.common.image.ImageLoader;

/**
 * The launcher: Glitter and PIP each open the image picker. The picked photo goes to CropActivity
 * as "imagePath", or through ImageLoader to PipActivity as "selectedImagePath" with "MAX_SIZE".
 */
public class MainActivity extends Activity {
    /**
     * Request codes that tell onActivityResult which button started the pick.
     */
    static final int PICK_GLITTER = 1;
    static final int PICK_PIP = 2;

    /**
     * Kept as a field because the ready callback reads selectedImagePath from it after loading.
     */
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_glitter).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickImage(PICK_GLITTER);
            }
        });
        findViewById(R.id.btn_pip).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickImage(PICK_PIP);
            }
        });
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI end here, and nothing is started.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == PICK_GLITTER) {
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("imagePath", data.getData().toString());
            startActivity(intent);
        } else if (requestCode == PICK_PIP) {
            imageLoader = new ImageLoader(this);
            imageLoader.setListener(new ImageLoader.ImageLoaded() {
                @Override
                public void onImageReady() {
                    Intent intent = new Intent(MainActivity.this, PipActivity.class);
                    intent.putExtra("selectedImagePath", imageLoader.selectedImagePath);
                    // One photo, capped at 600. Utility takes sqrt(free bytes / 2 / 12); with 48
                    // MB free that is sqrt(2,097,152) ≈ 1448, so 600 is passed.
                    intent.putExtra("MAX_SIZE", Utility.maxSizeForDimension(MainActivity.this, 1, 600.0f));
                    startActivity(intent);
                }
            });
            // The listener is set before loading starts, so a callback fired during this call
            // still reaches it.
            imageLoader.getImageFromIntent(data);
        }
    }
}
