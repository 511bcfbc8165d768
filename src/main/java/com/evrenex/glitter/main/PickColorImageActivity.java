/*
 * Lets the user pick a colour by touching a copy of GlitterActivity.processedBitmap and returns it
 * as an activity result. onCreate scales that bitmap to fit below the header and sizes the image
 * view to exactly the bitmap, so touch coordinates match pixel coordinates. It also shows the
 * current colour in a swatch. Touches update selectedColor, and Done sends it back with the "way"
 * and "visiPosition" extras it received, so the caller can tell what the colour is for.
 */
package com.evrenex.glitter.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrenex.glitter.utils.ImageUtils;
import com.wrongturn.magicphotolab.R;

public class PickColorImageActivity extends Activity {

    Bitmap sourceBitmap;
    /**
     * Received from the intent and returned unchanged with the result.
     */
    String way;
    int visiblePosition = 0;
    float touchX, touchY;

    private long lastClickTime = 0;

    public boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_color);

        String from = getIntent().getStringExtra("from");

        way = getIntent().getStringExtra("way");

        visiblePosition = getIntent().getIntExtra("visiPosition", 0);

        selectedColor = getIntent().getIntExtra("color", 0);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ImageView imgBase = findViewById(R.id.img_base);
        int headerHeight = (int) getResources().getDimension(R.dimen.header_height);
        int imgHeight = dm.heightPixels - headerHeight;
        int imgWidth = dm.widthPixels;
        // GlitterActivity.processedBitmap must be set before this screen starts.
        sourceBitmap = ImageUtils.resizeBitmap(GlitterActivity.processedBitmap, imgWidth, imgHeight);
        // Sizing the view to the bitmap makes event coordinates equal the pixel coordinates passed
        // to getPixel.
        imgBase.getLayoutParams().width = sourceBitmap.getWidth();
        imgBase.getLayoutParams().height = sourceBitmap.getHeight();
        imgBase.setImageBitmap(sourceBitmap);
        ImageView imgPutColor = findViewById(R.id.img_putcolor);
        imgPutColor.setBackgroundColor(selectedColor);


        imgBase.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        try {


                            // getPixel throws IllegalArgumentException for a point outside the
                            // bitmap, such as a drag past its edge; the catch keeps the last valid
                            // colour.
                            selectedColor = sourceBitmap.getPixel((int) touchX, (int) touchY);

                            imgPutColor.setBackgroundColor(selectedColor);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchX = event.getX();
                        touchY = event.getY();
                        try {

                            selectedColor = sourceBitmap.getPixel((int) touchX, (int) touchY);
                            imgPutColor.setBackgroundColor(selectedColor);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();

                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                }

                return true;
            }
        });


        ImageView imgDone = findViewById(R.id.img_done);
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps within 1500 ms of the last accepted one, so the result is set and
                // the screen finished only once.
                if (isClickAllowed()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("way", way);
                    bundle.putInt("visiPosition", visiblePosition);
                    bundle.putInt("color", selectedColor);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        final ImageView imgBack = findViewById(R.id.img_back);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back sets no result, so the caller receives RESULT_CANCELED with no
                // colour.
                onBackPressed();
            }
        });


    }

    /**
     * The initial white is replaced in onCreate by the "color" extra, which is 0 when absent.
     */
    int selectedColor = Color.WHITE;


}
