/*
 * Shows an image from an earlier screen in a cropper, lets the user choose a free or fixed aspect
 * ratio, and passes the crop on to GlitterActivity. onCreate reads the "imagePath" extra, decodes
 * the bitmap and enlarges it if needed to fit the area between header and footer. It then wires
 * the seventeen ratio buttons to onClick and the Done button to a handler that appends the crop,
 * as fractions of the bitmap size, to the path. The bitmap field is shared by onCreate, the Done
 * handler and onDestroy, which recycles it, and users who are not premium also get a native ad
 * request.
 */
package com.evrenex.glitter.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.nativetemplates.NativeTemplateStyle;
import com.nativetemplates.TemplateView;
import com.evrenex.collagemaker.photoeditor.ninesquare.VApp;
import com.edmodo.cropper.CropImageView;
import com.evrenex.glitter.utils.ImageUtils;
import com.wrongturn.magicphotolab.R;
import billing.premium.PremiumChecker;

public class CropActivity extends Activity implements View.OnClickListener{
    RelativeLayout header, contentLayout,footer;

    CropImageView cropView;
    /**
     * Decoded image shown in the cropper. It stays null when no extras arrive, which keeps Done
     * from acting, and onDestroy recycles it.
     */
    Bitmap bitmap = null;
    ImageButton doneButton;

    /**
     * One slot per ratio button, filled in onCreate in the same order as the ids. Every slot must
     * be filled before highlightRatioButton or the listener loop runs, since both dereference each
     * entry.
     */
    Button[] ratioButtons = new Button[17];
    /**
     * Starts as the uri string from the intent; Done appends four colon-separated crop fractions
     * to it before sending it on.
     */
    String imagePath = "";


    TemplateView adContainer;


    /**
     * Requests one native ad and asks the Facebook mediation adapter for its native banner format;
     * nothing is shown until the load listener runs.
     */
    private void loadNativeAd() {
        adContainer = findViewById(R.id.native_ad_container);
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_banner_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

                        // Premium status is checked again when the ad arrives, so a user who has
                        // become premium since the request does not see it.
                        if (PremiumChecker.getInstance(CropActivity.this).isPremium() == false) {

                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                            adContainer.setStyles(styles);
                            adContainer.setNativeAd(ad);
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }).build();


        FacebookExtras facebookExtras = new FacebookExtras();
        facebookExtras.setNativeBanner(true);
        Bundle extras = facebookExtras.build();

