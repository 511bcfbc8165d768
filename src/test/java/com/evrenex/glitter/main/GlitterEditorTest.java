/*
 * Runs the glitter editor on the 400 x 300 quadrant photo through opening a crop, painting with
 * every pen at two brush sizes, erasing a band, the five photo adjustments, the layers drawer and
 * the back-button flow. Each test opens the editor through Editor.open. Results are judged mostly
 * by rendering views into bitmaps and then counting painted pixels or comparing whole bitmaps. The
 * tests treat draw as the glitter stroke layer, userImageView as the bare photo and complete_img
 * as the composite of photo, strokes and layers, so comparing the last two shows whether anything
 * lies over the photo.
 */
package com.evrenex.glitter.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.view.component.StickerView;

import com.evrenex.collagemaker.photoeditor.ninesquare.SaveActivity;
import com.evrenex.glitter.widgets.CrystalSeekbar;
import com.wrongturn.magicphotolab.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GlitterEditorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private GlitterActivity open() throws Exception {
        return Editor.open(Editor.photo(tmp, 400, 300), Editor.FULL);
    }

    /** Painted (non-transparent) pixels within r of (cx, cy). */
    private static int painted(Bitmap b, int cx, int cy, int r) {
        int n = 0;
        // Scans from cx - r up to but not including cx + r on each axis, clipped to the bitmap, so
        // at most a 2r by 2r square. For r = 20 at x = 300 that is columns 280 to 319.
        for (int x = Math.max(0, cx - r); x < Math.min(b.getWidth(), cx + r); x++) {
            for (int y = Math.max(0, cy - r); y < Math.min(b.getHeight(), cy + r); y++) {
                // Shifting right by 24 with >>> keeps only the alpha byte, unsigned, so any
                // non-zero alpha counts, even a faint edge.
                if (b.getPixel(x, y) >>> 24 != 0) n++;
            }
        }
        return n;
    }

    @Test
    public void opensTheCroppedPartFittedToTheCanvas() throws Exception {
        // The fractions take x 100 to 300 and y 0 to 150, a 200 x 150 part with ratio 4:3 that
        // straddles the red and green quadrants.
        GlitterActivity a = Editor.open(Editor.photo(tmp, 400, 300), "0.25:0.0:0.5:0.5");
        View img = a.findViewById(R.id.complete_img);
        // The 4:3 part is fitted by width, so the image view fills the middle layout's width and
        // is three quarters as tall.
        assertEquals(a.findViewById(R.id.lay_middle).getWidth(), img.getWidth());
        assertEquals(img.getWidth() * 3 / 4, img.getHeight());
        Bitmap b = Editor.pixels(img);
        int w = b.getWidth() - 1, h = b.getHeight() - 1;
        // The left half must be red and the right half green, checked at the corners and 5 px
        // either side of the middle column, where photo x = 200 lands.
        assertEquals(Editor.RED, b.getPixel(0, 0));
        assertEquals(Editor.RED, b.getPixel(w / 2 - 5, h));
        assertEquals(Editor.GREEN, b.getPixel(w / 2 + 5, 0));
        assertEquals(Editor.GREEN, b.getPixel(w, h));
    }

    @Test
    public void everyPenLoadsItsBrushesAndTapsAndDragsPaintGlitter() throws Exception {
        GlitterActivity a = open();
        Editor.click(a.findViewById(R.id.rel_pen));
        RecyclerView pens = a.findViewById(R.id.recycle_pen);
        // Every pen row, tapped from last to first, must leave a non-empty list of brush bitmaps
        // with none null.
        for (int i = pens.getAdapter().getItemCount() - 1; i >= 0; i--) {
            Editor.row(pens, i);
            assertFalse(a.bitmaps.isEmpty());
            for (Bitmap b : a.bitmaps) {
                assertNotNull("pen " + i, b);
            }
        }
        View draw = a.findViewById(R.id.draw);
        // Maximum brush size for three taps at x 60, then minimum size for three at x 230, both at
        // y 40, 120 and 200.
        Editor.slide(a.findViewById(R.id.sb_penBrushSize), 1f);
        for (int i = 0; i < 3; i++) {
            Editor.touch(draw, 60, 40 + 80 * i);
        }
        Editor.slide(a.findViewById(R.id.sb_penBrushSize), 0f);
        for (int i = 0; i < 3; i++) {
            Editor.touch(draw, 230, 40 + 80 * i);
        }
        Bitmap b = Editor.pixels(draw);
        // Each count covers a 160 px square around its column. The big brush must paint more than
        // 1.5 times as many pixels, while the small one must still paint some.
        int big = painted(b, 80, 120, 80), small = painted(b, 240, 120, 80);
        assertTrue(big + " vs " + small, big > 1.5 * small && small > 0);
        // Nothing is painted around x 300 before the drag, so paint there afterwards proves the
        // drag painted along its path to x 300.
        assertEquals(0, painted(b, 300, 120, 20));
        Editor.touch(draw, 130, 120, 200, 120, 300, 120);
        assertTrue(painted(Editor.pixels(draw), 300, 120, 20) > 0);

        View img = a.findViewById(R.id.complete_img), photo = a.findViewById(R.id.userImageView);
        // With glitter drawn, the composite differs from the bare photo. At opacity 0 they match
        // pixel for pixel, so the opacity slider controls how the strokes show in the composite.
        assertFalse(Editor.pixels(img).sameAs(Editor.pixels(photo)));
        Editor.slide(a.findViewById(R.id.sb_penOpacity), 0f);
        assertTrue(Editor.pixels(img).sameAs(Editor.pixels(photo)));
    }

    @Test
    public void theEraserClearsGlitterAlongItsPathAtItsSizeAndEraseAllClearsAll() throws Exception {
        GlitterActivity a = open();
        View draw = a.findViewById(R.id.draw);
        // A 10 by 8 grid of taps 30 px apart, x 20 to 290 and y 20 to 230, covers the area the
        // eraser band crosses.
        for (int x = 20; x < 320; x += 30) {
            for (int y = 20; y < 240; y += 30) {
                Editor.touch(draw, x, y);
            }
        }
        Bitmap before = Editor.pixels(draw);
        assertTrue(painted(before, 160, 120, 10) > 0);
        Editor.click(a.findViewById(R.id.rel_eraser));
        CrystalSeekbar size = a.findViewById(R.id.sb_eraseSize);
        Editor.slide(size, 0.5f);
        // The test takes the seekbar value as the eraser's diameter. Requiring a radius over 15 px
        // keeps the band wider than the 30 px tap spacing, so some taps fall inside it.
        float half = size.getSelectedMinValue().intValue() / 2f;
        assertTrue(half > 15);
        // One stroke along y = 120 spans the whole checked width.
        Editor.touch(draw, 0, 120, 160, 120, 319, 120);
        Bitmap after = Editor.pixels(draw);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                // Because the stroke spans every checked x, only the distance from y = 120
                // matters. Pixels within 1 px of the band edge are left unchecked.
                float d = Math.abs(y - 120);
                if (d < half - 1) {
                    assertEquals(0, after.getPixel(x, y) >>> 24);
                } else if (d > half + 1) {
                    // Outside the band every pixel must be unchanged.
                    assertEquals(before.getPixel(x, y), after.getPixel(x, y));
                }
            }
        }
        Editor.click(a.findViewById(R.id.btn_eraseAll));
        // A 320 px square around the centre, clipped to the view, must be wholly transparent after
        // erase all.
        assertEquals(0, painted(Editor.pixels(draw), 160, 120, 160));
    }

    @Test
    public void eachAdjustmentChangesThePhotoKeepsItsValueAndResets() throws Exception {
        GlitterActivity a = open();
        Editor.click(a.findViewById(R.id.rel_adjust));
        View photo = a.findViewById(R.id.userImageView);
        CrystalSeekbar slider = a.findViewById(R.id.seek_adjust);
        int[] icons = {R.id.btn_brightness, R.id.btn_contrast, R.id.btn_satu, R.id.btn_warmth, R.id.btn_blur};
        int[] names = {R.string.txt1, R.string.txt2, R.string.txt3, R.string.txt4, R.string.txt6};
        // Slider positions, one per adjustment; each must change the photo from what the previous
        // adjustment left.
        float[] at = {0.2f, 0.25f, 0.1f, 0.8f, 0.7f};
        int[] values = new int[5];
        Bitmap last = Editor.pixels(photo);
        for (int i = 0; i < 5; i++) {
            Editor.click(a.findViewById(icons[i]));
            Editor.slide(slider, at[i]);
            values[i] = slider.getSelectedMinValue().intValue();
            Bitmap now = Editor.pixels(photo);
            assertFalse("adjustment " + i, now.sameAs(last));
            // last stays at the warmth result, so the blur change is compared with it, and the
            // cancel at the end is expected to return to it.
            if (i < 4) {
                last = now;
            }
        }
        // Revisiting each icon restores that adjustment's stored slider value and its caption.
        for (int i = 0; i < 5; i++) {
            Editor.click(a.findViewById(icons[i]));
            assertEquals(values[i], slider.getSelectedMinValue().intValue());
            assertEquals(a.getString(names[i]), ((TextView) a.findViewById(R.id.txt_effect)).getText());
        }
        // Cancel sets the slider to 0 and brings the photo back to its state after warmth, so it
        // undoes only the current adjustment.
        Editor.click(a.findViewById(R.id.btn_cancel));
        assertEquals(0, slider.getSelectedMinValue().intValue());
        assertTrue(Editor.pixels(photo).sameAs(last));
    }

    @Test
    public void theLayersDrawerListsTheLayersAndARowShowsOrHidesOne() throws Exception {
        GlitterActivity a = open();
        // Adds a sticker from tab 1, then a text layer.
        StickerView sticker = Editor.addSticker(a, 1, 0);
        Editor.addText(a, "Hello");
        View toggle = a.findViewById(R.id.btn_layControls), drawer = a.findViewById(R.id.lay_container);
        View img = a.findViewById(R.id.complete_img);
        Editor.click(toggle);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(View.GONE, toggle.getVisibility());
        ViewGroup list = a.findViewById(R.id.glitter_layer_list);
        // Rows run newest first: the text added second is row 0 and the sticker is row 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Hello", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(a.getString(R.string.glitter_sticker), ((TextView) list.getChildAt(1)).getText().toString());
        Bitmap shown = Editor.pixels(img);
        // Tapping the sticker row hides that sticker and changes the composite; a second tap shows
        // it again and restores the composite exactly.
        Editor.click(list.getChildAt(1));
        assertEquals(View.INVISIBLE, sticker.getVisibility());
        assertFalse(Editor.pixels(img).sameAs(shown));
        Editor.click(list.getChildAt(1));
        assertTrue(Editor.pixels(img).sameAs(shown));

        Editor.click(a.findViewById(R.id.glitter_layers_close));
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        Editor.addSticker(a, 2, 0);
        Editor.click(toggle);
        // Reopening the drawer rebuilds the list, which now holds three rows.
        assertEquals(3, list.getChildCount());
    }

    /**
     * The exit dialog is the latest dialog, told apart by its yes button.
     */
    private static Dialog exitDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && d.findViewById(R.id.btnYes) != null);
        return d;
    }

    @Test
    public void backClosesTheOpenPanelFirstThenAsksToSave() throws Exception {
        GlitterActivity a = open();
        Editor.click(a.findViewById(R.id.rel_pen));
        // The first back closes footerUpLayoutMain and the second closes the pen panel; only the
        // third shows the exit dialog.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.footerUpLayoutMain).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.lay_penMain).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.onBackPressed();
        // Cancel dismisses the dialog and keeps the editor open, while no finishes without saving.
        Editor.click(exitDialog().findViewById(R.id.btnCancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        Editor.click(exitDialog().findViewById(R.id.btnNo));
        assertTrue(a.isFinishing());

        a = open();
        a.onBackPressed();
        // Yes saves behind a progress dialog, then starts SaveActivity and leaves the editor
        // running.
        Editor.click(exitDialog().findViewById(R.id.btnYes));
        Editor.waitDialog();
        assertEquals(SaveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.isFinishing());
    }
}
