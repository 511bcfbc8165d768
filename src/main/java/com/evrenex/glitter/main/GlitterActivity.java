/*
 * Runs a photo editing screen. A worker thread decodes and scales the chosen image into a GPU
 * filter view. Over it the user paints with brush bitmaps, adjusts brightness, contrast,
 * saturation, warmth and blur, and places sticker and text views inside canvasLayout. Selection is
 * shared state held in each child view's border flag, and most edit handlers scan canvasLayout's
 * children in order and act on the first bordered one. Cached fields carry the last used text
 * style into new text. Touch callbacks from the child views select views and hide or reopen the
 * edit panels, and other activities return text edits, picked colors and unlock results through
 * onActivityResult, while saving and color picking both render the layout and the filtered image
 * to bitmaps off the main thread and continue in a progress dialog's dismiss listener.
 */
package com.evrenex.glitter.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConstants;
import app.common.AppState;
import billing.premium.PremiumChecker;
import app.editor.ui.adapters.FontAdapter;
import app.editor.ui.adapters.PatternAdapter;
import app.editor.ui.adapters.PenAdapter;
import app.editor.ui.adapters.RecyclerItemClickListener;
import app.editor.ui.adapters.StickerAdapter;
import app.editor.ui.adapters.StickerTabAdapter;
import app.editor.ui.listeners.OnSeekbarChangeListener;
import app.editor.ui.listeners.OnSeekbarFinalValueListener;
import app.sticker.view.component.ComponentInfo;
import app.sticker.view.component.StickerView;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.msl.textmodule.TextActivity;
import com.msl.textmodule.TextInfo;
import com.msl.textmodule.TextStickerView;
import com.nativetemplates.NativeTemplateStyle;
import com.nativetemplates.TemplateView;
import com.evrenex.collagemaker.photoeditor.ninesquare.SaveActivity;
import com.evrenex.collagemaker.photoeditor.ninesquare.VApp;
import com.evrenex.glitter.utils.AutoResizeTextView;
import com.evrenex.glitter.utils.ImageUtils;
import com.evrenex.glitter.utils.PenItem;
import com.evrenex.glitter.widgets.CrystalSeekbar;
import com.wrongturn.magicphotolab.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Serves as click listener for every button wired in the init methods and as the touch callback
 * for each StickerView and TextStickerView it creates, so selection changes arrive through
 * onTouchDown and the related callbacks below.
 */
