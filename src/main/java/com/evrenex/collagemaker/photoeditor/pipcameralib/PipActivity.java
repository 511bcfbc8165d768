/*
 * Runs a picture-in-picture editor: the chosen photo is shown inside a frame-shaped mask over a
 * blurred, square-cropped copy of itself, with a decorative overlay drawn on top. The inner
 * PipView reads the activity's bitmap and matrix fields to draw these layers, and it drags and
 * pinch-scales the foreground while keeping it over the frame. A ViewFlipper switches between the
 * frame chooser, the filter strip and an empty state, while text and sticker editors sit above the
 * drawing. Saving renders every layer, text and sticker into a JPEG on a background task that
 * hands the drawing to the UI thread. Whenever a bitmap is swapped, updateMatrices must run before
 * the next draw because every matrix comes from bitmap sizes.
 */
package com.evrenex.collagemaker.photoeditor.pipcameralib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.ads.AdsConfig;
import lib.ads.AdsManager;
import billing.premium.PremiumChecker;
import lib.blur.core.BlurBuilder;
import lib.collage.editor.common.image.BitmapResizer;
import lib.collage.editor.common.image.ImageLoader;
import lib.collage.editor.common.sticker.StickerData;
import lib.collage.editor.common.sticker.StickerGalleryFragment;
import lib.collage.editor.common.sticker.StickerView;
import lib.collage.editor.common.text.ApplyTextListener;
import lib.collage.editor.common.text.FontFragment;
import lib.collage.editor.common.text.SingleTapListener;
import lib.collage.editor.common.text.TextData;
import lib.collage.editor.common.text.TextEditorView;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.filterandeffects.hdrlightlib.HdrLightHelper;
import com.filterandeffects.wronglibrary.EffectFragment;
import com.filterandeffects.wronglibrary.FilterAdapter;
import com.filterandeffects.wronglibrary.FilterItems;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evrenex.collagemaker.photoeditor.collagelib.Utility;
import com.evrenex.collagemaker.photoeditor.ninesquare.SaveActivity;
import com.wrongturn.magicphotolab.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Fields are shared with the inner PipView, which reads the bitmaps, matrices, text items and
 * sticker container directly instead of holding copies.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class PipActivity extends FragmentActivity
{
	/**
	 * Rebuilt on every initFilters call; the copy made during onCreate is the one attached to the
	 * filter RecyclerView.
	 */
	FilterAdapter filterAdapter;
	ViewFlipper viewFlipper;
	private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;

	RelativeLayout mainLayout;

	PipView pipView;
	/**
	 * smallBitmap is the blurred square background, frameBitmap is an alpha-only mask of the frame
	 * shape, overlayBitmap is drawn over everything, and mainBitmap is the foreground photo.
	 */
	Bitmap smallBitmap, frameBitmap, overlayBitmap, mainBitmap;
	/**
	 * Mutable filtered copies of mainBitmap and smallBitmap; they are null until initFilters runs
	 * and are set back to null when their source image is replaced, so drawLayers falls back to
	 * the originals.
	 */
	Bitmap filteredBackground, filteredForeground;
	/**
	 * Replaced with new instances by each updateMatrices call; foregroundMatrix is also changed in
	 * place by dragging and pinching.
	 */
	Matrix foregroundMatrix, backgroundMatrix, overlayMatrix , frameMatrix;

	int selectedFilter;

	TextEditorView textEditor;
	FrameLayout stickerContainer;

	View[] pipButtons;
	View[] fxButtons;

	/**
	 * Overwritten in onCreate from the MAX_SIZE extra before the photo is decoded.
	 */
	int maxSize = 600;
	/**
	 * Action codes passed to SaveImageTask: saveAction comes from the exit dialog's Yes button and
	 * shareAction from the save button; onPostExecute branches on them.
	 */
	int saveAction = 4;
	int shareAction = 3;
	Context context = this;
	/**
	 * Index into pipItems; selectPipItem clamps it to the array bounds before it is used.
	 */
	int selectedPipIndex = 0 ;
	/**
	 * Chooses which filtered copies drawLayers uses: 0 only the foreground, 1 only the background,
	 * 2 both.
	 */
	int effectTarget = 2;
	protected HdrLightHelper hdrHelper;

	private RecyclerView pipRecycler;
	private RecyclerView.LayoutManager layoutManager;
	private PipAdapter pipAdapter;
	PipItem[] pipItems;

	/**
	 * Stays 0 until onCreate reads the display; PipView uses it as its side length, so PipView
	 * must not be built earlier.
	 */
	int screenWidth = 0;

	private NativeAdLayout nativeAdLayout;
	private NativeAd nativeAd;
	private Ad ad ;

	/**
	 * Looks up the two buttons once, clears every highlight, then highlights the selected one; a
	 * negative index leaves all cleared, which is how showPanel(2) deselects both.
	 */
	private void setPipButtonSelected( int selected )
	{
		if( pipButtons == null )
		{
			pipButtons = new View[2];
			pipButtons[0] = findViewById( R.id.button_pip );
			pipButtons[1] = findViewById( R.id.button_pip_adj);
		}
		for( int i = 0; i < pipButtons.length; i++ )
			pipButtons[i].setBackgroundResource( android.R.color.transparent );

		if( selected >= 0 )
			pipButtons[selected].setBackgroundResource( R.color.selected_color );

	}

	/**
	 * Same lookup-and-highlight pattern for the three effect-target buttons; the index matches the
	 * effectTarget value set in myClickHandler.
	 */
	private void setFxButtonSelected( int selected )
	{
		if( fxButtons == null )
		{
			fxButtons = new View[3];
			fxButtons[0] = findViewById( R.id.button_pip_fx_fg );
			fxButtons[1] = findViewById( R.id.button_pip_fx_bg);
			fxButtons[2] = findViewById( R.id.button_pip_fx_both);
		}
		for( int i = 0; i < fxButtons.length; i++ )
			fxButtons[i].setBackgroundResource( R.color.bottom_menu_bg );

		if( selected >= 0 )
			fxButtons[selected].setBackgroundResource(R.color.footer_button_color_pressed );

	}
	FontFragment fontFragment;
	/**
	 * Called when the font fragment confirms: makes sure an editor view exists, hands it the
	 * styled text and removes the fragment.
	 */
	FontFragment.FontChoosedListener textListener = new FontFragment.FontChoosedListener()
	{
		@Override
		public void onOk( TextData textData )
		{
			// showTextEditor also adds a fresh FontFragment, so this path creates the editor only
			// when the user confirmed without one open.
			if( textEditor == null )
				showTextEditor();

			if( textEditor != null )
				textEditor.setTextData( textData );

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove( fontFragment );
			fragmentTransaction.commit();
		}
	};

	/**
	 * Premium users return before the banner is shown or an action is tracked; otherwise the
	 * banner loads only when the ads config enables it, but the action is tracked either way.
	 */
	private void loadAds()
	{
		PremiumChecker premiumChecker = PremiumChecker.getInstance(this.getApplicationContext());
		if (premiumChecker.isPremium()) {
			return;
		}
		if (AdsConfig.isAdEnabled(getApplicationContext())){
			AdView adView = findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(this.getResources().getString(R.string.admob_test_id))
					.build();
			adView.loadAd(adRequest);
		}
		AdsManager.trackAction();
	}

	/**
	 * Clamps the index, for example with 10 items an index of 12 becomes 9 and -3 becomes 0, then
	 * swaps the overlay and mask bitmaps for that item and rebuilds the matrices from their sizes.
	 */
	private void selectPipItem( int index )
	{
		if( index < 0 )
			index = 0;

		selectedPipIndex  = index;
		if( selectedPipIndex > pipItems.length - 1 )
			selectedPipIndex = pipItems.length - 1 ;

		// The old overlay and frame are recycled before decoding their replacements so two copies
		// of each are never held at once.
		if( overlayBitmap != null )
			overlayBitmap.recycle();

		overlayBitmap = BitmapFactory.decodeResource( getResources(), pipItems[selectedPipIndex].overlayResId );

		if( frameBitmap != null )
			frameBitmap.recycle();

		frameBitmap = loadFrameBitmap(pipItems[selectedPipIndex].maskResId);

		// During onCreate this runs before PipView exists, so only the bitmaps are loaded; the
		// PipView constructor then builds the matrices from them.
		if( pipView != null )
		{
			pipView.updateMatrices();
			pipView.invalidate();
		}
		Utility.updateMemoryInfo(context);
	}


	/**
	 * Yes saves through SaveImageTask with saveAction, No finishes without saving, and Cancel only
	 * closes the dialog.
	 */
	private void showExitDialog()
	{
		final Dialog dialog = new Dialog( context, R.style.mydialog );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		dialog.setContentView( R.layout.dialog_exit );
		Button btnCancel = dialog.findViewById( R.id.btnCancel );
		btnCancel.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v ) { dialog.cancel();  }
		});
		Button btnYes = dialog.findViewById( R.id.btnYes );
		btnYes.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				dialog.cancel();
				new SaveImageTask().execute( saveAction );
			}
		});
		Button btnNo = dialog.findViewById( R.id.btnNo );
		btnNo.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});
		nativeAdLayout = dialog.findViewById(R.id.native_ad_container);
		if (nativeAd != null && nativeAd == ad) {
			loadNativeAd(nativeAd);
		}
		dialog.show();
	}

	/**
	 * Copies only the alpha channel into an ALPHA_8 bitmap and recycles the source, so callers
	 * must not touch src afterwards; the result works as a mask for the SRC_IN paint in PipView.
	 */
	private Bitmap toAlpha8( Bitmap src )
	{
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(src, 0, 0, null);
		src.recycle();
		return dest;
	}

	/**
	 * Draws the source shifted by -x, -y onto a new w by h bitmap, so the region starting at (x,
	 * y) lands at the origin; areas outside the source stay transparent and the source is left
	 * untouched.
	 */
	public static Bitmap cropBitmap( Bitmap bitmap, int x, int y, int w, int h, boolean filter )
	{
		Bitmap bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( bmp );
		Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		canvas.drawBitmap( bitmap, -x, -y, paint );
		return bmp;
	}

	/**
	 * Same crop but at 0.4 scale: a 1000 by 1000 region at x = 250 becomes a 400 by 400 bitmap,
	 * with the source shifted left by 100 before scaling is applied to the drawn pixels.
	 */
	public static Bitmap scaledCropBitmap( Bitmap bitmap, int x, int y, int w, int h, boolean filter )
	{
		float scale = 0.4f ;
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(-x*scale, -y*scale);

		int width = (int) (w * scale);
		int height = (int) (h * scale);
		Bitmap bmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( bmp );
		Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		canvas.drawBitmap( bitmap, m, paint );
		return bmp;
	}

	/**
	 * Decodes the new background at half the requested size, crops it to a centered square and
	 * blurs it, replacing smallBitmap; a failed decode returns and keeps the current background.
	 */
	private void loadBackground( String path, int maxSize )
	{
		Bitmap bitmap = BitmapResizer.decodeFile( path, maxSize/2 );
		if( bitmap == null )
			return;
		if(smallBitmap != null )
			smallBitmap.recycle();
		smallBitmap = bitmap ;

		// crop the background to a centered square
		Bitmap croppedBitmap = null ;
		// For a 300 by 200 image the crop starts at x = 150 - 100 = 50 and is 200 by 200; an
		// already square image matches neither branch and is kept as is.
		if( smallBitmap.getWidth() > smallBitmap.getHeight() )
			croppedBitmap = cropBitmap( smallBitmap, smallBitmap.getWidth() / 2 - smallBitmap.getHeight() / 2, 0,
					smallBitmap.getHeight(), smallBitmap.getHeight() ,false );
		else if( smallBitmap.getWidth() < smallBitmap.getHeight() )
			croppedBitmap = cropBitmap( smallBitmap, 0, smallBitmap.getHeight()/2 - smallBitmap.getWidth()/2,
					smallBitmap.getWidth(), smallBitmap.getWidth(), false );

		if( croppedBitmap != null && smallBitmap != croppedBitmap )
		{
			if( smallBitmap != null )
				smallBitmap.recycle();
			smallBitmap = croppedBitmap;
		}
		// Dropping the filtered background makes drawLayers show the new unfiltered image until a
		// filter is chosen again.
		if( filteredBackground != null )
			filteredBackground.recycle();
		filteredBackground = null ;

		// The radius works out to round(width / 400 * 9): a 300 px square gives 6.75, rounded to
		// 7, an 800 px square gives 18, and widths above about 1111 px are clamped to 25.
		int dimensionSquared = 400*400;
		float scale = (float) smallBitmap.getWidth()*smallBitmap.getWidth() / dimensionSquared;
		int radius = Math.round( (float) Math.sqrt( scale )* 9f );
		if( radius < 2 )
			radius = 2 ;
		radius = androidx.core.math.MathUtils.clamp( radius, 1, 25);

		BlurBuilder blur = BlurBuilder.with( this );
		blur.radius(radius);
		smallBitmap = blur.blur(smallBitmap);
	}
	ImageLoader imagePicker;


	/**
	 * A new loader is created each time, so the callback is attached again before every pick.
	 */
	void initImagePicker()
	{
		imagePicker = new ImageLoader(this);
		imagePicker.setListener( pickerCallback );
	}

	/**
	 * Set by onActivityResult just before the image is requested and read by pickerCallback to
	 * decide which layer to replace; reset to -1 once handled.
	 */
	private int pendingRequestCode = -1 ;
	ImageLoader.ImageLoaded pickerCallback = new ImageLoader.ImageLoaded()
	{
		@Override
		public void onImageReady()
		{
			int size = Utility.maxSizeForDimension(context, 1, 600.0f);
			String path = imagePicker.selectedImagePath;
			// Foreground pick: the new photo replaces mainBitmap, its old filtered copy is
			// dropped, and updateMatrices recomputes the cover scale and minScale for the new
			// size, which also discards any earlier pan or zoom.
			if( pendingRequestCode == 443 )
			{
				Bitmap bitmap = BitmapResizer.decodeFile( path, size);
				// A failed decode clears the pending code and returns without redrawing, keeping
				// the previous foreground.
				if( bitmap == null )
				{ pendingRequestCode = -1 ; return; }

				if( mainBitmap != null )
					mainBitmap.recycle();
				mainBitmap = bitmap ;
				if( filteredForeground != null )
					filteredForeground.recycle();
				filteredForeground = null ;
				if( pipView != null )
				{
					pipView.updateMatrices();
					pipView.invalidate();
				}

				pendingRequestCode = -1 ;
			}
			// Background pick: loadBackground decodes at half of size, so the blurred background
			// is smaller than the foreground.
			if( pendingRequestCode == 221 )
				loadBackground( path, size);

			if( pipView != null )
			{
				pipView.updateMatrices();
				pipView.invalidate();
			}
			pendingRequestCode = -1 ;
		}
	};

	/**
	 * Child 0 is the frame chooser, 1 the filter strip and 2 the empty state; moving to a higher
	 * index slides in from the right and a lower one from the left. The button highlight is
	 * updated before the early return, so it stays correct even when the panel is already shown.
	 */
	void showPanel( int which )
	{
		if( viewFlipper != null )
		{
			int displayedChild = viewFlipper.getDisplayedChild();
			if( which == 0 )
			{
				setPipButtonSelected(0);
				if( displayedChild == 0 )
					return;

				viewFlipper.setInAnimation( slideInLeft );
				viewFlipper.setOutAnimation( slideOutRight );
				viewFlipper.setDisplayedChild( 0 );
			}
			if( which == 1 )
			{
				setPipButtonSelected(1);
				if( displayedChild == 1 )
					return;
				if( displayedChild == 0 )
				{
					viewFlipper.setInAnimation( slideInRight );
					viewFlipper.setOutAnimation( slideOutLeft );
				}
				else
				{
					viewFlipper.setInAnimation( slideInLeft );
					viewFlipper.setOutAnimation( slideOutRight );
				}
				viewFlipper.setDisplayedChild( 1 );
			}
			if( which == 2 )
			{
				setPipButtonSelected(-1);
				if( displayedChild == 2 )
					return;

				viewFlipper.setInAnimation( slideInRight );
				viewFlipper.setOutAnimation( slideOutLeft );
				viewFlipper.setDisplayedChild( 2 );
			}
		}
	}
	/**
	 * Shared identity matrix: texts take it as their canvas matrix, and onDraw restores the canvas
	 * to it after each text.
	 */
	Matrix identityMatrix = new Matrix();
	/**
	 * Shared with TextEditorView while editing and drawn by PipView whenever showText is true.
	 */
	ArrayList<TextData> textItems = new ArrayList<TextData>();
	/**
	 * Puts a text editor over the picture and opens a font fragment for new text; tapping an
	 * existing text instead replaces the fragment with one carrying that text's data. showText is
	 * cleared while editing so the texts are not drawn both by PipView and by the editor.
	 */
	void showTextEditor()
	{
		textEditor = new TextEditorView(context, textItems, identityMatrix, new SingleTapListener() {
			@Override
			public void onSingleTap(TextData textData) {
				fontFragment = new FontFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("text_data", textData);
				fontFragment.setArguments(bundle);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.pip_text_view_fragment_container, fontFragment, FONT_FRAGMENT);
				fragmentTransaction.commit();

				RelativeLayout fragmentContainer = findViewById(R.id.pip_text_view_fragment_container);
				fragmentContainer.bringToFront();
				fontFragment.setFontChoosedListener(textListener);
			}
		});

		textEditor.setApplyTextListener(new ApplyTextListener() {
			@Override
			public void onOk(ArrayList<TextData> texts) {
				// Each text gets the identity canvas matrix before the list is stored, since
				// PipView draws it using only its own text matrix.
				for( TextData data : texts )
					if( data != null )
						data.setCanvasMatrix(identityMatrix);

				textItems = texts ;
				showText = true ;
				if( mainLayout == null )
					mainLayout = findViewById(R.id.layout_pip_main);

				mainLayout.removeView(textEditor);
				pipView.postInvalidate();
			}

			@Override
			public void onCancel() {
				showText = true ;
				mainLayout.removeView(textEditor);
				pipView.postInvalidate();
			}
		});
		showText = false ;
		pipView.invalidate();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT , RelativeLayout.TRUE);
		mainLayout.addView(textEditor, params);

		fontFragment = new FontFragment();
		Bundle bundle = new Bundle();
		fontFragment.setArguments( bundle );

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add( R.id.pip_text_view_fragment_container, fontFragment, FONT_FRAGMENT );
		fragmentTransaction.commit();

		RelativeLayout fragmentContainer = findViewById(R.id.pip_text_view_fragment_container);
		fragmentContainer.bringToFront();
		fontFragment.setFontChoosedListener(textListener);
	}

	/**
	 * Dispatches layout click handlers by view id. The effect-target buttons only change which
	 * filtered copies are drawn, because every filter click already filters both the foreground
	 * and the background copy.
	 */
	public void myClickHandler(View target)
	{
		int id = target.getId();
		if( id == R.id.button_pip_replace)
		{
			CharSequence[] items = { "Foreground", "Background", "Cancel" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Image");
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					// Item 0 asks for a new foreground with request code 443 and item 1 for a new
					// background with 221; choosing Cancel (item 2) just dismisses the dialog.
					if( which == 0)
					{
						Intent photoPickerIntent = new Intent( );
						photoPickerIntent.setType( "image/*" );
						photoPickerIntent.setAction( Intent.ACTION_GET_CONTENT );
						initImagePicker();
						startActivityForResult( Intent.createChooser( photoPickerIntent, "Select Picture"), 443 );
					}
					if( which == 1)
					{
						Intent photoPickerIntent = new Intent( );
						photoPickerIntent.setType( "image/*" );
						photoPickerIntent.setAction( Intent.ACTION_GET_CONTENT );
						initImagePicker();
						startActivityForResult( Intent.createChooser( photoPickerIntent, "Select Picture"), 221 );
					}
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		else if( id == R.id.button_pip_sticker)
		{
			showPanel( 2 );
			showStickerPanel();
		}
		else if( id == R.id.button_pip_text)
		{
			showPanel( 2 );
			showTextEditor();
		}
		else if( id == R.id.button_pip_adj)
		{
			showPanel( 1 );
			initFilters();
		}
		else if( id == R.id.button_pip)
			showPanel( 0 );
		else if( id == R.id.button_pip_fx_fg)
		{
			effectTarget = 0 ;
			setFxButtonSelected(0);
			pipView.invalidate();
		}
		else if( id == R.id.button_pip_fx_bg)
		{
			effectTarget = 1 ;
			setFxButtonSelected(1);
			pipView.invalidate();
		}
		else if( id == R.id.button_pip_fx_both)
		{
			effectTarget = 2 ;
			setFxButtonSelected(2);
			pipView.invalidate();
		}
		else if( id == R.id.button_cancel_pip_image)
			super.onBackPressed();
		else if( id == R.id.button_save_pip_image)
			new SaveImageTask().execute( shareAction );

	}
	StickerGalleryFragment stickerFragment;
	/**
	 * Reuses the gallery fragment found by its tag or adds a new one; the listener is set in both
	 * cases, and the gallery is told how many stickers are already placed.
	 */
	public void showStickerPanel()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		stickerFragment = (StickerGalleryFragment) fragmentManager.findFragmentByTag("myStickerFragmentTag");
		if( stickerFragment == null  )
		{
			stickerFragment = new StickerGalleryFragment();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.sticker_grid_fragment_container, stickerFragment, "myStickerFragmentTag");
			fragmentTransaction.commit();

			stickerFragment.setGalleryListener(getStickerListener());
		}
		else
		{
			stickerFragment.setGalleryListener(getStickerListener());

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.show(stickerFragment);
			fragmentTransaction.commit();
		}

		stickerFragment.setStickerCount(stickerContainer.getChildCount());
	}

	/**
	 * Only RESULT_OK with one of the two request codes does anything; the loader is created if
	 * missing, which covers a result arriving after the activity was recreated.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent imageReturnedIntent )
	{
		super.onActivityResult( requestCode, resultCode, imageReturnedIntent);

		switch( resultCode )
		{
			case RESULT_OK:
				if( imagePicker == null )
					initImagePicker();

				if( requestCode == 443 )
				{
					// The pending code is set before getImageFromIntent so that pickerCallback
					// knows which layer the image belongs to.
					pendingRequestCode = 443 ;
					imagePicker.getImageFromIntent(imageReturnedIntent);
				}
				if( requestCode == 221 )
				{
					pendingRequestCode = 221;
					imagePicker.getImageFromIntent(imageReturnedIntent);
				}
				break;
			case RESULT_CANCELED:
				break;
			default:
				break;

		}
	}
	/**
	 * Back presses are handled in order: close the font fragment, then the sticker gallery, then
	 * an open text editor, then return to panel 2, and only from panel 2 show the exit dialog.
	 */
	@Override
	public void onBackPressed()
	{
		if( fontFragment != null && fontFragment.isVisible() )
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(fontFragment);
			fragmentTransaction.commit();
		}
		else if( stickerFragment != null && stickerFragment.isVisible() )
			stickerFragment.handleBackPress();
		else
		{
			// An open editor is closed without applying its edits; textItems is only replaced in
			// the editor's onOk.
			if( !showText && textEditor != null )
			{
				showText = true;
				mainLayout.removeView( textEditor );
				pipView.postInvalidate();
				textEditor = null ;
				return ;
			}
			if( viewFlipper.getDisplayedChild() != 2 )
				showPanel( 2 );
			else
				showExitDialog();
		}
	}

	/**
	 * Order matters here: mainBitmap and smallBitmap must exist before selectPipItem and PipView,
	 * screenWidth must be known before PipView is built, and initFilters needs both bitmaps for
	 * its copies.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_pip );


		Bundle extras = getIntent().getExtras();
		maxSize = extras.getInt("MAX_SIZE");

		String path = extras.getString( "selectedImagePath");
		mainBitmap = BitmapResizer.decodeFile( path, maxSize );
		// If the photo cannot be decoded the activity finishes and the return skips all view
		// setup; onDestroy checks each bitmap for null.
		if( mainBitmap == null )
		{
			Toast toast = Toast.makeText( context, "Could not load the photo, please use another GALLERY app!", Toast.LENGTH_LONG );
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();

			finish();
			return ;
		}
		prepareSmallBitmap( mainBitmap );

		WindowManager wm = getWindowManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
		} else {
			Display d = wm.getDefaultDisplay();
			screenWidth = d.getWidth();
		}

		pipRecycler = findViewById(R.id.pip_recyler);
		pipRecycler.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		pipRecycler.setLayoutManager(layoutManager);

		// items are listed in reverse order of the resource arrays
		pipItems = new PipItem[PipResources.maskIds.length];
		// offsets holds x, y pairs, so with 5 masks item 0 takes resource index 4 with offsets[8]
		// and offsets[9], and item 4 takes index 0 with offsets[0] and offsets[1].
		for( int i = 0; i < pipItems.length; i++ )
			pipItems[i] = new PipItem(PipResources.offsets[(pipItems.length - i - 1) * 2 ],
					PipResources.offsets[(pipItems.length - i - 1) * 2 + 1], PipResources.thumbIds[pipItems.length - i - 1],
					PipResources.maskIds[pipItems.length - i - 1], PipResources.overlayIds[pipItems.length - i - 1] );

		pipAdapter = new PipAdapter( pipItems);
		// Reloads bitmaps only when a different item is chosen, so tapping the current frame keeps
		// the user's pan and zoom.
		pipAdapter.setSelectListener( new PipAdapter.SelectListener() {
			@Override
			public void onIndexChanged(int id) {
				if( selectedPipIndex != id )
					selectPipItem(id) ;
			}
		});

		selectPipItem(selectedPipIndex ) ;
		pipRecycler.setAdapter(pipAdapter);

		mainLayout = findViewById( R.id.layout_pip_main );
		pipView = new PipView( this );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT , RelativeLayout.TRUE);
		// PipView is added first; the views brought to front afterwards are stacked above it in
		// call order, with the ViewFlipper ending on top.
		mainLayout.addView(pipView, params);

		View footerView = findViewById(R.id.pip_footer);
		footerView.bringToFront();

		stickerContainer = findViewById(R.id.sticker_view_container);
		stickerContainer.bringToFront();

		View fragmentContainer = findViewById(R.id.sticker_grid_fragment_container);
		fragmentContainer.bringToFront();

		initFilters();

		RecyclerView filterRecycler = findViewById(R.id.pip_filter_recycler_view);
		LinearLayoutManager filterLayoutManager = new LinearLayoutManager(context);
		filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		filterRecycler.setLayoutManager(filterLayoutManager);
		filterRecycler.setAdapter(filterAdapter);
		filterRecycler.setItemAnimator(new DefaultItemAnimator());

		viewFlipper = findViewById( R.id.pip_view_flipper);
		viewFlipper.bringToFront();

		slideInLeft = AnimationUtils.loadAnimation( this, R.anim.slide_in_left);
		slideOutLeft = AnimationUtils.loadAnimation( this, R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation( this, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation( this, R.anim.slide_out_right);

		// Starts on the frame chooser with its button highlighted.
		showPanel( 0 );
		loadAds();
		setupViews();

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	/**
	 * Recycles the four base bitmaps and nulls the fields so PipView's isRecycled and null checks
	 * skip them if a draw is still pending.
	 */
	@Override
	public void onDestroy()
	{
		if( smallBitmap != null )
			smallBitmap.recycle();
		smallBitmap = null ;

		if( frameBitmap != null )
			frameBitmap.recycle();
		frameBitmap = null ;

		if( overlayBitmap != null )
			overlayBitmap.recycle();
		overlayBitmap = null ;

		if( mainBitmap != null )
			mainBitmap.recycle();
		mainBitmap = null ;

		super.onDestroy();
	}

	/**
	 * PipView draws textItems only while this is true; showTextEditor clears it and the editor
	 * callbacks and back handling set it again.
	 */
	boolean showText = false ;
	final static String FONT_FRAGMENT = "FONT_FRAGMENT";

	/**
	 * Brings the touched sticker above the others; before KitKat, bringToFront needs an explicit
	 * requestLayout on the parent to take effect.
	 */
	StickerView.StickerViewSelectedListener stickerSelectListener = new StickerView.StickerViewSelectedListener()
	{
		@Override
		public void onStickerDataChanged( StickerData stickerData ) {	}
		@Override
		public void setSelectedView( StickerView stickerView )
		{
			stickerView.bringToFront();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				stickerContainer.requestLayout();
		}
	};

	/**
	 * Restores the text flag and list, then rebuilds one StickerView per saved StickerData, all
	 * sharing a single remove icon and flip icon bitmap.
	 */
	@Override
	public void onRestoreInstanceState( Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		showText = savedInstanceState.getBoolean( KEY_SHOW_TEXT);
		textItems = (ArrayList<TextData>) savedInstanceState.getSerializable( KEY_TEXT_DATA);
		if( textItems == null )
			textItems = new ArrayList<TextData>();

		StickerData[] stickerDataArray = StickerData.toStickerDataArray( savedInstanceState.getParcelableArray(KEY_STICKER_DATA_ARRAY));
		if( stickerDataArray != null )
		{
			Bitmap removeBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.sticker_remove_text );
			Bitmap flipBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.ic_flip);

			for( int i = 0; i < stickerDataArray.length; i++ )
			{
				Bitmap stickerBitmap = BitmapFactory.decodeResource( getResources(), stickerDataArray[i].getResId());

				StickerView stickerView = new StickerView( context, stickerBitmap, stickerDataArray[i], removeBitmap, flipBitmap , stickerDataArray[i].getResId());
				stickerView.setStickerViewSelectedListener( stickerSelectListener );

				if( stickerContainer == null )
					stickerContainer = findViewById(R.id.sticker_view_container);

				stickerContainer.addView(stickerView);
			}
		}
	}
	static private final String KEY_SHOW_TEXT = "show_text";
	static private final String KEY_TEXT_DATA = "text_data";
	static private final String KEY_STICKER_DATA_ARRAY = "sticker_data_array";

	/**
	 * Saves the text flag, the text list and each sticker's data. An open font fragment is removed
	 * with commitAllowingStateLoss, since a normal commit is not allowed once state saving has
	 * begun.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean( KEY_SHOW_TEXT, showText );
		outState.putSerializable( KEY_TEXT_DATA, textItems );

		if( fontFragment != null && fontFragment.isVisible() )
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(fontFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
		// Every child of the sticker container is cast to StickerView, so only sticker views may
		// be added to it.
		if( stickerContainer != null && stickerContainer.getChildCount() > 0 )
		{
			int count = stickerContainer.getChildCount();
			StickerData[] stickerDataArray = new StickerData[count];
			for( int i = 0; i < count; i++ )
			{
				StickerView stickerView = (StickerView) stickerContainer.getChildAt(i);
				stickerDataArray[i] = stickerView.getStickerData() ;
			}
			outState.putParcelableArray( KEY_STICKER_DATA_ARRAY, stickerDataArray);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Makes the initial background from the foreground photo: a centered square crop at 0.4 scale,
	 * then a blur whose radius is round(width / 1000 * 9), so a 2000 px width gives 18 and a 500
	 * px width gives 5, kept between 2 and 25. The original is not recycled because it stays in
	 * use as mainBitmap.
	 */
	public void prepareSmallBitmap( Bitmap original )
	{
		Bitmap croppedBitmap = null ;
		int radius = Math.round( (float) Math.sqrt( (float) original.getWidth() * original.getWidth() / 1000000f ) * 9 );
		if( radius < 2 )
			radius = 2 ;

		// A square photo takes the else branch with a zero offset, so it is only scaled.
		if( original.getWidth() > original.getHeight() )
			croppedBitmap = scaledCropBitmap( original, original.getWidth() / 2 - original.getHeight() / 2, 0,
					original.getHeight(), original.getHeight() , false );
		else
			croppedBitmap = scaledCropBitmap( original, 0, original.getHeight()/2 - original.getWidth()/2,
					original.getWidth(), original.getWidth(), false );

		radius =  androidx.core.math.MathUtils.clamp( radius, 1, 25);
		BlurBuilder blur = BlurBuilder.with( this );
		blur.radius(radius);
		smallBitmap = blur.blur(croppedBitmap);
	}
	StickerGalleryFragment.StickerGalleryListener stickerListener = null ;
	/**
	 * The listener is created once and cached, so the same instance serves every gallery fragment.
	 */
	StickerGalleryFragment.StickerGalleryListener getStickerListener()
	{
		if( stickerListener == null )
		{
			stickerListener = new StickerGalleryFragment.StickerGalleryListener()
			{
				@Override
				public void onStickersSelected( int[] stickers )
				{
					Bitmap removeBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.sticker_remove_text );
					Bitmap flipBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.ic_flip);
					for( int i = 0; i < stickers.length; i++ )
					{
						Bitmap bitmap = BitmapFactory.decodeResource( getResources(), stickers[i] );
						StickerView stickerView = new StickerView( context, bitmap, null, removeBitmap, flipBitmap , stickers[i]);
						stickerView.setStickerViewSelectedListener( stickerSelectListener );

						if( stickerContainer == null )
							stickerContainer = findViewById(R.id.sticker_view_container);
						stickerContainer.addView(stickerView);
					}
					FragmentManager stickerHandler = getSupportFragmentManager();
					if( stickerFragment == null )
						stickerFragment = (StickerGalleryFragment) stickerHandler.findFragmentByTag("myFragmentTag");

					FragmentTransaction fragmentTransaction = stickerHandler.beginTransaction();
					fragmentTransaction.hide(stickerFragment);
					fragmentTransaction.commit();
				}

				@Override
				public void onCancel()
				{
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.hide(stickerFragment);
					fragmentTransaction.commit();
				}
			};
		}
		return stickerListener;
	}

	/**
	 * Decodes the mask resource and converts it to ALPHA_8; toAlpha8 recycles the decoded bitmap.
	 */
	Bitmap loadFrameBitmap( int resid )
	{
		Bitmap frameBitmap =  BitmapFactory.decodeResource( getResources(), resid );
		return toAlpha8( frameBitmap );
	}

	/**
	 * Square view that draws the background, the masked foreground and the overlay, and lets the
	 * user drag and pinch the foreground inside the frame.
	 */
	class PipView extends View
	{
		/**
		 * Base size handed to Utility.maxSizeForSave when choosing the saved image's side length.
		 */
		int saveSize = 1080;
		/**
		 * Id of the pointer that drives dragging; ACTION_DOWN sets it and up or cancel resets it
		 * to 1.
		 */
		private int pointerId = 1 ;
		float viewSize;
		RectF frameBounds = new RectF();
		/**
		 * Smallest x scale the foreground may have in view coordinates, so it always covers the
		 * frame; set by updateMatrices and enforced in ScaleListener.
		 */
		float minScale = 1;
		Paint bitmapPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint maskPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		float[] point = new float[2];
		RectF layerRect = new RectF();
		Matrix tempMatrix = new Matrix();

		public PipView(Context context)
		{
			super(context);
			// SRC_IN keeps foreground pixels only where the frame already drawn in the same layer
			// has alpha.
			maskPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
			viewSize = screenWidth ;
			updateMatrices();
			scaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
		}

		/**
		 * Maps the frame's center into view coordinates; the shared array is overwritten on each
		 * call, so the result must be used before the next call.
		 */
		float[] getCenterPoint()
		{
			point[0] = frameBitmap.getWidth()/2.0f; point[1] = frameBitmap.getHeight()/2.0f;
			frameMatrix.mapPoints(point);
			return point ;
		}

		/**
		 * Rebuilds every matrix from bitmap sizes, which discards any user pan or zoom. Example: a
		 * 400 by 300 frame and an 800 by 800 photo give a cover scale of max(0.5, 0.375) = 0.5 and
		 * ty = -(400 - 300) / 2 = -50. With viewSize 1080 and an overlay 720 wide, applyScale is
		 * 1.5, so minScale becomes 0.75.
		 */
		public void updateMatrices()
		{
			viewSize =  screenWidth ;

			// scale the foreground so that it covers the frame
			float frameWidth = frameBitmap.getWidth();
			float frameHeight = frameBitmap.getHeight();
			float mainWidth = mainBitmap.getWidth();
			float mainHeight = mainBitmap.getHeight();
			float scale = Math.max( frameWidth / mainWidth, frameHeight / mainHeight );
			minScale = scale ;
			foregroundMatrix = new Matrix();
			foregroundMatrix.reset();
			foregroundMatrix.postScale( scale, scale );

			float tx = -(scale*mainWidth - frameWidth)/2;
			float ty = -(scale*mainHeight - frameHeight)/2;

			// The overlay is scaled to fill the view width; the frame and the foreground use the
			// same factor so they line up with it.
			float applyScale = viewSize /  overlayBitmap.getWidth() ;
			overlayMatrix = new Matrix();
			overlayMatrix.reset();
			overlayMatrix.postScale( applyScale, applyScale );
			float backgroundScale = viewSize / smallBitmap.getWidth() ;
			backgroundMatrix = new Matrix();
			backgroundMatrix.reset();
			backgroundMatrix.postScale( backgroundScale, backgroundScale );

			frameMatrix = new Matrix();
			frameMatrix.reset();
			minScale *= applyScale ;
			frameMatrix.postScale( applyScale, applyScale );
			foregroundMatrix.postScale( applyScale, applyScale );
			applyScale = viewSize /  overlayBitmap.getWidth() ;
			
			// The item's offsets are in overlay pixels; with applyScale 1.5 an offset of (100, 50)
			// becomes (150, 75), so the foreground above is moved to (0 + 150, -75 + 75) = (150,
			// 0).
			float frameTx = pipItems[selectedPipIndex].offsetX * applyScale ;
			float frameTy = pipItems[selectedPipIndex].offsetY * applyScale ;
			
			frameMatrix.postTranslate(frameTx, frameTy );
			foregroundMatrix.postTranslate( tx * applyScale + frameTx, ty * applyScale + frameTy );

			// Frame rectangle in view coordinates, used for the touch hit test and by
			// constrainTranslation.
			frameBounds.set( 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
			frameMatrix.mapRect(frameBounds);
		}
		/**
		 * Renders the picture into a square bitmap scaled from the view size, adds texts and
		 * stickers, and writes a JPEG at quality 90 named with the current time in milliseconds
		 * under the public Pictures directory plus the app's directory string.
		 */
		@SuppressLint("WrongThread")
		String saveCollage()
		{
			float dim = Utility.maxSizeForSave(context, saveSize);
			int width = (int) viewSize;
			int height = (int) viewSize; 
			// With dim 1080 and a 720 px view, ratio is 1.5 and the output is 1080 by 1080; the
			// compound assignments below truncate back to int.
			float ratio = dim / Math.max( width, height);

			width *= ratio ;
			height *= ratio ;
			// Keeps a valid bitmap size when the computed dimension comes out as zero or less.
			if( width <= 0 )
				width = (int) viewSize;
			if( height <= 0 )
				height = (int) viewSize;

			Bitmap resultBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			Canvas tempCanvas = new Canvas(resultBitmap);
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.postScale( ratio, ratio );
			tempCanvas.setMatrix(matrix);
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			drawLayers(tempCanvas);

			// text and stickers are positioned in screen coordinates
			float relativeLeft = location[0];
			float relativeTop = location[1];
			Matrix textMatrix;
			if( textItems != null )
				for( int i = 0; i < textItems.size(); i++ )
				{
					textMatrix = new Matrix();
					textMatrix.set(textItems.get(i).textMatrix);
					// Text matrices place text in screen coordinates, so the view's screen
					// position is subtracted before scaling to the output size.
					textMatrix.postTranslate(-relativeLeft, -relativeTop);
					textMatrix.postScale( ratio, ratio );
					tempCanvas.setMatrix(textMatrix);
					tempCanvas.drawText( textItems.get(i).message, textItems.get(i).xPos, textItems.get(i).yPos, textItems.get(i).paint);
				}

			for( int i = 0; i < stickerContainer.getChildCount(); i++ )
			{
				Matrix stickerMatrix = new Matrix();
				StickerView stickerView = (StickerView) stickerContainer.getChildAt(i);
				StickerData data = stickerView.getStickerData();

				stickerMatrix.set(data.getCanvasMatrix());
				stickerMatrix.postTranslate(-relativeLeft, -relativeTop);
				stickerMatrix.postScale( ratio, ratio );
				tempCanvas.setMatrix(stickerMatrix);
				if( stickerView.bitmap != null && !stickerView.bitmap.isRecycled() )
					tempCanvas.drawBitmap(stickerView.bitmap, data.xPos , data.yPos, stickerView.paint);
			}

			File file = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
			String fname = file.toString() + getString(R.string.directory) + String.valueOf( System.currentTimeMillis() ) + ".jpg";
			// The parent directories are created if missing; the result of mkdirs is not checked,
			// and a failed open shows up as FileNotFoundException below.
			new File( fname ).getParentFile().mkdirs();
			try {
				OutputStream fout = new FileOutputStream( fname );
				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);

				fout.flush();
				fout.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				fname = null ;
			} catch (IOException e) {
				e.printStackTrace();
				fname = null ;
			}
			resultBitmap.recycle();
			// null when the file could not be written
			return fname ;
		}
		/**
		 * Measures as a square of the smaller side, so 1080 by 1500 gives 1080 by 1080.
		 */
		@Override
		public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
		{
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int size = widthSize > heightSize ? heightSize :widthSize;
			Log.e( "WidthHeight", widthSize + " " + heightSize);
			setMeasuredDimension( size, size);
		}
		RectF bounds = new RectF();
		boolean outsideFrame = true ;
		// keeps the foreground covering the frame bounds
		private void constrainTranslation()
		{
			// Maps the photo's rectangle through the current matrix and moves it back wherever an
			// edge has slid inside the frame. For example, if the left edge is at 160 and the
			// frame's at 150, dx is -10. When both horizontal edges are inside, the right-edge
			// rule wins because it is assigned last.
			bounds.set( 0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
			foregroundMatrix.mapRect(bounds);
			float dx, dy;
			dx = dy = 0f;

			if( bounds.left > frameBounds.left )
				dx = frameBounds.left - bounds.left;
			if( bounds.top > frameBounds.top )
				dy = frameBounds.top  - bounds.top;
			if( bounds.right < frameBounds.right )
				dx = frameBounds.right - bounds.right;
			if( bounds.bottom < frameBounds.bottom )
				dy = frameBounds.bottom - bounds.bottom;
			foregroundMatrix.postTranslate( dx, dy );
		}
		/**
		 * Draws the background, then the frame and foreground together in an offscreen layer, then
		 * the overlay; the filtered copies replace the originals according to effectTarget.
		 */
		private void drawLayers( Canvas canvas )
		{

			if( smallBitmap != null && !smallBitmap.isRecycled() )
				if( filteredBackground != null && !filteredBackground.isRecycled() && ( effectTarget == 1 || effectTarget == 2 ) )
					canvas.drawBitmap(filteredBackground, backgroundMatrix, bitmapPaint);
				else
					canvas.drawBitmap(smallBitmap, backgroundMatrix, bitmapPaint);

			layerRect.set( 0, 0, viewSize, viewSize );
			if( frameBitmap != null && !frameBitmap.isRecycled() )
			{
				// the foreground is masked by the frame shape
				int sc = canvas.saveLayer( layerRect, null, Canvas.ALL_SAVE_FLAG);

				canvas.drawBitmap( frameBitmap, frameMatrix, bitmapPaint);
				if( mainBitmap != null && !mainBitmap.isRecycled() )
					if( filteredForeground != null && !filteredForeground.isRecycled() && ( effectTarget == 0 || effectTarget == 2 ) )
						canvas.drawBitmap(filteredForeground, foregroundMatrix, maskPaint);
					else
						canvas.drawBitmap(mainBitmap, foregroundMatrix, maskPaint);

				canvas.restoreToCount(sc);
			}
			if( overlayBitmap != null && !overlayBitmap.isRecycled() )
				canvas.drawBitmap(overlayBitmap, overlayMatrix, bitmapPaint);

		}
		@Override
		public void onDraw( Canvas canvas )
		{
			drawLayers(canvas);

			// Each text is drawn with its own matrix, then the canvas is set back to identity so
			// the next text or draw starts from a known state.
			if( showText )
			{
				for( int i = 0; i < textItems.size(); i++ )
				{
					tempMatrix.set(textItems.get(i).textMatrix);
					canvas.setMatrix( tempMatrix );
					canvas.drawText( textItems.get(i).message, textItems.get(i).xPos, textItems.get(i).yPos, textItems.get(i).paint );
					canvas.setMatrix( identityMatrix );
				}
			}

		}
		float touchX, touchY;
		/**
		 * The scale detector sees every event first. A drag moves the foreground only if the first
		 * touch landed inside frameBounds; moves that began outside return false.
		 */
		@Override
		public boolean onTouchEvent( MotionEvent event )
		{
			scaleDetector.onTouchEvent(event);
			final int action = event.getAction();
			int pointerIndex ;
			switch ( action & MotionEvent.ACTION_MASK )
			{
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_DOWN:
					float x = event.getX();
					float y = event.getY();
					touchX = x; touchY = y;
					pointerId = event.getPointerId(0);

					if( x >= frameBounds.left && x <= frameBounds.right && y >= frameBounds.top && y <= frameBounds.bottom )
						outsideFrame = false ;
					else
						outsideFrame = true ;

					break;
				case MotionEvent.ACTION_MOVE:
					if( outsideFrame )
						return false ;
					pointerIndex = event.findPointerIndex(pointerId);
					x = event.getX(pointerIndex); y = event.getY(pointerIndex);

					// Adds the finger's movement since the last event, then clamps so the
					// foreground keeps covering the frame.
					foregroundMatrix.postTranslate( x -touchX, y - touchY  );
					constrainTranslation();
					touchX = x ;
					touchY = y ;
					invalidate();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// When the tracked finger lifts, tracking switches to the other pointer,
					// either index 1 or 0, and its position becomes the new reference so the
					// picture does not jump.
					final int pointerIndex1 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId1 = event.getPointerId(pointerIndex1);
					if (pointerId1 == pointerId)
					{
						final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
						touchX = event.getX(newPointerIndex);
						touchY = event.getY(newPointerIndex);
						pointerId = event.getPointerId(newPointerIndex);
					}
					break;
				case MotionEvent.ACTION_UP:
					pointerId = 1;

					break;
				case MotionEvent.ACTION_CANCEL:
					pointerId = 1 ;
					break ;
				default :
					break;
			}
			return true;
		}
		float[] matrixValues = new float[9];
		private ScaleGestureDetector scaleDetector ;
		/**
		 * Clamps each step's factor to 0.1 through 5 and scales the foreground about the frame's
		 * center. If the x scale then drops below minScale it is scaled back up: with minScale
		 * 0.75, a current 0.8 and a factor 0.9 give 0.72, which is multiplied by 0.75 / 0.72 to
		 * get 0.75.
		 */
		private class ScaleListener extends
				ScaleGestureDetector.SimpleOnScaleGestureListener
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float scale = detector.getScaleFactor();
				boolean scalingFurther = detector.isInProgress();
				float[] center = getCenterPoint();
				float MIN_SCALE = 0.1f;
				float MAX_SCALE = 5.0f;
				scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
				foregroundMatrix.postScale( scale, scale, center[0], center[1] );

				// matrixValues[0] is the x scale; it equals the true scale here because the
				// foreground matrix only ever gets scales and translations.
				foregroundMatrix.getValues(matrixValues);
				if( matrixValues[0] < minScale )
					foregroundMatrix.postScale( minScale/matrixValues[0], minScale/matrixValues[0], center[0], center[1] );

				constrainTranslation();
				invalidate();
				return true;
			}
		}
	}

	/**
	 * Makes mutable ARGB copies of both images if they are missing, makes sure the effect list
	 * exists, and builds a filter adapter. Each click repaints the originals onto the copies
	 * before filtering, so effects replace each other instead of stacking.
	 */
	void initFilters()
	{
		AdsManager.trackAction();

		if( filteredForeground == null )
			filteredForeground = mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if( filteredBackground == null )
			filteredBackground = smallBitmap.copy(Bitmap.Config.ARGB_8888, true);

		if( EffectFragment.effectItems == null )
			EffectFragment.createEffectItems();

		filterAdapter = new FilterAdapter(FilterItems.filterList, new FilterAdapter.FilterClickListener()
		{
			@Override
			public void onFilterClick(int position)
			{
				if( filteredForeground == null )
					filteredForeground = mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
				else
				{
					// The copy was made from mainBitmap, so drawing the original at the origin
					// covers it exactly; after a foreground replacement the copy is null and is
					// recreated instead.
					Canvas canvas = new Canvas( filteredForeground);
					canvas.drawBitmap( mainBitmap, 0, 0, new Paint() );
				}

				if( filteredBackground == null )
					filteredBackground = smallBitmap.copy(Bitmap.Config.ARGB_8888, true);
				else
				{
					Canvas canvas = new Canvas( filteredBackground);
					canvas.drawBitmap( smallBitmap, 0, 0, new Paint() );
				}

				// the first 34 entries are EffectFragment filters, the rest are HDR light filters
				if( position <= 33 )
				{
					EffectFragment.applyEffect( position, filteredForeground, PipActivity.this);
					EffectFragment.applyEffect( position, filteredBackground, PipActivity.this);
				}
				else
				{
					if( hdrHelper == null )
						hdrHelper = new HdrLightHelper( context );
					// Subtracting 34 turns the list position into an index among the HDR light
					// filters.
					hdrHelper.applyFilter( filteredForeground, position - 34 );
					hdrHelper.applyFilter( filteredBackground, position - 34 );
				}
				pipView.invalidate();
			}
		}, R.color.lib_footer_second_bg , R.color.lib_footer_button_color_pressed, 100, false);

		filterAdapter.setSelectedIndexListener(new FilterAdapter.SelectedIndexListener() {
			@Override
			public void selectedIndexChanged(int selectedIndex)
			{
				selectedFilter = selectedIndex;
			}
		});
	}

	private void loadNativeAd(NativeAd nativeAd) {
	}

	private void setupViews() {
	}

	/**
	 * Shows a progress dialog, posts saveCollage to the UI thread from the worker thread, and then
	 * acts on the action code and savedPath in onPostExecute; the action arrives as the first
	 * Integer parameter.
	 */
	private class SaveImageTask extends AsyncTask< Object, Object, Object>
	{
		int action = 0 ;
		ProgressDialog progressDialog;
		@Override
		protected Object doInBackground( Object... params )
		{
			if( params != null )
				action = (Integer) params[0];

			// drawing touches the views, so it runs on the UI thread
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					savedPath = pipView.saveCollage();
				}
			});

			return null;
		}
		String savedPath = null ;
		@Override
		protected void onPostExecute( Object result )
		{
			try
			{
				// Any exception from dismissing the dialog, for example after its window is gone,
				// is swallowed so the result handling still runs.
				if( progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
			}
			catch(Exception e){}

			// Only the share action opens SaveActivity with the written path; a failed write shows
			// the error message instead.
			if( action == saveAction )
				super.onPostExecute( result );
			else if( action == shareAction && savedPath == null )
				Toast.makeText( context, getString(R.string.error_msg), Toast.LENGTH_LONG ).show();
			else if( action == shareAction )
				openSaveActivity( savedPath );
		}
		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog( context );
			progressDialog.setMessage( "Saving image ..." );
			progressDialog.show();
		}
	}
	/**
	 * Parses the saved file path into a Uri and passes it as the intent data to SaveActivity.
	 */
	void openSaveActivity( String savedPath )
	{
		Uri result = Uri. parse(savedPath);
		Log.e("URI PATH", result.toString());
		Intent intent = new Intent(PipActivity.this, SaveActivity.class);
		intent.setData(result);
		startActivity(intent);
	}

}