        adLoader.loadAd(new AdRequest.Builder().
                addNetworkExtrasBundle(FacebookAdapter.class, extras).build());

    }

    /**
     * Gives the button whose id matches the selected style and every other button the unselected
     * style, so exactly one looks active when id belongs to a slot; an id not in the array leaves
     * none selected.
     */
    public void highlightRatioButton(int id) {
        for (int i = 0; i < ratioButtons.length; i++) {
            if (ratioButtons[i].getId() == id) {
                ratioButtons[i].setBackgroundResource(R.drawable.btn_selected_ratio);
                ratioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                ratioButtons[i].setBackgroundResource(R.drawable.btn_unselect_ratio);
                ratioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.bottom_menu_bg));
            }
        }
    }


    private long lastClickTime = 0;

    /**
     * Rejects any click within 1500 ms of the last accepted one, so a double tap cannot run the
     * same action twice.
     */
    public boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }

        // The time is stored only on accepted clicks, so rapid taps do not keep pushing the window
        // forward: taps at 10000 ms, 11000 ms and 11600 ms give true, false, true.
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_crop);


        header = findViewById(R.id.header);
        contentLayout = findViewById(R.id.rel);

        footer = findViewById(R.id.footer);
        cropView = findViewById(R.id.cropimage);
        doneButton = findViewById(R.id.done);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int widthContentLayout = displayMetrics.widthPixels;
        Bundle extras = getIntent().getExtras();

        // With no extras no image is loaded, the crop view stays empty and Done does nothing.
        if (extras != null) {
            try {
                int headerHeight = (int) getResources().getDimension(R.dimen.header_height);
                int footerHeight = (int) getResources().getDimension(R.dimen.footer_height);

                int heightScreen = displayMetrics.heightPixels;
                // The content area is the screen minus header and footer; for example a 1920 px
                // screen with a 150 px header and 200 px footer leaves 1570 px, and with a 1080 px
                // width maxDimension becomes 1570.
                int heightContentLayout = heightScreen - (headerHeight + footerHeight);

                int maxDimension = Math.max(widthContentLayout, heightContentLayout);
                imagePath = extras.getString("imagePath");

                boolean isDeleted = extras.getBoolean("isDeleted");

                cropView.setFixedAspectRatio(false);
                Uri imgUri = Uri.parse(imagePath);
                // The larger side of the content area is passed as the size argument for decoding.
                bitmap = ImageUtils.decodeScaledBitmap(imgUri, this, maxDimension);


                // Only an image smaller than the content area in both directions is enlarged; one
                // that already reaches the full width or height is kept as decoded.
                if (bitmap.getWidth() < widthContentLayout && bitmap.getHeight() < heightContentLayout) {
                    bitmap = ImageUtils.resizeBitmap(bitmap, widthContentLayout, heightContentLayout);
                }

                cropView.setImageBitmap(bitmap);
            } catch (final Error | Exception e) {
                e.printStackTrace();
                finish();
                return;
            }

        }

        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("CLIKEC", ">>>>>>>>> 3");
                finish();
            }
        });

        ratioButtons[0] = findViewById(R.id.custom);
        ratioButtons[1] = findViewById(R.id.square);
        ratioButtons[2] = findViewById(R.id.ratio1);
        ratioButtons[3] = findViewById(R.id.ratio2);
        ratioButtons[4] = findViewById(R.id.ratio3);
        ratioButtons[5] = findViewById(R.id.ratio4);
        ratioButtons[6] = findViewById(R.id.ratio5);
        ratioButtons[7] = findViewById(R.id.ratio6);
        ratioButtons[8] = findViewById(R.id.ratio7);
        ratioButtons[9] = findViewById(R.id.ratio8);
        ratioButtons[10] = findViewById(R.id.ratio9);
        ratioButtons[11] = findViewById(R.id.ratio10);
        ratioButtons[12] = findViewById(R.id.ratio11);
        ratioButtons[13] = findViewById(R.id.ratio12);
        ratioButtons[14] = findViewById(R.id.ratio13);
        ratioButtons[15] = findViewById(R.id.ratio14);
        ratioButtons[16] = findViewById(R.id.ratio15);
        // Custom, the free-form crop, starts selected, matching the cropper's non-fixed aspect
        // ratio.
        highlightRatioButton(R.id.custom);

        for (Button button : ratioButtons) {
            button.setOnClickListener(this);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.e("CLIKEC", ">>>>>>>>> 1");

                // The null check skips Done when no image was loaded, and isClickAllowed stops a
                // double tap from starting GlitterActivity twice.
                if (bitmap != null && isClickAllowed()) {

                    Log.e("CLIKEC", ">>>>>>>>> 2");

                    RectF actualRect = cropView.getActualCropRect();
                    // Dividing by the bitmap size turns the crop rectangle into fractions; with a
                    // 1000x800 bitmap and a rectangle at left 100, top 200, 500 wide and 400 tall,
                    // the path becomes "uri:0.1:0.25:0.5:0.5".
                    float startPointXRatio = actualRect.left / bitmap.getWidth();
                    float startPointYRatio = actualRect.top / bitmap.getHeight();
                    float widthRatio = actualRect.width() / bitmap.getWidth();
                    float heightRatio = actualRect.height() / bitmap.getHeight();
                    imagePath = imagePath + ":" + startPointXRatio + ":" + startPointYRatio + ":" + widthRatio + ":" + heightRatio;

                    Intent intent = new Intent(CropActivity.this, GlitterActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                    // Only the path string goes to GlitterActivity, not the bitmap, so finishing
                    // here and recycling the bitmap in onDestroy does not affect the next screen.
                    finish();


                }
            }
        });


        // The ad container is shown only when the user is not premium and VApp allows ads. A
        // non-premium user still gets an ad request either way, and the listener makes the
        // template itself visible.
        if (!PremiumChecker.getInstance(getApplicationContext()).isPremium()) {
            if (VApp.shouldShowAds(this)) {
                findViewById(R.id.frmAdContainer).setVisibility(View.VISIBLE);
            }
            loadNativeAd();
        } else {
            findViewById(R.id.frmAdContainer).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom:
                cropView.setFixedAspectRatio(false);
                highlightRatioButton(R.id.custom);
                break;
            case R.id.square:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(1, 1);
                highlightRatioButton(R.id.square);
                break;
            case R.id.ratio1:
                cropView.setFixedAspectRatio(true);
                // Pairs are given as the cropper's X then Y, so (1, 2) gives a box twice as tall
                // as it is wide.
                cropView.setAspectRatio(1, 2);
                highlightRatioButton(R.id.ratio1);
                break;
            case R.id.ratio2:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 1);
                highlightRatioButton(R.id.ratio2);
                break;
            case R.id.ratio3:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 3);
                highlightRatioButton(R.id.ratio3);
                break;
            case R.id.ratio4:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 2);
                highlightRatioButton(R.id.ratio4);

                break;
            case R.id.ratio5:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 4);
                highlightRatioButton(R.id.ratio5);

                break;
            case R.id.ratio6:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 5);
                highlightRatioButton(R.id.ratio6);
                break;
            case R.id.ratio7:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
                highlightRatioButton(R.id.ratio7);
                break;
            case R.id.ratio8:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 5);
                highlightRatioButton(R.id.ratio8);
                break;
            case R.id.ratio9:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 7);
                highlightRatioButton(R.id.ratio9);
                break;
            case R.id.ratio10:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 3);
                highlightRatioButton(R.id.ratio10);
                break;
            case R.id.ratio11:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 4);
                highlightRatioButton(R.id.ratio11);

                break;
            case R.id.ratio12:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 6);
                highlightRatioButton(R.id.ratio12);

                break;
            case R.id.ratio13:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 7);
                highlightRatioButton(R.id.ratio13);

                break;
            case R.id.ratio14:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(9, 16);
                highlightRatioButton(R.id.ratio14);

                break;
            case R.id.ratio15:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 9);
                highlightRatioButton(R.id.ratio15);

                break;
            default:

                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cropView != null) {
            cropView.setImageBitmap(null);
            cropView = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // These calls only ask the runtime to run finalizers and collect garbage; they do not make
        // it free memory at once.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

}
