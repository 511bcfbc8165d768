/*
 * Runs PipActivity end to end under Robolectric, starting it with a generated three-band photo
 * through the intent extras. The tests read pixels back from the rendered editor, the sticker
 * container or the saved file to check frames, filters, picture replacement, drag and pinch,
 * stickers, text, saving, back handling and recreation. Helpers build raw touch events, answer
 * pickers through the shadow activity and call idle() after each UI step, because fragment changes
 * and posted work run only when the main looper is drained. Colour checks allow a tolerance for
 * blur, filters and antialiasing.
 */
package com.evrenex.collagemaker.photoeditor.pipcameralib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrenex.collagemaker.photoeditor.ninesquare.SaveActivity;
import com.wrongturn.magicphotolab.R;

import lib.collage.editor.common.sticker.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so that a test can recreate the running activity.
     */
    ActivityController<PipActivity> controller;

    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW, CYAN = Color.CYAN;

    /** A 400x200 photo of three upright bands: x 0..150, 150..250, 250..400. */
    File photo(String name, int c1, int c2, int c3) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        File f = tmp.newFile(name);
        int[] px = new int[400 * 200];
        // The pixels are row-major, so i % 400 is the column.
        for (int i = 0; i < px.length; i++) px[i] = i % 400 < 150 ? c1 : i % 400 < 250 ? c2 : c3;
        bmp.setPixels(px, 0, 400, 0, 0, 400, 200);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    PipActivity start(String path) {
        // The same extras that MainActivity sends to this editor.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.wrongturn.magicphotolab", PipActivity.class.getName())
                .putExtra("selectedImagePath", path).putExtra("MAX_SIZE", 400);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(PipActivity.class, intent).setup();
        return controller.get();
    }

    PipActivity start() throws Exception {
        return start(photo("photo.png", RED, GREEN, BLUE).getPath());
    }

    static void idle() {
        // Runs every task posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the editor shows, at the view's 320 px side. */
    static Bitmap render(PipActivity a) {
        Bitmap bmp = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        a.pipView.draw(new Canvas(bmp));
        return bmp;
    }

    static void assertColor(Bitmap bmp, int x, int y, int expected) {
        int c = bmp.getPixel(x, y);
        String msg = String.format("at %d,%d: %08x, expected %08x", x, y, c, expected);
        // Each of red, green and blue must be within 39 of the expected value; alpha is ignored.
        assertTrue(msg, Math.abs(Color.red(c) - Color.red(expected)) < 40 && Math.abs(Color.green(c) - Color.green(expected)) < 40
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 40);
    }

    static void touch(View v, int action, float... xy) {
        // One pointer per (x, y) pair; an odd last value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids match indexes, so the pointer index encoded in a POINTER_DOWN action names the
            // finger with the same id.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // No meta state, buttons, flags or edge flags; x and y precision are 1.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Dispatching lets the view's touch listener and onTouchEvent both see the event.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void opensPhotoInFrameOverBlurredBackground() throws Exception {
        PipActivity a = start();
        Bitmap shown = render(a);
        assertColor(shown, 100, 160, RED);   // photo through the mask: its left band
        assertColor(shown, 160, 30, GREEN);  // background: the photo's centre square
        assertColor(shown, 75, 160, 0xFFF06292); // overlay ring around the mask
        int edge = shown.getPixel(80, 30);   // blurred: the red/green edge of the background is a blend
        // Both channels above 50 means the pixel is neither the pure red nor the pure green of the
        // photo.
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 50 && Color.green(edge) > 50);
    }

    @Test
    public void undecodablePhotoShowsMessageAndCloses() throws Exception {
        // An empty file, so decoding it fails.
        File bad = tmp.newFile("bad.jpg");
        PipActivity a = start(bad.getPath());
        assertEquals("Could not load the photo, please use another GALLERY app!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void frameListShowsEveryFrameAndChoosingOneChangesMaskOverlayAndOffsets() throws Exception {
        PipActivity a = start();
        RecyclerView list = a.findViewById(R.id.pip_recyler);
        // All thumbnails fit on screen, so the laid-out children are the whole list.
        assertEquals(PipResources.maskIds.length, list.getChildCount());
        list.getChildAt(3).performClick();   // the last thumbnail: the wide frame at the top left
        idle();
        Bitmap shown = render(a);
        assertColor(shown, 100, 42, Color.WHITE);  // its overlay
        assertColor(shown, 200, 100, BLUE);        // photo through its mask
        assertColor(shown, 220, 200, GREEN);       // below it the background shows now
        assertColor(shown, 75, 160, RED);
    }

    @Test
    public void dragAndPinchMoveAndZoomThePhotoWhichKeepsCoveringTheFrame() throws Exception {
        PipActivity a = start();
        View v = a.pipView;
        Bitmap shown = render(a);                  // centred in the frame (80..240): its bands' edges at 120 and 200
        // The photo is scaled to cover the 160 px frame: 200 px of height becomes 160, a scale of
        // 0.8, so the 320 px width centred on 160 spans 0..320 and the band edges 150 and 250 land
        // at 120 and 200.
        assertColor(shown, 115, 160, RED);
        assertColor(shown, 125, 160, GREEN);
        assertColor(shown, 195, 160, GREEN);
        assertColor(shown, 205, 160, BLUE);
        touch(v, MotionEvent.ACTION_DOWN, 160, 160);
        touch(v, MotionEvent.ACTION_MOVE, 200, 160);
        touch(v, MotionEvent.ACTION_UP, 200, 160);
        // The red edge moved from 120 to 160, so 155 is red.
        assertColor(render(a), 155, 160, RED);     // moved 40 px right
        touch(v, MotionEvent.ACTION_DOWN, 160, 160);
        // The photo may move right by only 80 px before its left edge meets the frame at 80,
        // leaving red from 80 to 200 and green from 200 to 280. With 160 px of height in a 160 px
        // frame it cannot move vertically at all.
        touch(v, MotionEvent.ACTION_MOVE, 900, -600);
        touch(v, MotionEvent.ACTION_UP, 900, -600);
        shown = render(a);
        assertColor(shown, 85, 160, RED);          // left edge stopped at the frame's edge
        assertColor(shown, 150, 160, RED);
        assertColor(shown, 100, 235, RED);         // and no room upwards: the bottom stays covered
        assertColor(shown, 235, 160, GREEN);
        pinch(v, 300, 360, 620);                   // two fingers apart: zoomed in twice about the frame's centre
        assertColor(render(a), 235, 160, RED);
        pinch(v, 900, 860, 290);                   // together: not below the size that covers the frame
        shown = render(a);
        // The same checks as after the clamped drag, so the photo is back at the covering size
        // with its left edge on the frame.
        assertColor(shown, 85, 160, RED);
        assertColor(shown, 235, 160, GREEN);
        assertColor(shown, 100, 85, RED);
    }

    static int hash(Bitmap bmp) {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // A fingerprint of every pixel, so two renders that differ give different values.
        return Arrays.hashCode(px);
    }

    static void clickRow(RecyclerView list, int position) {
        // Rows off screen have no holder, so the list scrolls and binds the row before it is
        // looked up.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void everyFilterAppliesItsOwnEffectToTheChosenLayers() throws Exception {
        PipActivity a = start();
        Bitmap original = render(a);
        a.findViewById(R.id.button_pip_adj).performClick();
        idle();
        RecyclerView list = a.findViewById(R.id.pip_filter_recycler_view);
        // The loop below clicks each of these 40 rows.
        assertEquals(34 + 6, list.getAdapter().getItemCount());
        // The button backgrounds show which layers are targeted: the photo-only button starts
        // unselected.
        assertEquals(a.getColor(R.color.bottom_menu_bg), ((ColorDrawable) a.findViewById(R.id.button_pip_fx_fg).getBackground()).getColor());
        assertEquals(a.getColor(R.color.footer_button_color_pressed),   // "Both", the starting target, shows selected
                ((ColorDrawable) a.findViewById(R.id.button_pip_fx_both).getBackground()).getColor());
        HashSet<Integer> seen = new HashSet<>();
        seen.add(hash(original));
        for (int i = 0; i < 40; i++) {
            clickRow(list, i);
            int h = hash(render(a));
            // Row 0 must leave the picture as it was; every other row must give a picture not seen
            // before, so no two filters look alike.
            assertTrue("filter " + i, i == 0 ? h == hash(original) : seen.add(h));
        }
        clickRow(list, 2);
        Bitmap both = render(a);   // sepia on the photo and the background
        a.findViewById(R.id.button_pip_fx_fg).performClick();
        Bitmap shown = render(a);
        // With only the photo targeted, the photo keeps the filter while the background goes back
        // to the original.
        assertEquals(both.getPixel(100, 160), shown.getPixel(100, 160));
        assertEquals(original.getPixel(160, 30), shown.getPixel(160, 30));
        a.findViewById(R.id.button_pip_fx_bg).performClick();
        shown = render(a);
        assertEquals(original.getPixel(100, 160), shown.getPixel(100, 160));
        assertEquals(both.getPixel(160, 30), shown.getPixel(160, 30));
        // Proves that the filter changes both spots, otherwise the equality checks above would
        // prove nothing.
        assertNotEquals(both.getPixel(160, 30), original.getPixel(160, 30));
        assertNotEquals(both.getPixel(100, 160), original.getPixel(100, 160));
    }

    @Test
    public void replacesPhotoOrBackgroundWithPickedPhoto() throws Exception {
        PipActivity a = start();
        // Choice 0 replaces the photo with request code 443; choice 1 replaces the background with
        // 221.
        pick(a, 0, 443, photo("fg.png", YELLOW, YELLOW, YELLOW));
        Bitmap shown = render(a);
        assertColor(shown, 100, 160, YELLOW);
        assertColor(shown, 160, 30, GREEN);
        pick(a, 1, 221, photo("bg.png", CYAN, CYAN, CYAN));
        shown = render(a);
        assertColor(shown, 100, 160, YELLOW);
        assertColor(shown, 160, 30, CYAN);
        pick(a, 0, 443, tmp.newFile("broken.png"));   // a picked file that can't be decoded keeps the photo
        // sameAs needs every pixel to be equal.
        assertTrue(render(a).sameAs(shown));
    }

    @Test
    public void backgroundThatCannotBeDecodedIsKeptAndFiltersStillWork() throws Exception {
        PipActivity a = start();
        Bitmap shown = render(a);
        pick(a, 1, 221, tmp.newFile("broken.png"));
        assertTrue(render(a).sameAs(shown));
        a.findViewById(R.id.button_pip_adj).performClick();
        idle();
        clickRow(a.findViewById(R.id.pip_filter_recycler_view), 2);
        // The filter still reaches the background that was kept.
        assertNotEquals(shown.getPixel(160, 30), render(a).getPixel(160, 30));
    }

    void pick(PipActivity a, int choice, int requestCode, File picked) {
        a.findViewById(R.id.button_pip_replace).performClick();
        // The choice is the row position in the replace dialog's list.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, choice, choice);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // The started intent wraps the GET_CONTENT request in EXTRA_INTENT.
        Intent asked = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        // The result goes to the outer intent that was started.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    void addStickers(PipActivity a, int... cells) {
        a.findViewById(R.id.button_pip_sticker).performClick();
        idle();
        GridView grid = a.findViewById(R.id.lib_sticker_grid);
        // Clicks each cell's laid-out child, so only cells on screen can be used.
        for (int c : cells)
            grid.performItemClick(grid.getChildAt(c), c, c);
        a.findViewById(R.id.lib_sticker_ok).performClick();
        idle();
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    static void drag(View v, float x, float y, float toX, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // The midpoint step makes the move pass the slop before it reaches the target.
        touch(v, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    static Bitmap renderView(View v) {
        // Drawn at the view's own size, unlike render.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void stickersArePickedPlacedDraggedScaledRotatedFlippedAndRemoved() throws Exception {
        PipActivity a = start();
        addStickers(a, 0, 1);   // a red disc, then a green square on top, both in the middle
        ViewGroup stickers = a.findViewById(R.id.sticker_view_container);
        assertEquals(2, stickers.getChildCount());
        // Confirming the stickers hides the picker page.
        assertFalse(a.stickerFragment.isVisible());
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        drag(stickers, cx, cy, cx + 40, cy - 85);          // the green one, 96 px wide
        Bitmap shown = renderView(stickers);
        // The red disc stays in the middle, below the spot where the green square was.
        assertColor(shown, (int) cx, (int) cy + 30, 0xFFE53935);
        assertColor(shown, (int) cx + 40, (int) cy - 85, 0xFF43A047);
        tap(stickers, cx + 88, cy - 133);                 // its flip icon, top right
        Matrix m = ((StickerView) stickers.getChildAt(1)).getStickerData().getCanvasMatrix();
        float[] v = new float[9];
        m.getValues(v);
        // A negative x scale means the sticker is mirrored horizontally.
        assertTrue(v[Matrix.MSCALE_X] < 0);
        // its bottom-right handle, 68 px from the centre at 45 degrees, to 102 px straight below: 1.5 times, turned 45 degrees
        drag(stickers, cx + 88, cy - 37, cx + 40, cy - 85 + 102);
        shown = renderView(stickers);
        assertColor(shown, (int) cx + 40, (int) cy - 85 + 60, 0xFF43A047);
        // The 96 px square at 1.5 times is 144 px wide, so its half-side is 72. After the
        // 45-degree turn the point 92 px away along the diagonal lies beyond that side and is
        // transparent, while the point 60 px below is inside.
        assertEquals(0, Color.alpha(shown.getPixel((int) cx + 40 + 65, (int) cy - 85 + 65)));
        tap(stickers, cx, cy + 30);                       // the red disc comes to the front
        // The front sticker is the last child; the centre of its bitmap shows the disc's colour.
        assertEquals(0xFFE53935, ((StickerView) stickers.getChildAt(1)).bitmap.getPixel(48, 48));
        // The disc is selected now, so this is its remove icon.
        tap(stickers, cx - 48, cy - 48);                  // its remove icon, top left
        assertEquals(1, stickers.getChildCount());
    }

    void addText(PipActivity a, String text) {
        // Opens the font page, types the text and confirms it in the editor.
        a.findViewById(R.id.button_pip_text).performClick();
        idle();
        typeText(a, text);
        editorControl(a, true);
    }

    static void typeText(PipActivity a, String text) {
        ((EditText) a.findViewById(R.id.lib_font_text)).setText(text);
        a.findViewById(R.id.lib_font_ok).performClick();
        idle();
    }

    /** The editor's OK (top right) or cancel (top left) control. */
    static void editorControl(PipActivity a, boolean ok) {
        // The same 28 dp offset at which TextEditorView draws its controls.
        float c = 28 * a.getResources().getDisplayMetrics().density;
        tap(a.textEditor, ok ? a.textEditor.getWidth() - c : c, c);
    }

    static int whitePixels(Bitmap bmp) {
        int n = 0;
        for (int y = 0; y < bmp.getHeight(); y++)
            for (int x = 0; x < bmp.getWidth(); x++)
                if ((bmp.getPixel(x, y) & 0xE0E0E0) == 0xE0E0E0)
                    n++;
        return n;
    }

    @Test
    public void textIsAddedEditedByTapKeptByOkAndEditDroppedByCancel() throws Exception {
        PipActivity a = start();
        a.findViewById(R.id.button_pip_text).performClick();
        idle();
        // The text editor is added over the main layout while it is open.
        assertEquals(a.findViewById(R.id.layout_pip_main), a.textEditor.getParent());
        assertTrue(a.fontFragment.isVisible());
        ListView fonts = a.findViewById(R.id.lib_font_list);   // names light on the dark page
        assertEquals(Color.WHITE, ((TextView) fonts.getChildAt(0)).getCurrentTextColor());
        typeText(a, "Hello");
        // OK on the font page removes its view.
        assertNull(a.fontFragment.getView());
        // The new text was placed at the editor's centre, so a tap there hands it back for
        // editing.
        tap(a.textEditor, a.textEditor.getWidth() / 2f, a.textEditor.getHeight() / 2f);
        assertEquals("Hello", ((EditText) a.findViewById(R.id.lib_font_text)).getText().toString());
        typeText(a, "Bye");
        assertEquals(0, whitePixels(render(a)));        // the editor shows it, not the picture
        editorControl(a, true);
        // OK takes the editor out of the layout.
        assertNull(a.textEditor.getParent());
        assertEquals("Bye", a.textItems.get(0).message);
        assertTrue(whitePixels(render(a)) > 50);
        a.findViewById(R.id.button_pip_text).performClick();
        idle();
        typeText(a, "More");
        // Cancel drops the new text and keeps the list as it was.
        editorControl(a, false);
        assertEquals(1, a.textItems.size());
        assertEquals("Bye", a.textItems.get(0).message);
    }

    @Test
    public void savesPictureWithTextAndStickersAndOpensIt() throws Exception {
        // AsyncTask work runs on the calling thread, so the save ends within the click and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PipActivity a = start();
        addText(a, "Hi");
        addStickers(a, 3);      // a yellow square
        ViewGroup stickers = a.findViewById(R.id.sticker_view_container);
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        drag(stickers, cx, cy, cx, cy - 100);
        a.findViewById(R.id.button_save_pip_image).performClick();
        idle();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), opened.getComponent().getClassName());
        File saved = new File(opened.getData().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                a.getString(R.string.directory)), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1080, picture.getWidth());
        assertEquals(1080, picture.getHeight());
        assertColor(picture, 540, 540 - 337, 0xFFFDD835);   // the sticker, 100 px above the middle at 1080/320 scale
        // A 400x200 crop around the centre, x 340..740 and y 440..640.
        assertTrue(whitePixels(Bitmap.createBitmap(picture, 340, 440, 400, 200)) > 200);  // the text, in the middle
        // 200 in the picture is about 59 in the 320 px view. That is outside the frame, in the
        // background, where the photo's centre square puts red from 0 to 80.
        assertColor(picture, 200, 540, RED);
        SaveActivity shows = Robolectric.buildActivity(SaveActivity.class, opened).setup().get();
        // The save screen loads the written file.
        assertNotNull(((ImageView) shows.findViewById(R.id.glitter_saved_image)).getDrawable());
    }

    @Test
    public void aPictureThatCannotBeWrittenShowsTheErrorAndOpensNothing() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PipActivity a = start();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file sits where the picture directory should be, so the picture cannot be
        // written there.
        assertTrue(new File(pictures, a.getString(R.string.directory)).createNewFile());
        a.findViewById(R.id.button_save_pip_image).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitDialogYesSavesToo() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PipActivity a = start();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), a.getString(R.string.directory));
        a.onBackPressed();      // closes the frame list
        a.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit dialog spans the full width of the window.
        assertEquals(a.getWindow().getDecorView().getWidth(), dialog.getWindow().getDecorView().getWidth());
        dialog.findViewById(R.id.btnYes).performClick();
        idle();
        // Exactly one picture was written.
        assertEquals(1, dir.list().length);
        assertEquals(1080, BitmapFactory.decodeFile(dir.listFiles()[0].getPath()).getWidth());
    }

    @Test
    public void backClosesFontThenStickersThenEditorThenPanelThenAsksToExit() throws Exception {
        PipActivity a = start();
        // Opens the font page, the sticker page and then the frame panel, so back has three layers
        // to close.
        a.findViewById(R.id.button_pip_text).performClick();
        a.findViewById(R.id.button_pip_sticker).performClick();
        a.findViewById(R.id.button_pip).performClick();
        idle();
        ViewFlipper panels = a.findViewById(R.id.pip_view_flipper);
        a.onBackPressed();
        idle();
        assertNull(a.fontFragment.getView());
        assertTrue(a.stickerFragment.isVisible());
        a.onBackPressed();
        idle();
        assertTrue(a.stickerFragment.isHidden());
        assertNotNull(a.textEditor.getParent());
        a.onBackPressed();
        // Back from the editor discards it and clears the field.
        assertNull(a.textEditor);
        assertEquals(0, panels.getDisplayedChild());
        a.onBackPressed();
        // Back from the first panel moves the flipper to child 2 instead of asking to exit.
        assertEquals(2, panels.getDisplayedChild());
        assertNull(ShadowDialog.getLatestDialog());
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btnNo).performClick();
        // No leaves without saving.
        assertTrue(a.isFinishing());
    }

    @Test
    public void textsAndStickersAreBackAfterRecreate() throws Exception {
        PipActivity a = start();
        addText(a, "Kept");
        addStickers(a, 3, 1);
        ViewGroup stickers = a.findViewById(R.id.sticker_view_container);
        // Drags the green square, the top sticker, to (60, 100).
        drag(stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f, 60, 100);
        controller.recreate();
        a = controller.get();
        idle();
        assertEquals("Kept", a.textItems.get(0).message);
        assertTrue(whitePixels(render(a)) > 50);
        stickers = a.findViewById(R.id.sticker_view_container);
        assertEquals(2, stickers.getChildCount());
        // After the recreate each sticker is where it was left: green at its new place, yellow
        // still in the middle.
        assertColor(renderView(stickers), 60, 100, 0xFF43A047);
        assertColor(renderView(stickers), stickers.getWidth() / 2, stickers.getHeight() / 2, 0xFFFDD835);
        a.findViewById(R.id.button_pip_text).performClick();   // and again with the font page open
        idle();
        // The font page is open before the second recreate, and the text and stickers must survive
        // that too.
        assertNotNull(a.findViewById(R.id.lib_font_text));
        controller.recreate();
        a = controller.get();
        idle();
        assertEquals("Kept", a.textItems.get(0).message);
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.sticker_view_container)).getChildCount());
    }

    /** One finger held at (100, 160), the other moved along y = 160 through the given x. */
    static void pinch(View v, float... x) {
        touch(v, MotionEvent.ACTION_DOWN, 100, 160);
        // The action carries pointer index 1 in its high bits, so the second finger is the one
        // that went down.
        touch(v, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 160, x[0], 160);
        for (float xi : x)
            touch(v, MotionEvent.ACTION_MOVE, 100, 160, xi, 160);
        // The second finger lifts first, then the first.
        touch(v, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 160, x[x.length - 1], 160);
        touch(v, MotionEvent.ACTION_UP, 100, 160);
    }
}