public class GlitterActivity extends Activity implements View.OnClickListener, StickerView.StickerTouchListener,
        TextStickerView.TextTouchListener {
    ImageButton textUpButton;
    LinearLayout editTextButton;
    LinearLayout duplicateTextButton;
    LinearLayout colorPanel;
    LinearLayout shadowPanel;
    LinearLayout bgPanel;
    LinearLayout controlsPanel;
    LinearLayout colorOpacityPanel;
    LinearLayout stickerControlsPanel;
    LinearLayout fontsPanel;
    RelativeLayout controlStickerLayout;
    RelativeLayout colorOpacityLayout;
    LinearLayout duplicateStickerButton;
    RelativeLayout watermarkLayout;
    RelativeLayout completeImageLayout;
    RecyclerView stickerRecycler;
    RecyclerView penRecycler;
    RecyclerView stickerTabRecycler;
    DrawView drawView;
    LinearLayout penPanel;
    LinearLayout eraserPanel;
    LinearLayout adjustPanel;
    LinearLayout stickerPanel;
    RelativeLayout stickerMainPanel;
    RelativeLayout textMainPanel;
    LinearLayout textEditPanel;
    LinearLayout seekbarContainer;
    RelativeLayout footerUpPanel;
    RelativeLayout footerMainPanel;
    RelativeLayout canvasLayout;

    ImageButton doneButton;
    ImageButton footerUpButton;
    ImageButton stickerUpButton;

    ImageView watermarkImage;
    AutoResizeTextView watermarkText;
    Button layControlsButton;
    RelativeLayout penButton;
    RelativeLayout eraserButton;
    RelativeLayout adjustButton;
    RelativeLayout stickerButton;
    RelativeLayout textButton;
    TemplateView bannerAdView;

    ProgressBar progressBar;
    GPUImageView gpuImageView;
    Bitmap sourceBitmap;
    Bitmap maskBitmap;
    TextView effectLabel;
    TextView stickerTab1Label;
    TextView stickerTab2Label;
    /**
     * The init methods fill these arrays by index, and the highlight helpers find the entry to
     * color by comparing view ids.
     */
    ImageView adjustIcons[] = new ImageView[5];
    ImageView footerIcons[] = new ImageView[5];
    TextView footerLabels[] = new TextView[5];
    ImageView gravityIcons[] = new ImageView[3];
    public LineColorPicker bgColorPicker;
    Bitmap canvasBitmap;
    FrameLayout fragmentContainer;
    /**
     * Brush frames handed to drawView; loadStickerBitmaps clears and refills this same list for
     * each pen choice.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Cached text background style, copied into new text by addTextSticker and refreshed from the
     * selected text in onViewSelected. bgDrawable "0" means no pattern: applyBackgroundPattern
     * sets bgColor to 0 and the solid color paths set bgDrawable to "0", so only one of pattern
     * and color is cached at a time.
     */
    int bgAlpha = 0;
    int bgColor = Color.WHITE;
    String bgDrawable = "0";
    /**
     * Adjustment values on adjustSeekbar's 0 to 100 scale. Brightness, contrast and saturation
     * start and reset at 50, warmth and blur at 0, matching the btn_cancel case.
     */
    int blurValue = 0;
    int brightnessValue = 50;
    int contrastValue = 50;
    /**
     * True from the moment openTextEditor starts TextActivity until the matching result arrives,
     * so that result updates the last child instead of adding a new text; a cancelled 1929 result
     * also clears it.
     */
    private boolean awaitingTextEdit = false;
    /**
     * One flag per adjustment, in the order brightness, contrast, saturation, warmth, blur;
     * selectAdjustMode leaves exactly one set for indexes 0 to 4, and the adjust slider writes to
     * the value of the first set flag.
     */
    boolean[] adjustModeFlags = new boolean[5];
    /**
     * Font for the next new text; applyTextFont updates it even when no text is selected, and
     * onViewSelected and text results overwrite it.
     */
    String textFontName = "defaultfont.ttf";
    private TextView[] controlTabLabels = new TextView[5];
    UnifiedNativeAd nativeAd;
    SharedPreferences prefs;
    /**
     * Pattern names shown by bgAdapter; a click at adapter position p applies patternNames[p], so
     * the adapter and this array must keep the same order.
     */
    String patternNames[] = {"pattern_01", "pattern_02", "pattern_03",
            "pattern_04", "pattern_05",
            "pattern_06", "pattern_07", "pattern_08",
            "pattern_09", "pattern_13",
            "pattern_14", "pattern_15", "pattern_16",
            "pattern_17", "pattern_18"};
    /**
     * Passed with repeatInterval to RepeatListener for the arrow buttons that nudge the selected
     * view.
     */
    int repeatDelay = 200;
    /**
     * Written by the save thread and read by the progress dialog's dismiss listener; reset to
     * false at the start of each save and set true only after the stream has been written and
     * closed.
     */
    boolean processingDone = false;
    private View[] controlTabViews = new View[5];
    /**
     * Chooses which half of the watermark swap animateWatermark runs next: false fades the image
     * out and the caption in, true does the reverse.
     */
    private boolean watermarkToggled = false;
    /**
     * Elapsed realtime of the last accepted click, the start of isClickAllowed's 1500 ms window.
     */
    private long lastClickTime = 0;
    /**
     * Pen size slider limits. The slider spans 0 to (penMaxSize - penMinSize) / penScaleFactor,
     * which is 6 with these values, and its listener turns progress p into brush size 14 - p.
     */
    int penMaxSize = 10;
    int penMinSize = 4;
    int repeatInterval = 25;
    float textRotation = 0;
    /**
     * Position of the last sticker clicked in the current tab; the 1928 result adds
     * currentStickerNames at this index again once the sticker is unlocked.
     */
    int selectedStickerIndex = 0;
    int stickerColor = Color.parseColor("#ffffff");
    /**
     * Together with the isAdsDisabled preference, gates the watermark and interstitial paths;
     * onCreate, onResume and unlock results all write it.
     */
    boolean adsEnabled = true;
    int penScaleFactor = 1;
    private CrystalSeekbar stickerAlphaSeekbar, stickerHueSeekbar, textAlphaSeekbar, textShadowSeekbar, textBgSeekbar;
    CrystalSeekbar adjustSeekbar, penSizeSeekbar, eraseSizeSeekbar, penOpacitySeekbar;
    private LineColorPicker colorPicker, textColorPicker, shadowColorPicker;
    private Animation showAnim, hideAnim;

    StickerAdapter stickerAdapter = null;
    InterstitialAd interstitialAd;
    int textAlpha = 100;
    int textShadowColor = Color.WHITE;
    int textColor = Color.BLACK;
    int textColorPick = Color.parseColor("#ffffff");
    PatternAdapter bgAdapter;
    FontAdapter fontAdapter;
    Bitmap watermarkBitmap;
    /**
     * Screen width and the height left for the canvas after header and footer; loadImage passes
     * them to resizeBitmap and addStickerView passes them to setMaxSize.
     */
    float screenWidth, canvasHeight;
    /**
     * Sticker resource names of the tab chosen last in loadStickerTab; null until a tab at
     * position 0 to 4 has been chosen.
     */
    String[] currentStickerNames = null;
    /**
     * Text alpha slider value last reported by its listener; showEditPanels restores the slider
     * from it when it is not 0.
     */
    public int textAlphaProgress;
    /**
     * Static, so the merged capture made by startColorPicking outlives this instance; onDestroy
     * recycles and clears it.
     */
    public static Bitmap processedBitmap;
    int textShadowProgress = 0;
    int saturationValue = 50;
    /**
     * Absolute path of the PNG written by the last save, read by the dismiss listener to index the
     * file and pass it to SaveActivity.
     */
    String savedImagePath;
    /**
     * Loaded in showWatermark and given new targets on each animateWatermark call.
     */
    private AnimatorSet outAnimator;
    private AnimatorSet inAnimator;
    /**
     * Fragment shown in lay_container; the btn_layControls case calls setOpened(true) on it when
     * sliding the container in.
     */
    public ControlsDrawerFragment controlsDrawer;
    int warmthValue = 0;

    /**
     * Sets the gravity of the first text view, in child order, whose border is visible. The codes
     * are "L", "C" and "R", the same ones onViewSelected reads back to pick the highlighted icon.
     */
    private void applyTextGravity(String gravity) {
        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {

                if (((TextStickerView) v).getBorderVisibility()) {

                    ((TextStickerView) v).setTextGravity(gravity);
                    break;
                }
            }
        }
    }

    /**
     * Captures what the user sees so a color can be picked from it. A worker thread renders
     * completeImageLayout into a new ARGB bitmap, captures the GPU view, merges both into
     * processedBitmap, recycles the two inputs and dismisses the dialog. The dismiss listener then
     * starts PickColorImageActivity with request 1922, passing way and position so
     * onActivityResult knows which property of which child to recolor.
     */
    private void startColorPicking(final int position, final String way) {
        final ProgressDialog progress = ProgressDialog.show(GlitterActivity.this, "",
                GlitterActivity.this.getString(R.string.please_wait), true);

        // The dialog must stay up until the worker dismisses it, because dismissal triggers the
        // next step.
        progress.setCancelable(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                canvasBitmap = null;
                try {
                    // Rendering through a Canvas is tried first. Any Exception or Error here,
                    // including running out of memory, leaves canvasBitmap null, and the drawing
                    // cache copy below is tried instead.
                    canvasBitmap = Bitmap.createBitmap(completeImageLayout.getWidth(), completeImageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(canvasBitmap);
                    completeImageLayout.draw(canvas);
                } catch (Error | Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Error | Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Fallback copy of the view's drawing cache; the cache is enabled only for the
                // copy and disabled again right after.
                if (canvasBitmap == null) {
                    try {
                        completeImageLayout.setDrawingCacheEnabled(true);
                        canvasBitmap = Bitmap.createBitmap(completeImageLayout.getDrawingCache());
                        completeImageLayout.setDrawingCacheEnabled(false);
                    } catch (Error | Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The filtered photo comes from the GPU view rather than from sourceBitmap, so
                    // the capture includes the current adjustments.
                    maskBitmap = Bitmap.createBitmap(gpuImageView.capture());
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Only the merged bitmap is kept. Both inputs are recycled right after, so nothing
                // else may still use canvasBitmap or maskBitmap.
                processedBitmap = ImageUtils.mergeBitmaps(maskBitmap, canvasBitmap);
                canvasBitmap.recycle();
                maskBitmap.recycle();
                progress.dismiss();

            }
        });

        thread.start();

        // Runs after the worker dismisses the dialog. It shows the watermark view again when ads
        // are on, then starts the picker only if a merged bitmap exists; request code 1922 routes
        // the result to the color branch of onActivityResult.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


                // The watermark view returns only when both the preference and adsEnabled allow
                // ads.
                if (!(prefs.getBoolean("isAdsDisabled", false))
                ) {
                    if (adsEnabled) watermarkLayout.setVisibility(View.VISIBLE);
                }

                if (processedBitmap != null) {
                    Intent intent = new Intent(GlitterActivity.this, PickColorImageActivity.class);
                    intent.putExtra("from", "mosaic");
                    intent.putExtra("way", way);
                    intent.putExtra("visiPosition", position);
                    intent.putExtra("color", stickerColor);
                    startActivityForResult(intent, 1922);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Called when a sticker or text view reports a deletion. Hides whichever edit panel is open
     * with the slide-down animation and clears the footer highlight, which also switches drawing
     * off.
     */
    @Override
    public void onDelete() {


        if (stickerMainPanel.getVisibility() == View.VISIBLE) {
            stickerMainPanel.startAnimation(hideAnim);
            stickerMainPanel.setVisibility(View.GONE);
        }

        if (textMainPanel.getVisibility() == View.VISIBLE) {
            textMainPanel.startAnimation(hideAnim);
            textMainPanel.setVisibility(View.GONE);
        }

        highlightFooterItem(0);


    }

    /**
     * Writes the current composition as a PNG into the public Pictures folder under
     * AppConstants.FOLDER_NAME. The on-screen watermark view is hidden first so it is not captured
     * from the layout; when ads are on, addWatermark draws the watermark into the final bitmap
     * instead. The worker sets processingDone and dismisses the dialog, and the dismiss listener
     * either opens SaveActivity with the path or calls onLoadError(1).
     */
    private void saveImage() {


        watermarkLayout.setVisibility(View.GONE);

        final ProgressDialog progress = ProgressDialog.show(GlitterActivity.this, "",
                GlitterActivity.this.getString(R.string.please_wait), true);

        progress.setCancelable(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Reset on every save so that success from an earlier run cannot be read as
                // success of this one.
                processingDone = false;
                canvasBitmap = null;
                try {
                    // Same capture sequence as startColorPicking: Canvas rendering first, the
                    // drawing cache as fallback, then the filtered GPU image.
                    canvasBitmap = Bitmap.createBitmap(completeImageLayout.getWidth(), completeImageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(canvasBitmap);
                    completeImageLayout.draw(canvas);
                } catch (Error | Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } catch (Error error) {

                    }
                }

                if (canvasBitmap == null) {
                    try {
                        completeImageLayout.setDrawingCacheEnabled(true);
                        canvasBitmap = Bitmap.createBitmap(completeImageLayout.getDrawingCache());
                        completeImageLayout.setDrawingCacheEnabled(false);
                    } catch (Error | Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    maskBitmap = Bitmap.createBitmap(gpuImageView.capture());
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Merge the filtered photo with the drawing/sticker layer
                Bitmap finalBitmap = ImageUtils.mergeBitmaps(maskBitmap, canvasBitmap);

                // The watermark goes into the saved pixels only when the preference and adsEnabled
                // both allow ads.
                if (!(prefs.getBoolean("isAdsDisabled", false))
                ) {
                    if (adsEnabled) {
                        finalBitmap = ImageUtils.addWatermark(GlitterActivity.this, finalBitmap, watermarkBitmap);
                    }
                }

                // mkdirs returns false when the folder already exists, and its result is not
                // checked; if the folder cannot be created, the FileOutputStream below throws
                // FileNotFoundException.
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getPath() + "/" + AppConstants.FOLDER_NAME + "/");
                mediaStorageDir.mkdirs();
                // The name comes from the current time in milliseconds, so saves made in different
                // milliseconds get different names; any file already at that path is deleted
                // first.
                String fileName = "Image_" + System.currentTimeMillis() + ".png";
                File pictureFile = new File(mediaStorageDir, fileName);
                savedImagePath = pictureFile.getAbsolutePath();
                if (pictureFile.exists()) {
                    pictureFile.delete();
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(pictureFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // processingDone stays false, so the dismiss listener reports onLoadError(1).
                    progress.dismiss();
                    return;
                }
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Set before dismiss so the dismiss listener sees success.
                processingDone = true;
                canvasBitmap.recycle();
                finalBitmap.recycle();
                maskBitmap.recycle();
                progress.dismiss();
            }
        });

        thread.start();

        // On success the file is registered with MediaStore, SaveActivity is started with the path
        // and the isMagic flag, and an interstitial is shown if one has loaded. interstitialAd is
        // only created in onCreate when isAdsDisabled is false, and the same preference check
        // guards its use here.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (processingDone) {
                    if (!(prefs.getBoolean("isAdsDisabled", false))
                    ) {
                        if (adsEnabled) watermarkLayout.setVisibility(View.VISIBLE);

                    }
                    scanMediaFile(new File(savedImagePath));
                    Intent resultIntent = new Intent(GlitterActivity.this, SaveActivity.class);
                    resultIntent.putExtra("isMagic", true);
                    resultIntent.putExtra("path", savedImagePath);
                    startActivity(resultIntent);
                    if (!(prefs.getBoolean("isAdsDisabled", false))
                    ) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }


                } else {
                    onLoadError(1);
                }

            }
        });
    }

    /**
     * Decodes imagePath on a worker thread and passes screenWidth and canvasHeight as the limits
     * to resizeBitmap. Decoding errors are caught and leave sourceBitmap null, which the dismiss
     * listener reports as onLoadError(2). On success completeImageLayout is resized to the bitmap,
     * so later captures match its size, and then the filters, the default brush, the GPU image and
     * the watermark are set up.
     */
    private void loadImage(final String imagePath) {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.please_wait));
        progress.setCancelable(false);
        progress.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    sourceBitmap = ImageUtils.decodeBitmap(imagePath, GlitterActivity.this);
                    sourceBitmap = ImageUtils.resizeBitmap(sourceBitmap, (int) screenWidth, (int) canvasHeight);


                } catch (Error | Exception e) {
                    e.printStackTrace();
                }
                progress.dismiss();
            }
        });

        thread.start();

        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sourceBitmap != null) {
                    // Posted to completeImageLayout so the work runs on the main thread after the
                    // current layout pass. applyFilters runs before setImage, so the GPU view
                    // already holds the filter group when the image arrives.
                    completeImageLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            completeImageLayout.getLayoutParams().width = sourceBitmap.getWidth();
                            completeImageLayout.getLayoutParams().height = sourceBitmap.getHeight();
                            completeImageLayout.postInvalidate();
                            completeImageLayout.requestLayout();
                            applyFilters();
                            // Loads brush frames a1 and a2 plus the two fix frames, the same
                            // values as the first pen item, so drawing works before any pen is
                            // chosen.
                            loadStickerBitmaps("a", 2, "white");
                            gpuImageView.setImage(sourceBitmap);
                            showWatermark();
                        }
                    });
                } else {
                    onLoadError(2);
                }
            }
        });
    }

    /**
     * Edits the last child of canvasLayout, which must be a TextStickerView; otherwise the cast
     * throws, the exception is only logged and awaitingTextEdit is cleared again. awaitingTextEdit
     * tells onActivityResult to update that child instead of adding a new one.
     */
    private void openTextEditor() {


        try {
            awaitingTextEdit = true;
            TextStickerView editedTextView = (TextStickerView) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
            TextInfo info = editedTextView.getTextInfo();
            Intent intent = new Intent(GlitterActivity.this, TextActivity.class);
            Bundle bundle = new Bundle();
            bundle.putFloat("X", info.getXPos());
            bundle.putFloat("Y", info.getYPos());
            bundle.putInt("wi", info.getWidth());
            bundle.putInt("he", info.getHeight());
            bundle.putString("text", info.getText());
            bundle.putString("fontName", info.getFontName());
            bundle.putInt("tColor", info.getTextColor());
            bundle.putInt("tAlpha", info.getTextAlpha());
            bundle.putInt("shadowColor", info.getShadowColor());
            bundle.putInt("shadowProg", info.getShadowProg());
            bundle.putString("bgDrawable", info.getBgDrawable());
            bundle.putInt("bgColor", info.getBgColor());
            bundle.putInt("bgAlpha", info.getBgAlpha());
            bundle.putFloat("rotation", info.getRotation());
            bundle.putString("gravity", info.getTextGravity());

            intent.putExtras(bundle);
            startActivityForResult(intent, 1929);
        } catch (Exception e) {
            e.printStackTrace();
            awaitingTextEdit = false;
        }


    }

    /**
     * Offers three choices. Cancel closes the dialog, Yes runs the same path as the done button,
     * and No finishes the activity without saving. The native ad slot is filled only when
     * loadUnifiedNativeAd has stored an ad.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(GlitterActivity.this, R.style.mydialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.dialog_exit);
        Button view = dialog.findViewById(R.id.btnCancel);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view = dialog.findViewById(R.id.btnYes);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();

                // performClick goes through onClick's btn_done case, including its 1500 ms click
                // guard, so a Yes tap soon after another guarded tap does not save.
                doneButton.performClick();

            }
        });
        view = dialog.findViewById(R.id.btnNo);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();

                finish();
            }
        });

        TemplateView ad = dialog.findViewById(R.id.native_ad_container);
        if (nativeAd != null) {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
            ad.setStyles(styles);
            ad.setNativeAd(nativeAd);
            ad.setVisibility(View.VISIBLE);
        }


        dialog.show();
    }

    /**
     * Collapses footerUpPanel and flips the toggle icon to textlib_up; footerMainPanel itself
     * stays visible and only plays the slide-down animation.
     */
    private void hideFontPanel() {

        footerUpButton.animate().setDuration(500).start();
        footerUpButton.setBackgroundResource(R.drawable.textlib_up);
        footerMainPanel.startAnimation(hideAnim);
        footerUpPanel.setVisibility(View.GONE);
        footerMainPanel.requestLayout();
        footerMainPanel.postInvalidate();


    }

    /**
     * Opens the seekbar part of the sticker panel and flips its toggle to textlib_down; the
     * btn_up_down case picks this method or hideSeekbarPanel from seekbarContainer's visibility.
     */
    private void showSeekbarPanel() {
        stickerUpButton.animate().setDuration(500).start();
        stickerUpButton.setBackgroundResource(R.drawable.textlib_down);

        seekbarContainer.setVisibility(View.VISIBLE);
        stickerMainPanel.startAnimation(showAnim);
        stickerMainPanel.requestLayout();
        stickerMainPanel.postInvalidate();


    }

    /**
     * Text panel counterpart of showSeekbarPanel, driven by textEditPanel's visibility in the
     * btn_up_down1 case.
     */
    private void showTextPanel() {

        textUpButton.animate().setDuration(500).start();
        textUpButton.setBackgroundResource(R.drawable.textlib_down);

        textEditPanel.setVisibility(View.VISIBLE);
        textMainPanel.startAnimation(showAnim);
        textMainPanel.requestLayout();
        textMainPanel.postInvalidate();


    }

    /**
     * Replaces lay_container's content with the tag "fragment". commitAllowingStateLoss does not
     * throw when the state has already been saved, at the cost of losing the change if the
     * activity is later restored.
     */
    private void showFragment(Fragment fragment) {
        try {
            getFragmentManager().beginTransaction().replace(R.id.lay_container, fragment, "fragment").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses showTextPanel: hides textEditPanel and puts the up icon back.
     */
    private void hideTextPanel() {

        textUpButton.animate().setDuration(500).start();
        textUpButton.setBackgroundResource(R.drawable.textlib_up);
        textMainPanel.startAnimation(hideAnim);
        textEditPanel.setVisibility(View.GONE);
        textMainPanel.requestLayout();
        textMainPanel.postInvalidate();


    }

    /**
     * Reverses hideFontPanel; the btn_up_down2 case chooses between the two by footerUpPanel's
     * visibility.
     */
    private void showFontPanel() {

        footerUpButton.animate().setDuration(500).start();
        footerUpButton.setBackgroundResource(R.drawable.textlib_down);
        footerUpPanel.setVisibility(View.VISIBLE);
        footerMainPanel.startAnimation(showAnim);
        footerMainPanel.requestLayout();
        footerMainPanel.postInvalidate();


    }

    /**
     * Reverses showSeekbarPanel.
     */
    private void hideSeekbarPanel() {

        stickerUpButton.animate().setDuration(500).start();
        stickerUpButton.setBackgroundResource(R.drawable.textlib_up);
        stickerMainPanel.startAnimation(hideAnim);

        seekbarContainer.setVisibility(View.GONE);
        stickerMainPanel.requestLayout();
        stickerMainPanel.postInvalidate();


    }

    /**
     * Requests a native ad for the exit dialog and keeps it in nativeAd only for non-premium
     * users; until it loads, showExitDialog does not fill the slot.
     */
    private void loadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        PremiumChecker premiumChecker = PremiumChecker.getInstance(GlitterActivity.this);
                        if (!premiumChecker.isPremium()) {
                            nativeAd = unifiedNativeAd;
                        }


                    }
                });


        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Closes one layer per press, checking in this order: footer panel, pen, eraser, adjust and
     * sticker panels, the text and sticker edit panels, then the controls drawer. Only when none
     * is visible does it show the exit dialog.
     */
    @Override
    public void onBackPressed() {


        Log.e("onBackP", ">>>>>>>>>>>>>>>> 1");

        if (footerMainPanel.getVisibility() == View.VISIBLE) {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 2");
            footerMainPanel.setVisibility(View.GONE);
            highlightFooterItem(0);
        } else if (penPanel.getVisibility() == View.VISIBLE) {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 3");
            penPanel.setVisibility(View.GONE);
            highlightFooterItem(0);
            clearSelection();
        } else if (eraserPanel.getVisibility() == View.VISIBLE) {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 4");
            eraserPanel.setVisibility(View.GONE);
            highlightFooterItem(0);
            clearSelection();
        } else if (adjustPanel.getVisibility() == View.VISIBLE) {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 5");
            adjustPanel.setVisibility(View.GONE);
            highlightFooterItem(0);
            clearSelection();
        } else if (stickerPanel.getVisibility() == View.VISIBLE) {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 6");
            stickerPanel.setVisibility(View.GONE);
            highlightFooterItem(0);
            clearSelection();
        } else if (textMainPanel.getVisibility() == View.VISIBLE) {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 7");
            textMainPanel.startAnimation(hideAnim);
            textMainPanel.setVisibility(View.GONE);
            highlightFooterItem(0);
            clearSelection();
        } else if (stickerMainPanel.getVisibility() == View.VISIBLE) {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 8");
            stickerMainPanel.startAnimation(hideAnim);
            stickerMainPanel.setVisibility(View.GONE);
            highlightFooterItem(0);
            clearSelection();
        } else if (fragmentContainer.getVisibility() == View.VISIBLE) {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 9");
            // The drawer slides left by its right edge over 200 ms, and the delayed hide uses the
            // same 200 ms so the container becomes GONE once the slide ends.
            fragmentContainer.animate()
                    .translationX(-fragmentContainer.getRight()).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragmentContainer.setVisibility(View.GONE);
                    layControlsButton.setVisibility(View.VISIBLE);
                }
            }, 200);


        } else {
            Log.e("onBackP", ">>>>>>>>>>>>>>>> 10");
            showExitDialog();
        }
    }

    /**
     * Binds views and wires the canvas-level controls: pen brushes, sticker tabs and list, footer
     * tool buttons, tap-outside deselection and the sticker and text sliders. It must run before
     * initAdjustViews and initFooterViews, which use drawView, the color pickers and panels found
     * here, and after prefs is set, since loadStickerTab(0) hands prefs to StickerAdapter.
     */
    private void initViews() {
        watermarkLayout = findViewById(R.id.watermark_rel);
        watermarkImage = findViewById(R.id.watermark_image);
        watermarkText = findViewById(R.id.watermark_text);
        completeImageLayout = findViewById(R.id.complete_img);
        doneButton = findViewById(R.id.btn_done);
        gpuImageView = findViewById(R.id.userImageView);
        drawView = findViewById(R.id.draw);
        progressBar = findViewById(R.id.progress_bar);
        fragmentContainer = findViewById(R.id.lay_container);
        layControlsButton = findViewById(R.id.btn_layControls);


        layControlsButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        ImageView imageView = findViewById(R.id.btn_back);
        imageView.setOnClickListener(this);

        canvasLayout = findViewById(R.id.txt_stkr_rel);
        penButton = findViewById(R.id.rel_pen);
        eraserButton = findViewById(R.id.rel_eraser);
        adjustButton = findViewById(R.id.rel_adjust);
        textButton = findViewById(R.id.rel_text);
        stickerButton = findViewById(R.id.rel_sticker);
        textMainPanel = findViewById(R.id.lay_TextMain);
        stickerMainPanel = findViewById(R.id.lay_StkrMain);

        footerMainPanel = findViewById(R.id.footerUpLayoutMain);
        // Consuming every touch keeps taps on the footer panel from reaching views behind it,
        // whose listeners would clear the selection and close panels.
        footerMainPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Pen brush items: icon, bitmap prefix, bitmap count, tag
        final ArrayList<PenItem> penItems = new ArrayList<PenItem>();

        // For a call with name "d", count 2 and tag "white", loadStickerBitmaps loads d1, d2, fix1
        // and fix2; an empty tag, as on the later items, adds no fix frames.
        penItems.add(new PenItem("pen1", "a", 2, "white"));
        penItems.add(new PenItem("pen6", "f", 1, "white"));
        penItems.add(new PenItem("pen4", "d", 2, "white"));
        penItems.add(new PenItem("pen7", "g", 1, "white"));
        penItems.add(new PenItem("pen2", "b", 2, "white"));
        penItems.add(new PenItem("pen5", "e", 2, "white"));
        penItems.add(new PenItem("pen3", "c", 1, "white"));
        penItems.add(new PenItem("pen8", "h", 4, ""));
        penItems.add(new PenItem("pen9", "i", 4, ""));
        penItems.add(new PenItem("pen10", "j", 4, ""));
        penItems.add(new PenItem("pen11", "k", 4, ""));
        penItems.add(new PenItem("pen12", "l", 4, ""));
        penItems.add(new PenItem("pen13", "m", 4, ""));
        penItems.add(new PenItem("pen14", "n", 4, ""));
        penItems.add(new PenItem("pen15", "o", 4, ""));
        penItems.add(new PenItem("pen16", "p", 4, ""));
        penItems.add(new PenItem("pen17", "q", 4, ""));
        penItems.add(new PenItem("pen18", "r", 4, ""));
        penItems.add(new PenItem("pen19", "t", 4, ""));
        penItems.add(new PenItem("pen20", "u", 4, ""));
        penItems.add(new PenItem("pen21", "v", 5, ""));
        penItems.add(new PenItem("pen22", "w", 5, ""));
        penItems.add(new PenItem("pen23", "x", 4, ""));
        penItems.add(new PenItem("pen25", "z", 4, ""));
        penItems.add(new PenItem("pen26", "ab", 4, ""));
        penItems.add(new PenItem("pen27", "ac", 4, ""));
        penItems.add(new PenItem("pen28", "ad", 4, ""));
        penItems.add(new PenItem("pen_a", "pen_a0", 4, ""));
        penItems.add(new PenItem("pen_b", "pen_b0", 4, ""));
        penItems.add(new PenItem("pen_c", "pen_c0", 4, ""));
        penItems.add(new PenItem("pen_d", "pen_d0", 4, ""));
        penItems.add(new PenItem("pen_e", "pen_e0", 4, ""));
        penItems.add(new PenItem("pen_f", "pen_f0", 4, ""));
        penItems.add(new PenItem("pen_g", "pen_g0", 4, ""));
        penItems.add(new PenItem("pen_h", "pen_h0", 4, ""));
        penItems.add(new PenItem("pen_i", "pen_i0", 4, ""));
        penItems.add(new PenItem("pen_j", "pen_j0", 4, ""));
        penItems.add(new PenItem("pen_k", "pen_k0", 4, ""));
        penItems.add(new PenItem("pen_l", "pen_l0", 4, ""));
        penItems.add(new PenItem("pen_m", "pen_m0", 4, ""));
        penItems.add(new PenItem("pen_n", "pen_n0", 4, ""));
        penItems.add(new PenItem("pen_o", "pen_o0", 4, ""));


        penRecycler = findViewById(R.id.recycle_pen);
        penRecycler.setHasFixedSize(true);
        penRecycler.setLayoutManager(new LinearLayoutManager(this));

        LinearLayoutManager penLayoutManager = new LinearLayoutManager(this);
        penLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        penRecycler.setLayoutManager(penLayoutManager);

        PenAdapter penAdapter = new PenAdapter(this, penItems);
        penRecycler.setAdapter(penAdapter);

        penAdapter.setOnItemClickListener(new PenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Replaces drawView's brush frames for later strokes; the clicked position indexes
                // the same penItems list the adapter shows.
                loadStickerBitmaps(penItems.get(position).getName(), penItems.get(position).getCount(), penItems.get(position).getTag());
            }
        });


        stickerTabRecycler = findViewById(R.id.recycle_sticker_tab);
        stickerTabRecycler.setHasFixedSize(true);
        stickerTabRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager stickerTabLayoutManager = new LinearLayoutManager(this);
        stickerTabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerTabRecycler.setLayoutManager(stickerTabLayoutManager);


        // Tab positions go to loadStickerTab, which maps positions 0 to 4 to sticker arrays.
        StickerTabAdapter stickerTabAdapter = new StickerTabAdapter(this, EditorResources.getStickerTabs(this));
        stickerTabRecycler.setAdapter(stickerTabAdapter);


        stickerTabAdapter.setOnItemClickListener(new StickerTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                loadStickerTab(position);
            }
        });

        stickerRecycler = findViewById(R.id.recycle_sticker);
        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this));

        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this);
        stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(stickerLayoutManager);

        // Shows the first tab's stickers at start.
        loadStickerTab(0);


        penButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        // showAnim and hideAnim are shared by every panel slide in this class.
        showAnim = EditorResources.getSlideUpAnimation(this);
        hideAnim = EditorResources.getSlideDownAnimation(this);

        colorPicker = findViewById(R.id.picker);
        textColorPicker = findViewById(R.id.picker1);
        shadowColorPicker = findViewById(R.id.pickerShadow);
        bgColorPicker = findViewById(R.id.pickerBg);

        RelativeLayout touchLayout = findViewById(R.id.lay_middle);
        // A tap on the area around the image ends editing: borders cleared, drawing off, all tool
        // panels closed and the footer reset. Returning true consumes the gesture.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearSelection();
                drawView.mode = DrawView.DrawMode.FALSE;
                penPanel.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                footerMainPanel.setVisibility(View.GONE);
                highlightFooterItem(0);
                return true;
            }
        });

        // Same reset for touches on the image layout that none of its children consumed.
        completeImageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearSelection();
                drawView.mode = DrawView.DrawMode.FALSE;
                penPanel.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                footerMainPanel.setVisibility(View.GONE);
                highlightFooterItem(0);
                return true;
            }
        });

        stickerTab1Label = findViewById(R.id.txt_st1);
        stickerTab2Label = findViewById(R.id.txt_st2);

        duplicateTextButton = findViewById(R.id.lay_dupliText);
        duplicateStickerButton = findViewById(R.id.lay_dupliStkr);
        editTextButton = findViewById(R.id.lay_edit);


        duplicateTextButton.setOnClickListener(this);
        duplicateStickerButton.setOnClickListener(this);
        editTextButton.setOnClickListener(this);


        findViewById(R.id.img_txtleft).setOnClickListener(this);
        findViewById(R.id.img_txtcenter).setOnClickListener(this);
        findViewById(R.id.img_txtright).setOnClickListener(this);

        stickerAlphaSeekbar = findViewById(R.id.stkr_alphaSeekBar);
        stickerHueSeekbar = findViewById(R.id.stkr_hueSeekbar);

        textAlphaSeekbar = findViewById(R.id.txt_alphaSeekBar);
        textShadowSeekbar = findViewById(R.id.txt_shadowSeekbar);
        textBgSeekbar = findViewById(R.id.txt_bgSeekBar);

        // Slider ranges: sticker alpha 0 to 100 starting at 100, sticker hue up to 360 starting at
        // 1, text alpha up to 100 starting at 100, text shadow up to 20, text background alpha up
        // to 255 starting at 255. Each block ends with apply(), as the click handlers do after
        // changing a start value.
        stickerAlphaSeekbar.setCornerRadius(20);
        stickerAlphaSeekbar.setMaxValue(100);
        stickerAlphaSeekbar.setMinStartValue(100f);
        stickerAlphaSeekbar.setSteps(1);
        stickerAlphaSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        stickerAlphaSeekbar.apply();

        stickerHueSeekbar.setCornerRadius(20);
        stickerHueSeekbar.setMaxValue(360);
        stickerHueSeekbar.setSteps(1);
        stickerHueSeekbar.setMinStartValue(1f);
        stickerHueSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        stickerHueSeekbar.apply();

        textAlphaSeekbar.setCornerRadius(20);
        textAlphaSeekbar.setMaxValue(100);
        textAlphaSeekbar.setMinStartValue(100f);
        textAlphaSeekbar.setSteps(1);
        textAlphaSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        textAlphaSeekbar.apply();

        textShadowSeekbar.setCornerRadius(20);
        textShadowSeekbar.setMaxValue(20);
        textShadowSeekbar.setSteps(1);
        textShadowSeekbar.setMinStartValue(1f);
        textShadowSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        textShadowSeekbar.apply();

        textBgSeekbar.setCornerRadius(20);
        textBgSeekbar.setMaxValue(255);
        textBgSeekbar.setSteps(1);
        textBgSeekbar.setMinStartValue(255f);
        textBgSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        textBgSeekbar.apply();


        // Each slider listener below edits only the first view of its type, in child order, whose
        // border is visible, then stops. With nothing selected only the text alpha listener still
        // records its value.
        stickerAlphaSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                int count = canvasLayout.getChildCount();

                for (int i = 0; i < count; i++) {

                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof StickerView) {

                        if (((StickerView) v).getBorderVisibility()) {

                            ((StickerView) v).setAlphaProg(value.intValue());
                            break;
                        }
                    }
                }
            }
        });

        stickerHueSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                int count = canvasLayout.getChildCount();

                for (int i = 0; i < count; i++) {

                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof StickerView) {

                        // Moving the hue slider switches the sticker to "colored", the type whose
                        // hue onViewSelected reads back; a solid color pick sets "white" instead.
                        if (((StickerView) v).getBorderVisibility()) {

                            ((StickerView) v).setColorType("colored");
                            ((StickerView) v).setHueProg(value.intValue());
                            break;
                        }
                    }
                }
            }
        });


        textAlphaSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                // Recorded before the child scan, so the value is kept even when no text is
                // selected and showEditPanels can restore it.
                textAlphaProgress = value.intValue();

                textAlpha = value.intValue();
                int count = canvasLayout.getChildCount();

                for (int i = 0; i < count; i++) {

                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof TextStickerView) {

                        if (((TextStickerView) v).getBorderVisibility()) {

                            ((TextStickerView) v).setTextAlpha(textAlphaProgress);
                            break;
                        }
                    }
                }
            }
        });


        textShadowSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                int count = canvasLayout.getChildCount();

                for (int i = 0; i < count; i++) {

                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof TextStickerView) {

                        if (((TextStickerView) v).getBorderVisibility()) {


                            ((TextStickerView) v).setTextShadowProg(value.intValue());
                            textShadowProgress = value.intValue();

                            break;
                        }
                    }
                }
            }
        });


        textBgSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                int count = canvasLayout.getChildCount();

                for (int i = 0; i < count; i++) {

                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof TextStickerView) {

                        if (((TextStickerView) v).getBorderVisibility()) {

                            ((TextStickerView) v).setBgAlpha(value.intValue());
                            bgAlpha = value.intValue();
                            break;
                        }
                    }
                }
            }
        });


    }

    /**
     * Sets up the pen, eraser and adjust panels: slider ranges, the brush size mapping, the five
     * adjustment icons and the adjust slider that feeds applyFilters. Leaves drawView in PAINT
     * mode with brightness as the active adjustment.
     */
    private void initAdjustViews() {
        penPanel = findViewById(R.id.lay_penMain);
        eraserPanel = findViewById(R.id.lay_eraserMain);
        adjustPanel = findViewById(R.id.lay_adjustMain);
        stickerPanel = findViewById(R.id.lay_stickerMain);
        effectLabel = findViewById(R.id.txt_effect);

        // The label starts on the brightness text to match the default adjustment.
        effectLabel.setText(getResources().getString(R.string.txt1));


        penSizeSeekbar = findViewById(R.id.sb_penBrushSize);
        penOpacitySeekbar = findViewById(R.id.sb_penOpacity);
        eraseSizeSeekbar = findViewById(R.id.sb_eraseSize);

        penSizeSeekbar.setCornerRadius(20);
        // With penMaxSize 10, penMinSize 4 and penScaleFactor 1 the slider spans 0 to 6.
        penSizeSeekbar.setMaxValue((penMaxSize - penMinSize) / penScaleFactor);
        penSizeSeekbar.setSteps(1);
        penSizeSeekbar.setMinStartValue(0f);
        penSizeSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        penSizeSeekbar.apply();

        penOpacitySeekbar.setCornerRadius(20);
        penOpacitySeekbar.setMaxValue(255);
        penOpacitySeekbar.setSteps(1);
        penOpacitySeekbar.setMinStartValue(255f);
        penOpacitySeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        penOpacitySeekbar.apply();

        eraseSizeSeekbar.setCornerRadius(20);
        eraseSizeSeekbar.setMaxValue(100);
        eraseSizeSeekbar.setSteps(1);
        eraseSizeSeekbar.setMinStartValue(25f);
        eraseSizeSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        eraseSizeSeekbar.apply();

        drawView.mode = DrawView.DrawMode.PAINT;


        // Index order matches adjustModeFlags and the selectAdjustMode calls in onClick: 0
        // brightness, 1 contrast, 2 saturation, 3 warmth, 4 blur.
        adjustIcons[0] = findViewById(R.id.btn_brightness);
        adjustIcons[1] = findViewById(R.id.btn_contrast);
        adjustIcons[2] = findViewById(R.id.btn_satu);
        adjustIcons[3] = findViewById(R.id.btn_warmth);
        adjustIcons[4] = findViewById(R.id.btn_blur);
        highlightAdjustIcon(R.id.btn_brightness);

        for (int i = 0; i < adjustIcons.length; i++) {
            adjustIcons[i].setOnClickListener(this);
        }

        // The same state selectAdjustMode(0) would produce.
        adjustModeFlags[0] = true;
        adjustModeFlags[1] = false;
        adjustModeFlags[2] = false;
        adjustModeFlags[3] = false;
        adjustModeFlags[4] = false;

        penSizeSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                int progress = value.intValue();
                // Progress p becomes brush size (10 + 4) - p * 1: progress 0 gives the largest
                // brush, 14, and 6 gives the smallest, 8.
                if (progress != penMaxSize)
                    drawView.setPenBrushSize((penMaxSize + penMinSize) - (progress * penScaleFactor));
            }
        });

        penOpacitySeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                // Maps 0 to 255 onto alpha 0.0 to 1.0; for example 128 gives about 0.50.
                drawView.setAlpha(value.intValue() / 255f);
            }
        });
        eraseSizeSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                drawView.setBrushSizeErase(value.intValue());
            }
        });

        adjustSeekbar = findViewById(R.id.seek_adjust);

        adjustSeekbar.setCornerRadius(20);
        adjustSeekbar.setMaxValue(100);
        adjustSeekbar.setSteps(1);
        adjustSeekbar.setMinStartValue(50f);
        adjustSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        adjustSeekbar.apply();

        adjustSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {

                // The first set flag decides which stored value the slider writes. Every change
                // rebuilds the filter group through applyFilters, so dragging re-renders
                // continuously.
                if (adjustModeFlags[0]) {
                    brightnessValue = value.intValue();
                } else if (adjustModeFlags[1]) {
                    contrastValue = value.intValue();
                } else if (adjustModeFlags[2]) {
                    saturationValue = value.intValue();
                } else if (adjustModeFlags[3]) {
                    warmthValue = value.intValue();
                } else if (adjustModeFlags[4]) {
                    blurValue = value.intValue();
                }

                applyFilters();
            }
        });

        adjustSeekbar.setOnSeekbarFinalValueListener(new OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number value) {

            }

        });

    }

    /**
     * Wires the footer highlight, text gravity icons, panel toggle buttons, the four color
     * pickers, the arrow nudge buttons, the text control tabs, the font grid and the background
     * pattern list. It relies on the pickers and panels that initViews found.
     */
    private void initFooterViews() {
        footerIcons[0] = findViewById(R.id.footer_image1);
        footerIcons[1] = findViewById(R.id.footer_image2);
        footerIcons[2] = findViewById(R.id.footer_image3);
        footerIcons[3] = findViewById(R.id.footer_image4);
        footerIcons[4] = findViewById(R.id.footer_image5);

        footerLabels[0] = findViewById(R.id.footer_text1);
        footerLabels[1] = findViewById(R.id.footer_text2);
        footerLabels[2] = findViewById(R.id.footer_text3);
        footerLabels[3] = findViewById(R.id.footer_text4);
        footerLabels[4] = findViewById(R.id.footer_text5);


        highlightFooterItem(R.id.footer_image1);


        gravityIcons[0] = findViewById(R.id.img_txtleft);
        gravityIcons[1] = findViewById(R.id.img_txtcenter);
        gravityIcons[2] = findViewById(R.id.img_txtright);
        // Center matches "C", the gravity a returned text gets when none is given.
        highlightGravityIcon(R.id.img_txtcenter);

        stickerUpButton = findViewById(R.id.btn_up_down);
        textUpButton = findViewById(R.id.btn_up_down1);
        footerUpButton = findViewById(R.id.btn_up_down2);


        // Every picker gets the same palette parsed from EditorResources.COLORS. The preselection
        // below reads colors[5], so the palette needs at least six entries, and any entry
        // Color.parseColor cannot read throws IllegalArgumentException.
        String[] colorsStr = EditorResources.COLORS;
        int[] colors = new int[colorsStr.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(colorsStr[i]);
        }

        colorPicker.setColors(colors);
        textColorPicker.setColors(colors);
        shadowColorPicker.setColors(colors);
        bgColorPicker.setColors(colors);

        colorPicker.setSelectedColor(textColorPick);
        textColorPicker.setSelectedColor(stickerColor);
        shadowColorPicker.setSelectedColor(colors[5]);
        bgColorPicker.setSelectedColor(colors[0]);


        // These calls change a child only if one already has its border visible; otherwise they do
        // nothing.
        setTextColorForSelected(colorPicker.getColor());
        setTextColorForSelected(textColorPicker.getColor());
        setShadowColorForSelected(shadowColorPicker.getColor());
        setBgColorForSelected(bgColorPicker.getColor());

        OnColorChangedListener textColorListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setTextColorForSelected(color);
            }
        };
        OnColorChangedListener shadowColorListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setShadowColorForSelected(color);
            }
        };
        OnColorChangedListener bgColorListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setBgColorForSelected(color);
            }
        };
        // colorPicker and textColorPicker share one listener because setTextColorForSelected
        // handles both types: a text gets a text color, a sticker a solid tint.
        colorPicker.setOnColorChangedListener(textColorListener);
        textColorPicker.setOnColorChangedListener(textColorListener);
        shadowColorPicker.setOnColorChangedListener(shadowColorListener);
        bgColorPicker.setOnColorChangedListener(bgColorListener);

        ImageButton imageButton = findViewById(R.id.btnLeft);
        // Each arrow button moves the selected view, with RepeatListener given repeatDelay 200 and
        // repeatInterval 25. Up sends "decY" and down "incrY" because screen y grows downward.
        imageButton.setOnTouchListener(new RepeatListener(repeatDelay, repeatInterval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decX");
            }
        }));


        imageButton = findViewById(R.id.btnRight);
        imageButton.setOnTouchListener(new RepeatListener(repeatDelay, repeatInterval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrX");
            }
        }));


        imageButton = findViewById(R.id.btnUp);
        imageButton.setOnTouchListener(new RepeatListener(repeatDelay, repeatInterval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decY");
            }
        }));

        imageButton = findViewById(R.id.btnDown);
        imageButton.setOnTouchListener(new RepeatListener(repeatDelay, repeatInterval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrY");
            }
        }));

        // The second set of arrow buttons sends the same four directions; moveSelectedView serves
        // text and stickers alike.
        imageButton = findViewById(R.id.btnLeftS);
        imageButton.setOnTouchListener(new RepeatListener(repeatDelay, repeatInterval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decX");
            }
        }));


        imageButton = findViewById(R.id.btnRightS);
        imageButton.setOnTouchListener(new RepeatListener(repeatDelay, repeatInterval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrX");
            }
        }));


        imageButton = findViewById(R.id.btnUpS);
        imageButton.setOnTouchListener(new RepeatListener(repeatDelay, repeatInterval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decY");
            }
        }));

        imageButton = findViewById(R.id.btnDownS);
        imageButton.setOnTouchListener(new RepeatListener(repeatDelay, repeatInterval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrY");
            }
        }));

        textEditPanel = findViewById(R.id.lay_textEdit);
        footerUpPanel = findViewById(R.id.footerUpLayout);
        seekbarContainer = findViewById(R.id.seekbar_container);
        // Both panels consume their touches so taps inside them do not fall through to the
        // deselecting listeners behind.
        textEditPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        seekbarContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        fontsPanel = findViewById(R.id.fontsShow);
        colorPanel = findViewById(R.id.colorShow);
        shadowPanel = findViewById(R.id.sadowShow);
        bgPanel = findViewById(R.id.bgShow);
        controlsPanel = findViewById(R.id.controlsShow);

        // Tab views and labels share indexes; highlightControlTab relies on this to color the
        // label of the tab whose id matches.
        controlTabViews[0] = findViewById(R.id.lay_controls);
        controlTabViews[1] = findViewById(R.id.lay_fonts);
        controlTabViews[2] = findViewById(R.id.lay_colors);
        controlTabViews[3] = findViewById(R.id.lay_shadow);
        controlTabViews[4] = findViewById(R.id.lay_backgnd);

        controlTabLabels[0] = findViewById(R.id.txt_controls);
        controlTabLabels[1] = findViewById(R.id.txt_fonts);
        controlTabLabels[2] = findViewById(R.id.txt_colors);
        controlTabLabels[3] = findViewById(R.id.txt_shadow);
        controlTabLabels[4] = findViewById(R.id.txt_bg);

        highlightControlTab(R.id.lay_controls);


        fontAdapter = new FontAdapter(this, getResources().getStringArray(R.array.fonts_array));
        fontAdapter.setSelectedPosition(0);
        GridView gridView = findViewById(R.id.font_gridview);
        gridView.setAdapter(fontAdapter);
        // Applies the font to the selected text first, then moves the grid highlight to the tapped
        // position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyTextFont((String) fontAdapter.getItem(position));
                fontAdapter.setSelectedPosition(position);
            }
        });


        bgAdapter = new PatternAdapter(GlitterActivity.this, patternNames);
        RecyclerView recyclerView = findViewById(R.id.txtBg_recylr);
        recyclerView.setLayoutManager(new LinearLayoutManager(GlitterActivity.this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(bgAdapter);

        // Positions line up because patternNames is also the adapter's data.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyBackgroundPattern(patternNames[position]);
            }
        }));

        colorOpacityLayout = findViewById(R.id.lay_colorOpacity);
        controlStickerLayout = findViewById(R.id.lay_controlStkr);
        colorOpacityPanel = findViewById(R.id.lay_colorOacity);
        stickerControlsPanel = findViewById(R.id.controlsShowStkr);
        // These two tabs switch the sticker panel between its color and opacity page and its
        // controls page in onClick.
        colorOpacityLayout.setOnClickListener(this);
        controlStickerLayout.setOnClickListener(this);

    }

    /**
     * Loads a native ad into the banner template only for non-premium users; the extras bundle
     * marks the mediated request as a native banner.
     */
    private void loadNativeBannerAd() {


        bannerAdView = findViewById(R.id.native_ad_container);

        AdLoader adLoader = new AdLoader.Builder(GlitterActivity.this, this.getResources().getString(R.string.admob_native_banner_id))
                .forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                PremiumChecker premiumChecker = PremiumChecker.getInstance(GlitterActivity.this);
                                if (!premiumChecker.isPremium()) {
                                    NativeTemplateStyle styles = new
                                            NativeTemplateStyle.Builder().build();
                                    bannerAdView.setStyles(styles);
                                    bannerAdView.setNativeAd(unifiedNativeAd);
                                    bannerAdView.setVisibility(View.VISIBLE);

                                }
                            }
                        })
                .build();


        FacebookExtras extras = new FacebookExtras();
        extras.setNativeBanner(true);
        Bundle extrasBundle = extras.build();

        adLoader.loadAd(
                new AdRequest.Builder().addNetworkExtrasBundle(
                        FacebookAdapter.class, extrasBundle).build());
    }


    /**
     * Starts TextActivity for a new text centered in canvasLayout and seeded with the cached
     * style, so new text continues the last used settings. All terms are ints: with width 1080,
     * extraMargin 40 and sticker size 200, x = 1040 / 2 + 20 - 100 = 440, the left edge of a
     * centered 200 px box. awaitingTextEdit stays false, so the 1929 result adds a new view.
     */
    private void addTextSticker() {

        Intent intent = new Intent(GlitterActivity.this, TextActivity.class);

        Bundle bundle = new Bundle();

        int stickerSize = ((int) getResources().getDimension(R.dimen.sticker_size));

        float x = ((canvasLayout.getWidth() - (int) getResources().getDimension(R.dimen.extraMargin)) / 2) + (((int) getResources().getDimension(R.dimen.extraMargin)) / 2) - (stickerSize / 2);
        float y = ((canvasLayout.getHeight() - (int) getResources().getDimension(R.dimen.extraMargin)) / 2) + (((int) getResources().getDimension(R.dimen.extraMargin)) / 2) - (stickerSize / 2);
        bundle.putFloat("X", x);
        bundle.putFloat("Y", y);

        bundle.putInt("wi", stickerSize);
        bundle.putInt("he", stickerSize);
        bundle.putString("text", "");
        bundle.putString("fontName", textFontName);
        bundle.putInt("tColor", textColor);
        bundle.putInt("tAlpha", textAlpha);
        bundle.putInt("shadowColor", textShadowColor);
        bundle.putInt("shadowProg", textShadowProgress);
        bundle.putString("bgDrawable", bgDrawable);
        bundle.putInt("bgColor", bgColor);
        bundle.putInt("bgAlpha", bgAlpha);
        bundle.putFloat("rotation", textRotation);
        bundle.putString("view", "mosaic");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1929);


    }


    /**
     * Sets only the flag at index and clears the others; an index outside 0 to 4 clears all five,
     * after which the adjust slider still re-renders but stores nothing.
     */
    public void selectAdjustMode(int index) {
        for (int i = 0; i < adjustModeFlags.length; i++) {
            if (i == index) {
                adjustModeFlags[i] = true;
            } else {
                adjustModeFlags[i] = false;
            }
        }
    }

    /**
     * Colors the footer icon and label whose icon id equals id and resets the rest. Resource ids
     * are never 0, so id 0 clears every highlight and also switches drawing off.
     */
    public void highlightFooterItem(final int id) {
        if (id == 0)
            drawView.mode = DrawView.DrawMode.FALSE;

        for (int i = 0; i < footerIcons.length; i++) {
            if (footerIcons[i].getId() == id) {
                footerIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                footerLabels[i].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                footerIcons[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
                footerLabels[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }


    }

    /**
     * Accent color for the label of the tab with this id, the light color for all others.
     */
    public void highlightControlTab(final int id) {

        for (int i = 0; i < controlTabViews.length; i++) {
            if (controlTabViews[i].getId() == id) {
                controlTabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                controlTabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.color_light));
            }
        }
    }

    /**
     * Detaches the old adapter first, then builds a new StickerAdapter for tabs 0 to 4. Any other
     * position leaves currentStickerNames unchanged, so the previous tab is rebuilt, or nothing is
     * shown if no tab has been loaded yet.
     */
    public void loadStickerTab(int position) {
        stickerRecycler.setAdapter(null);

        if (position == 0) {
            currentStickerNames = EditorResources.FIRST_TAB_STICKERS;
        } else if (position == 1) {
            currentStickerNames = EditorResources.SECOND_TAB_STICKERS;
        } else if (position == 2) {
            currentStickerNames = EditorResources.THIRD_TAB_STICKERS;
        } else if (position == 3) {
            currentStickerNames = EditorResources.FOURTH_TAB_STICKERS;
        } else if (position == 4) {
            currentStickerNames = EditorResources.FIFTH_TAB_STICKERS;
        }


        if (currentStickerNames != null) {

            stickerAdapter = new StickerAdapter(this, currentStickerNames, prefs);
            stickerRecycler.setAdapter(stickerAdapter);
            stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Stored before the add, so an unlock result with request 1928 can add the
                    // same sticker again.
                    selectedStickerIndex = position;
                    clearSelection();
                    addStickerView(currentStickerNames[position]);
                }
            });
        }
    }


    /**
     * Gives the first selected text a pattern background at the slider's current alpha, and
     * updates the cached defaults so bgColor becomes 0. With no text selected nothing changes.
     */
    public void applyBackgroundPattern(String patternName) {
        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {

                if (((TextStickerView) v).getBorderVisibility()) {

                    ((TextStickerView) v).setBgDrawable(patternName);
                    ((TextStickerView) v).setBgAlpha(textBgSeekbar.getSelectedMinValue().intValue());

                    bgColor = 0;


                    ((TextStickerView) v).getTextInfo().setBgDrawable(patternName);

                    // The cached pattern is read back from the view after it was set, and the
                    // pattern was also written into the view's TextInfo, which openTextEditor and
                    // duplication read.
                    bgDrawable = ((TextStickerView) v).getBgDrawable();
                    bgAlpha = textBgSeekbar.getSelectedMinValue().intValue();

                    break;
                }
            }
        }
    }

    /**
     * Records the font for new text before the scan, then applies it to the first selected text,
     * if any.
     */
    public void applyTextFont(String font) {
        Log.e("setTextFont", "Text font 11 : " + font);
        textFontName = font;
        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {

                Log.e("setTextFont", "Text font 12 : " + font);

                if (((TextStickerView) v).getBorderVisibility()) {
                    Log.e("setTextFont", "Text font 13 : " + font);

                    ((TextStickerView) v).setTextFont(font);
                    break;
                }
            }
        }
    }

    /**
     * Accent tint for the gravity icon with this id, transparent for the other two.
     */
    public void highlightGravityIcon(final int id) {

        for (int i = 0; i < gravityIcons.length; i++) {
            if (gravityIcons[i].getId() == id) {
                gravityIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                gravityIcons[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
            }
        }

    }

    /**
     * Builds a watermark bitmap sized from the photo width and places its layout at the photo's
     * bottom-right corner, inset by watermark_margin. For a 1080 by 1350 photo, a 300 by 80
     * watermark and a 16 px margin, x = 1080 - 300 - 16 = 764 and y = 1350 - 80 - 16 = 1254. When
     * the photo is not taller than the watermark, y uses the top margin instead. sourceBitmap must
     * already be loaded.
     */
    public void showWatermark() {


        if (adsEnabled
                ) {
            watermarkBitmap = ImageUtils.createWatermarkBitmap(GlitterActivity.this, sourceBitmap.getWidth(), 1f);
            watermarkImage.setImageBitmap(watermarkBitmap);
            watermarkLayout.setVisibility(View.VISIBLE);

            watermarkLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    watermarkBitmap.getWidth(), watermarkBitmap.getHeight()));
            watermarkLayout.setX(sourceBitmap.getWidth() - watermarkBitmap.getWidth() - getResources().getDimension(R.dimen.watermark_margin));
            if (sourceBitmap.getHeight() > watermarkBitmap.getHeight())
                watermarkLayout.setY(sourceBitmap.getHeight() - watermarkBitmap.getHeight() - getResources().getDimension(R.dimen.watermark_margin));
            else
                watermarkLayout.setY(getResources().getDimension(R.dimen.watermark_margin));
            watermarkText.setText(getResources().getString(R.string.tap_to_remove));


            // The two animators swap image and caption in a loop: each time the in animation ends,
            // animateWatermark runs again after 1000 ms with the targets reversed.
            outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
            inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);

            inAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateWatermark();
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animateWatermark();
            watermarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isClickAllowed();
                }
            });
        } else {
            // With ads off, the layout's view animation is cleared and the layout hidden.
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    public void onLoadError(int errorType) {
    }

    /**
     * Lets through at most one call per 1500 ms of elapsed realtime, and only accepted calls
     * update lastClickTime. After an accepted call at 10000 ms, a call at 10800 is refused and one
     * at 11600 is accepted, since 1600 is at least 1500.
     */
    public boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Dispatches every view registered with this listener; the cases cover tool selection,
     * adjustment controls, text and sticker editing, color picking and saving.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnColor:

                if (isClickAllowed()) {
                    // The dialog opens at color 0 and sends the chosen color through
                    // setTextColorForSelected, which recolors whichever text or sticker comes
                    // first among the selected children.
                    new AmbilWarnaDialog(this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setTextColorForSelected(color);
                        }

                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
                }

                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_done:
                if (isClickAllowed()) {


                    // Closes the controls drawer if open, then clears borders and panels so none
                    // of them appear in the capture that saveImage renders.
                    if (fragmentContainer.getVisibility() == View.VISIBLE) {
                        fragmentContainer.animate()
                                .translationX(-fragmentContainer.getRight()).setDuration(200)
                                .setInterpolator(new AccelerateInterpolator()).start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragmentContainer.setVisibility(View.GONE);
                                layControlsButton.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    }


                    clearSelection();
                    drawView.mode = DrawView.DrawMode.FALSE;
                    penPanel.setVisibility(View.GONE);
                    eraserPanel.setVisibility(View.GONE);
                    adjustPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    footerMainPanel.setVisibility(View.GONE);
                    highlightFooterItem(0);


                    saveImage();
                }
                break;

            case R.id.btn_layControls:

                clearSelection();
                penPanel.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                footerMainPanel.setVisibility(View.GONE);
                drawView.mode = DrawView.DrawMode.FALSE;
                highlightFooterItem(0);

                // Opening makes the container visible and slides it to its left position; the else
                // branch slides it out and hides it after the same 200 ms.
                if (fragmentContainer.getVisibility() == View.GONE) {
                    layControlsButton.setVisibility(View.GONE);
                    controlsDrawer.setOpened(true);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    fragmentContainer.animate()
                            .translationX(fragmentContainer.getLeft()).setDuration(200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                } else {
                    fragmentContainer.setVisibility(View.VISIBLE);
                    fragmentContainer.animate()
                            .translationX(-fragmentContainer.getRight()).setDuration(200)
                            .setInterpolator(new AccelerateInterpolator()).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragmentContainer.setVisibility(View.GONE);
                            layControlsButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;

            // Each adjustment icon selects its mode and moves the slider to that mode's stored
            // value, so switching between adjustments keeps each one's setting.
            case R.id.btn_brightness:

                effectLabel.setText(getResources().getString(R.string.txt1));
                highlightAdjustIcon(R.id.btn_brightness);
                selectAdjustMode(0);
                adjustSeekbar.setMinStartValue(brightnessValue);
                adjustSeekbar.apply();
                break;
            case R.id.btn_contrast:
                effectLabel.setText(getResources().getString(R.string.txt2));
                highlightAdjustIcon(R.id.btn_contrast);
                selectAdjustMode(1);
                adjustSeekbar.setMinStartValue(contrastValue);
                adjustSeekbar.apply();
                break;

            case R.id.btn_satu:

                effectLabel.setText(getResources().getString(R.string.txt3));
                highlightAdjustIcon(R.id.btn_satu);
                selectAdjustMode(2);
                adjustSeekbar.setMinStartValue(saturationValue);
                adjustSeekbar.apply();
                break;
            case R.id.btn_warmth:

                effectLabel.setText(getResources().getString(R.string.txt4));
                highlightAdjustIcon(R.id.btn_warmth);
                selectAdjustMode(3);
                adjustSeekbar.setMinStartValue(warmthValue);
                adjustSeekbar.apply();
                break;
            case R.id.btn_blur:


                effectLabel.setText(getResources().getString(R.string.txt6));
                highlightAdjustIcon(R.id.btn_blur);
                selectAdjustMode(4);
                adjustSeekbar.setMinStartValue(blurValue);
                adjustSeekbar.apply();
                break;

            // Resets only the active adjustment to its default, 50 for brightness, contrast and
            // saturation and 0 for warmth and blur, then re-renders.
            case R.id.btn_cancel:
                if (adjustModeFlags[0]) {
                    brightnessValue = 50;
                    adjustSeekbar.setMinStartValue(50);
                } else if (adjustModeFlags[1]) {
                    contrastValue = 50;
                    adjustSeekbar.setMinStartValue(50);
                } else if (adjustModeFlags[2]) {
                    saturationValue = 50;
                    adjustSeekbar.setMinStartValue(50);
                } else if (adjustModeFlags[3]) {
                    warmthValue = 0;
                    adjustSeekbar.setMinStartValue(0);
                } else if (adjustModeFlags[4]) {
                    blurValue = 0;
                    adjustSeekbar.setMinStartValue(0);
                }


                adjustSeekbar.apply();


                applyFilters();
                break;

            case R.id.btn_eraseAll:
                drawView.resetCanvas();
                break;

            // Tool buttons close the text and sticker panels, set drawView's mode, clear the
            // selection and open the footer with only their own tool panel visible: eraser uses
            // ERASE, pen PAINT, and adjust and sticker turn drawing off.
            case R.id.rel_eraser:

                // The two panels are hidden before clearSelection so that its
                // highlightFooterItem(0) call, which would switch drawing off, does not run and
                // the ERASE mode set next is kept.
                textMainPanel.setVisibility(View.GONE);
                stickerMainPanel.setVisibility(View.GONE);

                drawView.mode = DrawView.DrawMode.ERASE;
                clearSelection();
                highlightFooterItem(R.id.footer_image2);
                footerMainPanel.setVisibility(View.VISIBLE);
                footerUpPanel.setVisibility(View.VISIBLE);
                footerUpButton.setBackgroundResource(R.drawable.textlib_down);
                penPanel.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.VISIBLE);
                adjustPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);


                break;
            case R.id.rel_pen:

                textMainPanel.setVisibility(View.GONE);
                stickerMainPanel.setVisibility(View.GONE);
                drawView.mode = DrawView.DrawMode.PAINT;
                clearSelection();
                footerMainPanel.setVisibility(View.VISIBLE);
                footerUpPanel.setVisibility(View.VISIBLE);
                footerUpButton.setBackgroundResource(R.drawable.textlib_down);
                penPanel.setVisibility(View.VISIBLE);
                eraserPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                highlightFooterItem(R.id.footer_image1);


                break;

            case R.id.rel_adjust:

                textMainPanel.setVisibility(View.GONE);
                stickerMainPanel.setVisibility(View.GONE);
                clearSelection();
                highlightFooterItem(R.id.footer_image3);
                drawView.mode = DrawView.DrawMode.FALSE;
                footerMainPanel.setVisibility(View.VISIBLE);
                footerUpPanel.setVisibility(View.VISIBLE);
                footerUpButton.setBackgroundResource(R.drawable.textlib_down);
                penPanel.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.GONE);


                break;
            case R.id.rel_sticker:

                textMainPanel.setVisibility(View.GONE);
                stickerMainPanel.setVisibility(View.GONE);
                clearSelection();
                drawView.mode = DrawView.DrawMode.FALSE;
                highlightFooterItem(R.id.footer_image4);
                footerMainPanel.setVisibility(View.VISIBLE);
                footerUpButton.setBackgroundResource(R.drawable.textlib_down);
                footerUpPanel.setVisibility(View.VISIBLE);
                penPanel.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.VISIBLE);

                break;

            // Guarded by the click interval; closes every panel, turns drawing off and opens
            // TextActivity for a new text.
            case R.id.rel_text:

                if (isClickAllowed()) {

                    textMainPanel.setVisibility(View.GONE);
                    stickerMainPanel.setVisibility(View.GONE);

                    footerMainPanel.setVisibility(View.GONE);
                    footerUpPanel.setVisibility(View.GONE);

                    penPanel.setVisibility(View.GONE);
                    eraserPanel.setVisibility(View.GONE);
                    adjustPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    clearSelection();
                    drawView.mode = DrawView.DrawMode.FALSE;
                    highlightFooterItem(0);

                    addTextSticker();

                }
                break;


            // Each of these tabs shows one of the five text panels and hides the other four.
            case R.id.lay_colors:

                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                controlsPanel.setVisibility(View.GONE);
                highlightControlTab(R.id.lay_colors);

                break;
            case R.id.lay_controls:

                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                controlsPanel.setVisibility(View.VISIBLE);
                highlightControlTab(R.id.lay_controls);

                break;
            case R.id.lay_fonts:
                fontsPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                controlsPanel.setVisibility(View.GONE);
                highlightControlTab(R.id.lay_fonts);
                break;
            case R.id.lay_backgnd:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.VISIBLE);
                controlsPanel.setVisibility(View.GONE);
                highlightControlTab(R.id.lay_backgnd);
                break;
            case R.id.lay_shadow:

                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.VISIBLE);
                bgPanel.setVisibility(View.GONE);
                controlsPanel.setVisibility(View.GONE);
                highlightControlTab(R.id.lay_shadow);

                break;


            // Each color dialog opens at the matching cached color: stickerColor here, then
            // textColorPick, textShadowColor and bgColor in the cases below.
            case R.id.btn_txtColor1:

                if (isClickAllowed()) {
                    new AmbilWarnaDialog(this, stickerColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setTextColorForSelected(color);
                        }

                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
                }

                break;

            case R.id.btn_piclColorS:
                if (isClickAllowed()) {
                    // Hides the on-screen watermark so it is not part of the picker capture;
                    // startColorPicking's dismiss listener shows it again when ads are on.
                    watermarkLayout.setVisibility(View.GONE);

                    // The index is read before clearSelection because findLastSelectedIndex
                    // depends on the border flags that clearSelection turns off. Clearing them
                    // keeps selection borders out of the capture taken in startColorPicking;
                    // onActivityResult re-enables the border on child selectedPosition.
                    int position = findLastSelectedIndex();
                    clearSelection();
                    startColorPicking(position, "stkr");
                }

                break;
            // Each toggle button opens or collapses its panel's inner part depending on that
            // part's current visibility.
            case R.id.btn_up_down:

                stickerMainPanel.requestLayout();
                stickerMainPanel.postInvalidate();
                if (seekbarContainer.getVisibility() == View.VISIBLE) {
                    hideSeekbarPanel();
                } else {
                    showSeekbarPanel();
                }
                break;

            case R.id.btn_up_down1:

                textMainPanel.requestLayout();
                textMainPanel.postInvalidate();
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    hideTextPanel();
                } else {
                    showTextPanel();
                }
                break;
            case R.id.btn_up_down2:

                footerMainPanel.requestLayout();
                footerMainPanel.postInvalidate();
                if (footerUpPanel.getVisibility() == View.VISIBLE) {
                    hideFontPanel();
                } else {
                    showFontPanel();
                }
                break;

            case R.id.lay_edit:
                openTextEditor();
                break;
            case R.id.lay_colorOpacity:

                colorOpacityPanel.setVisibility(View.VISIBLE);
                stickerControlsPanel.setVisibility(View.GONE);
                stickerTab2Label.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                stickerTab1Label.setTextColor(ContextCompat.getColor(this, R.color.color_light));

                break;
            case R.id.lay_controlStkr:

                colorOpacityPanel.setVisibility(View.GONE);
                stickerControlsPanel.setVisibility(View.VISIBLE);
                stickerTab1Label.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                stickerTab2Label.setTextColor(ContextCompat.getColor(this, R.color.color_light));

                break;

            case R.id.btn_txtColor:

                if (isClickAllowed()) {
                    new AmbilWarnaDialog(this, textColorPick, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setTextColorForSelected(color);
                        }

                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
                }

                break;

            case R.id.btn_txtColor2:

                if (isClickAllowed()) {
                    new AmbilWarnaDialog(this, textShadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setShadowColorForSelected(color);
                        }

                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
                }

                break;

            case R.id.btn_txtColor3:

                if (isClickAllowed()) {
                    new AmbilWarnaDialog(this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            setBgColorForSelected(color);
                        }

                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
                }

                break;

            // Removes the background of the first selected text by setting its color to 0, and
            // resets the cached defaults to no pattern and no color; the pattern highlight is
            // cleared even when no text is selected.
            case R.id.txt_bg_none:
                bgAdapter.setSelectedPattern("");

                int count = canvasLayout.getChildCount();

                for (int i = 0; i < count; i++) {

                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof TextStickerView) {

                        if (((TextStickerView) v).getBorderVisibility()) {

                            ((TextStickerView) v).setBgColor(0);

                            bgDrawable = "0";
                            bgColor = 0;
                            break;
                        }
                    }
                }
                break;


            // Gravity codes "L", "C" and "R" are the values onViewSelected compares getTextGravity
            // against.
            case R.id.img_txtleft:

                applyTextGravity("L");
                highlightGravityIcon(R.id.img_txtleft);

                break;

            case R.id.img_txtcenter:
                applyTextGravity("C");
                highlightGravityIcon(R.id.img_txtcenter);
                break;
            case R.id.img_txtright:

                applyTextGravity("R");
                highlightGravityIcon(R.id.img_txtright);

                break;

            case R.id.img_dec:

                // Steps the shadow slider by 2 per tap; the increase case holds at 20 when the
                // value is already 20, the slider's maximum.
                textShadowSeekbar.setMinStartValue(textShadowSeekbar.getSelectedMinValue().intValue() - 2);
                textShadowSeekbar.apply();

                break;

            case R.id.img_inc:

                if (textShadowSeekbar.getSelectedMinValue().intValue() == 20) {
                    textShadowSeekbar.setMinStartValue(20);
                } else {
                    textShadowSeekbar.setMinStartValue(textShadowSeekbar.getSelectedMinValue().intValue() + 2);

                }
                textShadowSeekbar.apply();


                break;
            case R.id.btn_piclColor:
                if (isClickAllowed()) {
                    watermarkLayout.setVisibility(View.GONE);

                    // Same picker flow as btn_piclColorS, with way naming the text property to
                    // recolor: "text", "txtShadow" or "txtBg".
                    int position = findLastSelectedIndex();
                    clearSelection();
                    startColorPicking(position, "text");
                }

                break;
            case R.id.btn_piclColor2:
                if (isClickAllowed()) {
                    watermarkLayout.setVisibility(View.GONE);

                    int position = findLastSelectedIndex();
                    clearSelection();
                    startColorPicking(position, "txtShadow");
                }

                break;
            case R.id.btn_piclColor3:
                if (isClickAllowed()) {
                    watermarkLayout.setVisibility(View.GONE);

                    int position = findLastSelectedIndex();
                    clearSelection();
                    startColorPicking(position, "txtBg");
                }

                break;
            // Duplicates the first selected text. The copy is added before clearBorders, so
            // clearBorders also covers it, and then only its border is turned on, leaving the copy
            // as the sole selection. Being the last child, it is also what openTextEditor edits
            // next. The loop bound was read before addView and the break ends the scan, so the new
            // child is never visited.
            case R.id.lay_dupliText:
                int count10 = canvasLayout.getChildCount();
                for (int i = 0; i < count10; i++) {

                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof TextStickerView) {

                        if (((TextStickerView) v).getBorderVisibility()) {


                            TextStickerView newTextSticker = new TextStickerView(GlitterActivity.this);

                            canvasLayout.addView(newTextSticker);

                            clearBorders();
                            newTextSticker.setTextInfo(((TextStickerView) v).getTextInfo());
                            newTextSticker.setId(View.generateViewId());
                            newTextSticker.setOnTouchCallbackListener(this);
                            newTextSticker.setBorderVisibility(true);
                            newTextSticker.setParentSize(completeImageLayout.getWidth(), completeImageLayout.getHeight());


                            if (textMainPanel.getVisibility() == View.GONE) {
                                highlightFooterItem(R.id.footer_image5);
                                textMainPanel.setVisibility(View.VISIBLE);
                                textMainPanel.startAnimation(showAnim);
                            }
                            break;

                        }
                    }
                }
                break;


            // Same duplication for stickers, except that the ComponentInfo is set before addView;
            // clearBorders after addView again leaves only the copy bordered.
            case R.id.lay_dupliStkr:

                int count1 = canvasLayout.getChildCount();
                for (int i = 0; i < count1; i++) {

                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof StickerView) {

                        if (((StickerView) v).getBorderVisibility()) {

                            StickerView newSticker = new StickerView(GlitterActivity.this);

                            newSticker.setOnTouchCallbackListener(this);
                            newSticker.setId(View.generateViewId());
                            newSticker.setParentSize(completeImageLayout.getWidth(), completeImageLayout.getHeight());
                            newSticker.setComponentInfo(((StickerView) v).getComponentInfo());
                            canvasLayout.addView(newSticker);
                            clearBorders();
                            newSticker.setBorderVisibility(true);

                            if (stickerMainPanel.getVisibility() == View.GONE) {
                                highlightFooterItem(R.id.footer_image4);
                                stickerMainPanel.setVisibility(View.VISIBLE);
                                stickerMainPanel.startAnimation(showAnim);
                            }
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the slider's alpha and then the color to the first selected text. The cached bgColor
     * takes the color and bgDrawable returns to "0", so new text gets a solid background rather
     * than a pattern.
     */
    public void setBgColorForSelected(int color) {
        int count = canvasLayout.getChildCount();

        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {

                if (((TextStickerView) v).getBorderVisibility()) {
                    ((TextStickerView) v).setBgAlpha(textBgSeekbar.getSelectedMinValue().intValue());
                    ((TextStickerView) v).setBgColor(color);
                    bgColor = color;
                    bgDrawable = "0";

                    break;
                }
            }
        }
    }

    /**
     * Recolors the first selected child in child order, whatever its type. A text gets the color
     * and colorPicker shows it; a sticker gets a solid tint with color type "white", its hue
     * slider is reset to 1, and textColorPicker shows the color. Cached colors change only when a
     * child is selected.
     */
    public void setTextColorForSelected(int color) {
        int count = canvasLayout.getChildCount();

        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {


                if (((TextStickerView) v).getBorderVisibility()) {

                    ((TextStickerView) v).setTextColor(color);
                    textColor = color;
                    textColorPick = color;
                    colorPicker.setSelectedColor(color);

                    break;
                }
            }
            if (v instanceof StickerView) {

                if (((StickerView) v).getBorderVisibility()) {


                    stickerHueSeekbar.setMinStartValue(1f);
                    stickerHueSeekbar.apply();
                    ((StickerView) v).setColor(color);
                    ((StickerView) v).setColorType("white");
                    stickerColor = color;
                    textColorPicker.setSelectedColor(color);
                    break;
                }
            }
        }
    }


    /**
     * Nudges every bordered child, text or sticker: "incrX" right, "decX" left, "incrY" down,
     * "decY" up. Unlike the setters it does not stop at the first match, and any other string
     * moves nothing.
     */
    public void moveSelectedView(String id) {
        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {

                if (((TextStickerView) v).getBorderVisibility()) {

                    if (id.equals("incrX")) {
                        ((TextStickerView) v).moveRight();
                    }

                    if (id.equals("decX")) {
                        ((TextStickerView) v).moveLeft();
                    }

                    if (id.equals("incrY")) {
                        ((TextStickerView) v).moveDown();
                    }

                    if (id.equals("decY")) {
                        ((TextStickerView) v).moveUp();
                    }
                }
            }

            if (v instanceof StickerView) {

                if (((StickerView) v).getBorderVisibility()) {

                    if (id.equals("incrX")) {
                        ((StickerView) v).moveRight();
                    }

                    if (id.equals("decX")) {
                        ((StickerView) v).moveLeft();
                    }

                    if (id.equals("incrY")) {
                        ((StickerView) v).moveDown();
                    }

                    if (id.equals("decY")) {
                        ((StickerView) v).moveUp();
                    }
                }
            }
        }
    }

    /**
     * Sets the shadow color of the first selected text and caches it for new text; nothing happens
     * with no text selected.
     */
    public void setShadowColorForSelected(int color) {
        int count = canvasLayout.getChildCount();

        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {

                if (((TextStickerView) v).getBorderVisibility()) {

                    ((TextStickerView) v).setTextShadowColor(color);
                    textShadowColor = color;
                    break;
                }
            }
        }
    }


    /**
     * Registers the saved PNG with MediaStore by inserting a row with its path and MIME type, so
     * gallery apps list the file.
     */
    public void scanMediaFile(File photo) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Adds a sticker centered in canvasLayout with full alpha, the "colored" type and the hue
     * slider's value, which is reset to 1 just before, so every new sticker starts at hue 1. The
     * center uses the same integer math as addTextSticker.
     */
    public void addStickerView(String stickerName) {


        stickerHueSeekbar.setMinStartValue(1f);
        stickerHueSeekbar.apply();

        clearSelection();

        ComponentInfo stickerInfo = new ComponentInfo();
        int stickerSize = ((int) getResources().getDimension(R.dimen.sticker_size));

        float x = ((canvasLayout.getWidth() - (int) getResources().getDimension(R.dimen.extraMargin)) / 2) + (((int) getResources().getDimension(R.dimen.extraMargin)) / 2) - (stickerSize / 2);
        float y = ((canvasLayout.getHeight() - (int) getResources().getDimension(R.dimen.extraMargin)) / 2) + (((int) getResources().getDimension(R.dimen.extraMargin)) / 2) - (stickerSize / 2);
        stickerInfo.setPosX(x);
        stickerInfo.setPosY(y);
        stickerInfo.setWidth(stickerSize);
        stickerInfo.setHeight(stickerSize);

        stickerInfo.setRotation(0f);
        stickerInfo.setResName(stickerName);

        stickerInfo.setColorType("colored");
        stickerInfo.setType("STICKER");
        stickerInfo.setAlphaProg(100);
        stickerInfo.setColor(0);
        stickerInfo.setLabel("");

        stickerInfo.setHueProg(stickerHueSeekbar.getSelectedMinValue().intValue());

        stickerInfo.setCoordinates("0,0");


        StickerView sticker = new StickerView(GlitterActivity.this);
        sticker.setOnTouchCallbackListener(this);


        // Size limits come from the screen width and canvas height computed in onCreate, while
        // setParentSize gets the image layout's actual size.
        sticker.setMaxSize(screenWidth, canvasHeight);
        sticker.setParentSize(completeImageLayout.getWidth(), completeImageLayout.getHeight());

        sticker.setComponentInfo(stickerInfo);
        sticker.setId(View.generateViewId());
        canvasLayout.addView(sticker);
        sticker.setBorderVisibility(true);
        // "visible" keeps existing borders, since only "hideBorder" clears them. It loads the
        // sticker's values into the sliders and hides all panels, and showEditPanels then reopens
        // the sticker panel.
        onViewSelected(sticker, "visible");
        showEditPanels(sticker);

    }

    /**
     * Rebuilds all five GPU filters on every call and installs them as one group, so the displayed
     * image always reflects the five stored values together. Saturation, warmth (through the sepia
     * filter) and blur pass their 0 to 100 values unchanged. Any Exception or Error, including GL
     * or memory errors, is caught and logged.
     */
    public void applyFilters() {

        try {
            GPUImageFilter brightness = FilterTools.createFilterForType(this, FilterTools.FilterType.BRIGHTNESS);
            GPUImageFilter contrast = FilterTools.createFilterForType(this, FilterTools.FilterType.CONTRAST);
            GPUImageFilter saturation = FilterTools.createFilterForType(this, FilterTools.FilterType.SATURATION);
            GPUImageFilter sepia = FilterTools.createFilterForType(this, FilterTools.FilterType.SEPIA);
            GPUImageFilter blur = FilterTools.createFilterForType(this, FilterTools.FilterType.GAUSSIAN_BLUR);


            // Brightness and contrast map slider values 0 to 100 onto 20 to 80 with integer
            // division: 50 gives 3000 / 100 + 20 = 50, and 33 gives 1980 / 100 + 20 = 19 + 20 =
            // 39.
            new FilterTools.FilterAdjuster(brightness).adjust((brightnessValue * 60) / 100 + 20);
            new FilterTools.FilterAdjuster(contrast).adjust((contrastValue * 60) / 100 + 20);
            new FilterTools.FilterAdjuster(saturation).adjust(saturationValue);
            new FilterTools.FilterAdjuster(sepia).adjust(warmthValue);
            new FilterTools.FilterAdjuster(blur).adjust(blurValue);


            // The five adjusted filters go to group.addFilter in this fixed order, brightness first and
            // blur last.
            GPUImageFilterGroup group = new GPUImageFilterGroup();

            group.addFilter(brightness);
            group.addFilter(contrast);
            group.addFilter(saturation);
            group.addFilter(sepia);
            group.addFilter(blur);

            gpuImageView.setFilter(group);
            gpuImageView.requestRender();

        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener callback that resolves a drawable name to its resource id through ResourceUtils.
     */
    @Override
    public int getDrawableId(Context context, String name) {
        return ResourceUtils.getDrawableId(context, name);
    }

    /**
     * Edit request from a text view; like the lay_edit case, it edits the last child of
     * canvasLayout.
     */
    @Override
    public void onEdit() {
        openTextEditor();
    }

    /**
     * Setup order matters: prefs before any ad check and before initViews, which hands it to
     * StickerAdapter; canvasHeight before loadImage, which passes it to resizeBitmap; and setViews
     * on the drawer before showFragment attaches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_glitter);

        AppState.refresh();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!(prefs.getBoolean("isAdsDisabled", false))
        ) {
            // The interstitial exists only when isAdsDisabled is false; its later use in saveImage
            // is guarded by the same preference check.
            interstitialAd = new InterstitialAd(GlitterActivity.this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            loadInterstitialAd();
            adsEnabled = true;
        } else {
            adsEnabled = false;
        }
        adsEnabled = false;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        // Height left for the canvas; for a 2000 px tall display with a 150 px header and a 250 px
        // footer this is 2000 - (150 + 250) = 1600 px.
        canvasHeight = displaymetrics.heightPixels - ((int) getResources().getDimension(R.dimen.header_height) + (int) getResources().getDimension(R.dimen.footer_height));
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String imagePath = extras.getString("imagePath");
            loadImage(imagePath);
        }


        initAdjustViews();
        initFooterViews();
        // The drawer receives the canvas, toggle button and container before the transaction
        // attaches it.
        controlsDrawer = new ControlsDrawerFragment();
        controlsDrawer.setViews(canvasLayout, layControlsButton, fragmentContainer);
        showFragment(controlsDrawer);

        if (!adsEnabled)

            try {

                watermarkLayout.clearAnimation();
                watermarkLayout.setVisibility(View.GONE);
            } catch (
                    Exception exception)

            {
                exception.printStackTrace();
            }

        PremiumChecker res = PremiumChecker.getInstance(getApplicationContext());
        if (!res.isPremium()) {

            // The ad container is shown only for non-premium users who are online, and hidden for
            // premium users.
            if (VApp.isOnline(this)) {
                findViewById(R.id.frmAdContainer).setVisibility(View.VISIBLE);
            }


            AppState.refresh();
            loadNativeBannerAd();
        } else {
            findViewById(R.id.frmAdContainer).setVisibility(View.GONE);
        }


        loadUnifiedNativeAd();


    }


    /**
     * Handles three request codes: 1929 returns text from TextActivity, 1922 returns a picked
     * color from PickColorImageActivity, and 1928 returns an unlock result described by "value"
     * and "from". Only RESULT_OK results are processed, apart from a cancelled 1929, which clears
     * awaitingTextEdit.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent intent) {

        if (resultCode == Activity.RESULT_OK) {

            if (intent != null || requestCode == 1929) {


                if (requestCode == 1929) {

                    try {

                        Bundle bundle = intent.getExtras();
                        TextInfo newTextInfo = new TextInfo();
                        // Missing keys fall back to defaults. Every returned field except text,
                        // position, size, field_two and gravity is also copied into the cached
                        // style so the next new text starts from it.
                        newTextInfo.setXPos(bundle.getFloat("X", 0f));
                        newTextInfo.setYPos(bundle.getFloat("Y", 0f));
                        newTextInfo.setWidth(bundle.getInt("wi", ((int) getResources().getDimension(R.dimen.sticker_size))));
                        newTextInfo.setHeight(bundle.getInt("he", ((int) getResources().getDimension(R.dimen.sticker_size))));
                        newTextInfo.setText(bundle.getString("text", ""));
                        newTextInfo.setFontName(bundle.getString("fontName", ""));
                        newTextInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                        newTextInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                        newTextInfo.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                        newTextInfo.setShadowProg(bundle.getInt("shadowProg", 5));
                        newTextInfo.setBgColor(bundle.getInt("bgColor", 0));
                        newTextInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                        newTextInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                        newTextInfo.setRotation(bundle.getFloat("rotation", 0f));
                        newTextInfo.setFieldTwo(bundle.getString("field_two", ""));
                        newTextInfo.setTextGravity(bundle.getString("gravity", "C"));

                        textFontName = bundle.getString("fontName", "");
                        textColor = bundle.getInt("tColor", Color.parseColor("#4149b6"));
                        textShadowColor = bundle.getInt("shadowColor", Color.parseColor("#7641b6"));
                        textShadowProgress = bundle.getInt("shadowProg", 0);
                        textAlpha = bundle.getInt("tAlpha", 100);

                        bgDrawable = bundle.getString("bgDrawable", "0");
                        bgAlpha = bundle.getInt("bgAlpha", 255);

                        textRotation = bundle.getFloat("rotation", 0f);
                        bgColor = bundle.getInt("bgColor", 0);

                        // An edit only replaces the text of the last child and shows its border
                        // again; the other returned style values reach only the cached fields.
                        if (awaitingTextEdit) {
                            ((TextStickerView) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1)).setText(bundle.getString("text", ""));
                            ((TextStickerView) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1)).setBorderVisibility(true);
                            awaitingTextEdit = false;
                        } else {
                            // A new text is added before setTextInfo, then selected with "visible"
                            // and its panel opened through showEditPanels.
                            TextStickerView newTextSticker = new TextStickerView(GlitterActivity.this);

                            canvasLayout.addView(newTextSticker);
                            newTextSticker.setTextInfo(newTextInfo);
                            newTextSticker.setId(View.generateViewId());
                            newTextSticker.setOnTouchCallbackListener(this);
                            newTextSticker.setBorderVisibility(true);
                            newTextSticker.setParentSize(completeImageLayout.getWidth(), completeImageLayout.getHeight());
                            onViewSelected(newTextSticker, "visible");
                            showEditPanels(newTextSticker);
                        }

                        // Makes sure the text panel ends up open in both the edit and the new text
                        // case.
                        if (textMainPanel.getVisibility() == View.GONE) {
                            highlightFooterItem(R.id.footer_image5);
                            textMainPanel.setVisibility(View.VISIBLE);
                            textMainPanel.startAnimation(showAnim);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }


                }

                if (requestCode == 1922) {

                    // way, visiPosition and color are read under the same keys startColorPicking
                    // sent, and the branches below compare way against the values the onClick
                    // picker cases pass.
                    Bundle bundle = intent.getExtras();
                    String way = bundle.getString("way");
                    // selectedPosition is the child index captured by findLastSelectedIndex before
                    // the picker opened. It is 0 both when child 0 was selected and when nothing
                    // was.
                    int selectedPosition = bundle.getInt("visiPosition");


                    int color = bundle.getInt("color");

                    // A returned color of 0 counts as no pick; the else branch closes the text and
                    // sticker panels instead.
                    if (color != 0) {
                        int count = canvasLayout.getChildCount();

                        if (way.equals("txtShadow")) {

                            for (int i = 0; i < count; i++) {


                                View v = canvasLayout.getChildAt(i);



                                // Each pass re-selects child selectedPosition, whose border was
                                // cleared before picking, so the border check below matches it.
                                if (v instanceof TextStickerView) {
                                    ((TextStickerView) canvasLayout.getChildAt(selectedPosition)).setBorderVisibility(true);

                                    if (((TextStickerView) v).getBorderVisibility()) {

                                        textShadowColor = color;
                                        ((TextStickerView) v).setTextShadowColor(color);
                                    }
                                }
                            }

                            if (textMainPanel.getVisibility() == View.GONE) {
                                textMainPanel.setVisibility(View.VISIBLE);
                                textMainPanel.startAnimation(showAnim);
                            }

                        } else if (way.equals("txtBg")) {

                            // Same re-selection as the shadow loop; the background alpha comes
                            // from the background slider's start value.
                            for (int i = 0; i < count; i++) {


                                View v = canvasLayout.getChildAt(i);

                                if (v instanceof TextStickerView) {

                                    ((TextStickerView) canvasLayout.getChildAt(selectedPosition)).setBorderVisibility(true);


                                    if (((TextStickerView) v).getBorderVisibility()) {

                                        bgColor = color;
                                        bgDrawable = "0";
                                        ((TextStickerView) v).setBgColor(color);
                                        ((TextStickerView) v).setBgAlpha((int) textBgSeekbar.getMinStartValue());
                                    }
                                }
                            }
                            if (textMainPanel.getVisibility() == View.GONE) {
                                textMainPanel.setVisibility(View.VISIBLE);
                                textMainPanel.startAnimation(showAnim);
                            }
                        } else {

                            // Every other "way" value treats child selectedPosition directly as
                            // the target, whether it is text or a sticker.
                            View v = canvasLayout.getChildAt(selectedPosition);

                            if (v instanceof TextStickerView) {

                                ((TextStickerView) canvasLayout.getChildAt(selectedPosition)).setBorderVisibility(true);

                                if (((TextStickerView) v).getBorderVisibility()) {

                                    textColor = color;
                                    textColorPick = color;
                                    ((TextStickerView) v).setTextColor(color);
                                }

                                if (textMainPanel.getVisibility() == View.GONE) {
                                    textMainPanel.setVisibility(View.VISIBLE);
                                    textMainPanel.startAnimation(showAnim);
                                }

                            }

                            if (v instanceof StickerView) {

                                ((StickerView) canvasLayout.getChildAt(selectedPosition)).setBorderVisibility(true);


                                if (((StickerView) v).getBorderVisibility()) {

                                    // A picked sticker color switches the sticker to a solid
                                    // "white" tint and resets the hue slider to 1, as
                                    // setTextColorForSelected does.
                                    stickerColor = color;
                                    stickerHueSeekbar.setMinStartValue(1f);
                                    stickerHueSeekbar.apply();
                                    ((StickerView) v).setColorType("white");
                                    ((StickerView) v).setColor(color);


                                }

                                if (stickerMainPanel.getVisibility() == View.GONE) {
                                    stickerMainPanel.setVisibility(View.VISIBLE);
                                    stickerMainPanel.startAnimation(showAnim);
                                }
                            }
                        }

                    } else {
                        if (textMainPanel.getVisibility() == View.VISIBLE) {
                            textMainPanel.startAnimation(hideAnim);

                            textMainPanel.setVisibility(View.GONE);
                        }

                        if (stickerMainPanel.getVisibility() == View.VISIBLE) {
                            stickerMainPanel.startAnimation(hideAnim);
                            stickerMainPanel.setVisibility(View.GONE);
                        }


                    }
                }
            }
            // Unlock results. A purchase hides the watermark, reloads prefs into the sticker
            // adapter and, when "from" is "sticker", adds the chosen sticker. A watched ad either
            // hides the watermark when "from" is "Watermark" or adds the chosen sticker otherwise.
            if (requestCode == 1928) {
                Bundle extras = intent.getExtras();
                String value = extras.getString("value");
                String from = extras.getString("from");
                if (value.equals("purchase")) {

                    adsEnabled = false;
                    watermarkLayout.clearAnimation();
                    watermarkLayout.setVisibility(View.GONE);
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    if (stickerAdapter != null)
                        stickerAdapter.setPreferences(prefs);

                    if (from.equals("sticker"))
                        addStickerView(currentStickerNames[selectedStickerIndex]);

                } else if (value.equals("watchAds")) {

                    if (from.equals("Watermark")) {

                        adsEnabled = false;
                        watermarkLayout.clearAnimation();
                        watermarkLayout.setVisibility(View.GONE);


                    } else
                        addStickerView(currentStickerNames[selectedStickerIndex]);
                }
            }


        } else {

            // A cancelled or failed text edit must clear the flag, or the next new text result
            // would overwrite the last child instead of adding a view.
            if (requestCode == 1929) {
                awaitingTextEdit = false;

            }
        }
    }

    /**
     * Reopens the panel matching the view's type if it is closed and highlights its footer item;
     * for text it also restores the alpha slider from textAlphaProgress when that is not 0.
     */
    private void showEditPanels(View v) {
        if (v instanceof TextStickerView) {
            if (textMainPanel.getVisibility() == View.GONE) {
                highlightFooterItem(R.id.footer_image5);
                textMainPanel.setVisibility(View.VISIBLE);
                textMainPanel.startAnimation(showAnim);

            }

            if (textAlphaProgress != 0) {
                textAlphaSeekbar.setMinStartValue(textAlphaProgress);
                textAlphaSeekbar.apply();
            }

        }

        if (v instanceof StickerView) {
            if (stickerMainPanel.getVisibility() == View.GONE) {
                highlightFooterItem(R.id.footer_image4);
                stickerMainPanel.setVisibility(View.VISIBLE);
                stickerMainPanel.startAnimation(showAnim);
            }
        }
    }

    /**
     * Closes both edit panels, without animation, while either view type is being dragged, scaled
     * or rotated; other views are ignored.
     */
    private void hideTextAndStickerPanels(View v) {
        if (v instanceof StickerView) {
            textMainPanel.setVisibility(View.GONE);
            stickerMainPanel.setVisibility(View.GONE);
        }

        if (v instanceof TextStickerView) {
            textMainPanel.setVisibility(View.GONE);
            stickerMainPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Copies the touched view's settings into the cached fields and sliders so later edits
     * continue from them. Only "hideBorder" clears other selections first. All panels are hidden at
     * the end; showEditPanels reopens the matching one when the touch ends.
     */
    private void onViewSelected(View v, String show) {
        if (show.equals("hideBorder")) {
            clearSelection();
        }

        if (v instanceof StickerView) {

            stickerColor = ((StickerView) v).getColor();
            stickerAlphaSeekbar.setMinStartValue(((StickerView) v).getAlphaProg());
            stickerAlphaSeekbar.apply();

            if (((StickerView) v).getColorType().equals("colored")) {
                stickerHueSeekbar.setMinStartValue(((StickerView) v).getHueProg());
                stickerHueSeekbar.apply();
            } else {
                textColorPicker.setSelectedColor(stickerColor);
            }
        }

        if (v instanceof TextStickerView) {


            textColorPick = ((TextStickerView) v).getTextColor();

            colorPicker.setSelectedColor(textColorPick);

            textFontName = ((TextStickerView) v).getFontName();
            textColor = ((TextStickerView) v).getTextColor();
            textShadowColor = ((TextStickerView) v).getTextShadowColor();
            textShadowProgress = ((TextStickerView) v).getTextShadowProg();
            textAlpha = ((TextStickerView) v).getTextAlpha();
            bgDrawable = ((TextStickerView) v).getBgDrawable();
            bgAlpha = ((TextStickerView) v).getBgAlpha();
            textRotation = v.getRotation();

            bgColor = ((TextStickerView) v).getBgColor();


            String[] fontsList = getResources().getStringArray(R.array.fonts_array);


            // Defaults to the first font, then marks the last list entry equal to the view's font;
            // a font not in the list leaves position 0.
            fontAdapter.setSelectedPosition(0);
            for (int i = 0; i < fontsList.length; i++) {
                if (fontsList[i].equals(textFontName)) {

                    fontAdapter.setSelectedPosition(i);
                }
            }


            // A pattern is highlighted only when one is set and its alpha is not 0; otherwise the
            // highlight is cleared.
            if (!bgDrawable.equals("0") && bgAlpha != 0) {
                bgAdapter.setSelectedPattern(bgDrawable);
            } else {
                bgAdapter.setSelectedPattern("");
            }


            textAlphaSeekbar.setMinStartValue(textAlpha);
            textAlphaSeekbar.apply();

            textShadowSeekbar.setMinStartValue(textShadowProgress);
            textShadowSeekbar.apply();

            textBgSeekbar.setMinStartValue(bgAlpha);
            textBgSeekbar.apply();

            // Any gravity other than "L" or "R" highlights the center icon.
            if (((TextStickerView) v).getTextGravity().equals("L")) {
                highlightGravityIcon(R.id.img_txtleft);
            } else if (((TextStickerView) v).getTextGravity().equals("R")) {
                highlightGravityIcon(R.id.img_txtright);
            } else {
                highlightGravityIcon(R.id.img_txtcenter);
            }
        }

        // Every selection closes all panels and stops drawing; showEditPanels opens the matching
        // panel again.
        stickerMainPanel.setVisibility(View.GONE);
        textMainPanel.setVisibility(View.GONE);
        footerMainPanel.setVisibility(View.GONE);
        penPanel.setVisibility(View.GONE);
        eraserPanel.setVisibility(View.GONE);
        adjustPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);

        drawView.mode = DrawView.DrawMode.FALSE;

    }


    /**
     * Touch cycle: down selects the view and hides panels, move keeps them hidden, and up shows
     * the edit panel again. Scale and rotate follow the same pattern but keep other borders
     * ("viewBorder").
     */
    @Override
    public void onTouchDown(View v) {
        onViewSelected(v, "hideBorder");
    }

    @Override
    public void onTouchMove(View view) {
        hideTextAndStickerPanels(view);
    }

    @Override
    public void onTouchUp(View v) {
        showEditPanels(v);
    }

    @Override
    public void onScaleDown(View v) {
        onViewSelected(v, "viewBorder");
    }

    @Override
    public void onCenterXY(View v) {

    }

    @Override
    public void onRotateDown(View v) {
        onViewSelected(v, "viewBorder");
    }

    @Override
    public void onScaleUp(View v) {
        showEditPanels(v);
    }

    @Override
    public void onRotateUp(View v) {
        showEditPanels(v);
    }

    @Override
    public void onScaleMove(View v) {
        hideTextAndStickerPanels(v);
    }

    @Override
    public void onRotateMove(View v) {
        hideTextAndStickerPanels(v);
    }

    @Override
    public void onCenterX(View v) {

    }

    @Override
    public void onCenterY(View v) {

    }

    @Override
    public void onOtherXY(View v) {

    }

    /**
     * Releases caches and bitmaps. Glide's disk cache is cleared on a separate thread because that
     * call must not run on the main thread, while clearMemory must run on it. sourceBitmap,
     * watermarkBitmap and the static processedBitmap are recycled and set to null; the gc calls
     * are only requests to the runtime.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(GlitterActivity.this).clearDiskCache();
                }
            }).start();
            Glide.get(this).clearMemory();

            // Views, adapters and the drawer are dropped so the finished activity holds fewer
            // references.
            canvasLayout = null;
            textMainPanel = null;
            footerMainPanel = null;
            stickerMainPanel = null;
            showAnim = null;
            hideAnim = null;

            stickerAlphaSeekbar = null;
            stickerHueSeekbar = null;
            textBgSeekbar = null;
            textShadowSeekbar = null;

            patternNames = null;

            fontsPanel = null;
            colorPanel = null;
            shadowPanel = null;
            bgPanel = null;
            controlsPanel = null;
            colorOpacityPanel = null;
            stickerControlsPanel = null;
            colorOpacityLayout = null;
            controlStickerLayout = null;

            duplicateTextButton = null;
            editTextButton = null;
            duplicateStickerButton = null;
            bgAdapter = null;

            fontAdapter = null;
            fragmentContainer = null;
            layControlsButton = null;

            controlsDrawer = null;


            textEditPanel = null;
            footerUpPanel = null;
            seekbarContainer = null;


            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }


            if (watermarkBitmap != null) {
                watermarkBitmap.recycle();
                watermarkBitmap = null;
            }
            if (processedBitmap != null) {
                processedBitmap.recycle();
                processedBitmap = null;
            }

            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Whenever the isAdsDisabled preference is true on resume, the watermark is hidden and ads are
     * switched off, which also covers the preference being set while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (prefs.getBoolean("isAdsDisabled", false)
        ) {

            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
            adsEnabled = false;
        }


    }

    /**
     * Returns the index of the last bordered text or sticker child in child order. For children
     * [sticker, bordered text, bordered sticker] it returns 2.
     */
    public int findLastSelectedIndex() {

        int position = 0;

        int count = canvasLayout.getChildCount();

        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {

                if (((TextStickerView) v).getBorderVisibility()) {


                    position = i;
                }
            }

            if (v instanceof StickerView) {

                if (((StickerView) v).getBorderVisibility()) {

                    position = i;
                }
            }
        }

        return position;
    }


    /**
     * Requires interstitialAd to exist; onCreate calls this only right after creating it.
     */
    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Rebuilds the brush frame list: length frames named name followed by 1 up to length, for
     * example "a" with 2 giving a1 and a2, plus fix1 and fix2 when itemTag is not empty. With
     * length 0 and an empty tag, drawView receives an empty list.
     */
    public void loadStickerBitmaps(String name, int length, String itemTag) {
        bitmaps.clear();
        for (int i = 0; i < length; i++) {
            Log.e("sb", name + (i + 1));
            bitmaps.add(ResourceUtils.getBitmap(this, name + (i + 1)));
        }

        if (!itemTag.equals("")) {
            for (int j = 0; j < 2; j++) {
                Log.e("sb2", "fix" + (j + 1));
                bitmaps.add(ResourceUtils.getBitmap(this, "fix" + (j + 1)));


            }
        }

        drawView.setBitmap(bitmaps);
    }

    /**
     * Deselects every text and sticker child and closes their edit panels with the slide-down
     * animation. The footer highlight is reset, which also stops drawing, only when one of those
     * panels was open; callers that have just set a draw mode hide the panels first to keep it.
     */
    public void clearSelection() {


        if (textMainPanel.getVisibility() == View.VISIBLE) {
            textMainPanel.startAnimation(hideAnim);
            textMainPanel.setVisibility(View.GONE);
            highlightFooterItem(0);

        }

        if (stickerMainPanel.getVisibility() == View.VISIBLE) {
            stickerMainPanel.startAnimation(hideAnim);
            stickerMainPanel.setVisibility(View.GONE);
            highlightFooterItem(0);
        }

        int count = canvasLayout.getChildCount();

        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {
                ((TextStickerView) v).setBorderVisibility(false);
            }

            if (v instanceof StickerView) {
                ((StickerView) v).setBorderVisibility(false);
            }

        }

    }

    /**
     * Only turns borders off, leaving panels and draw mode untouched; the duplicate actions use it
     * so the panel for the new copy stays open.
     */
    public void clearBorders() {

        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {

            View v = canvasLayout.getChildAt(i);
            if (v instanceof TextStickerView) {
                ((TextStickerView) v).setBorderVisibility(false);
            }

            if (v instanceof StickerView) {
                ((StickerView) v).setBorderVisibility(false);
            }


        }

    }



    /**
     * Starts one swap: the out animator runs on one of watermarkImage and watermarkText and the in
     * animator on the other, then the flag flips so the next call reverses them. Both animators
     * must already have been loaded by showWatermark.
     */
    public void animateWatermark() {
        if (!watermarkToggled) {
            outAnimator.setTarget(watermarkImage);
            inAnimator.setTarget(watermarkText);
            outAnimator.start();
            inAnimator.start();
            watermarkToggled = true;
        } else {
            outAnimator.setTarget(watermarkText);
            inAnimator.setTarget(watermarkImage);
            outAnimator.start();
            inAnimator.start();
            watermarkToggled = false;
        }
    }

    /**
     * Accent tint for the adjustment icon with this id, transparent for the other four.
     */
    public void highlightAdjustIcon(final int id) {

        for (int i = 0; i < adjustIcons.length; i++) {
            if (adjustIcons[i].getId() == id) {
                adjustIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                adjustIcons[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
            }
        }
    }
}
