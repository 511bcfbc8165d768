/*
 * Covers sticker and text layers and saving in the glitter editor. Stickers from each of the five
 * tabs are added and checked for centred placement and selection border. They are then dragged,
 * resized, rotated, moved with the arrow buttons and deleted, and colour, hue, opacity and
 * duplication are checked through rendered pixels. Text layers are typed through TextActivity and
 * restyled panel by panel. Colours picked from the photo in PickColorImageActivity must reach the
 * right layer. The last tests save through done, checking the PNG on external storage, the
 * MediaStore insert and the SaveActivity display, plus the path where a file already holds the
 * folder's name.
 */
package com.evrenex.glitter.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConstants;
import app.sticker.view.component.StickerView;

import com.evrenex.collagemaker.photoeditor.ninesquare.SaveActivity;
import com.evrenex.glitter.widgets.CrystalSeekbar;
import com.msl.textmodule.TextStickerView;
import com.wrongturn.magicphotolab.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerTextSaveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private GlitterActivity open() throws Exception {
        return Editor.open(Editor.photo(tmp, 400, 300), Editor.FULL);
    }

    /** Taps colour cell i of a colour row and returns that palette colour. */
    private static int tapColor(GlitterActivity a, int picker, int i) {
        // Treats the palette row as equal slices, one per entry of EditorResources.COLORS, and
        // taps the middle of slice i. With 10 entries on a 500 px row, cell 3 is hit at x = 175.
        View row = a.findViewById(picker);
        int n = EditorResources.COLORS.length;
        Editor.touch(row, (i + 0.5f) * row.getWidth() / n, row.getHeight() / 2f);
        return Color.parseColor(EditorResources.COLORS[i]);
    }

    private static int value(GlitterActivity a, int seekbar) {
        // Value of the bar's minimum thumb, truncated to an int.
        return ((CrystalSeekbar) a.findViewById(seekbar)).getSelectedMinValue().intValue();
    }

    @Test
    public void eachTabAddsItsStickerCentredAndSelected_touchesDragScaleRotateDelete() throws Exception {
        GlitterActivity a = open();
        ViewGroup layers = a.findViewById(R.id.txt_stkr_rel);
        String[][] tabs = {EditorResources.FIRST_TAB_STICKERS, EditorResources.SECOND_TAB_STICKERS,
                EditorResources.THIRD_TAB_STICKERS, EditorResources.FOURTH_TAB_STICKERS, EditorResources.FIFTH_TAB_STICKERS};
        StickerView s = null;
        for (int t = 0; t < 5; t++) {
            // Tab t, row t % 3, so the rows used are 0, 1, 2, 0, 1 across the five tabs.
            s = Editor.addSticker(a, t, t % 3);
            assertEquals(t + 1, layers.getChildCount());
            // resName must equal the same entry of that tab's resource list.
            assertEquals(tabs[t][t % 3], s.getComponentInfo().getResName());
            // The sticker's centre must lie within 1 px of the container's centre.
            assertEquals(layers.getWidth() / 2f, s.getX() + s.getWidth() / 2f, 1);
            assertEquals(layers.getHeight() / 2f, s.getY() + s.getHeight() / 2f, 1);
            for (int i = 0; i <= t; i++) {
                // Only the newest sticker shows its border, so adding one deselects all earlier
                // ones.
                assertEquals(i == t, ((StickerView) layers.getChildAt(i)).getBorderVisibility());
            }
            assertEquals(View.VISIBLE, a.findViewById(R.id.lay_StkrMain).getVisibility());
        }
        float x = s.getX(), y = s.getY();
        // A drag from (50, 50) to (80, 70), in the sticker's own coordinates, moves it by 30 and
        // 20.
        Editor.touch(s, 50, 50, 80, 70);
        assertEquals(x + 30, s.getX(), 0.5f);
        assertEquals(y + 20, s.getY(), 0.5f);
        int w = s.getWidth();
        // The width is used for both axes, placing the touch at the bottom-right corner of a
        // square sticker; dragging 20 px outward must enlarge it.
        Editor.touch(s, w - 5, w - 5, w + 15, w + 15);
        assertTrue(s.getWidth() > w);
        w = s.getWidth();
        // A drag from near the top-right corner must turn the sticker by more than 5 degrees.
        Editor.touch(s, w - 5, 5, w + 25, 35);
        assertTrue(Math.abs(s.getRotation()) > 5);

        x = s.getX();
        y = s.getY();
        // Each arrow tap moves one step. Right and down, then left and up, must return to the
        // start within 0.01, so the steps are equal and opposite.
        Editor.touch(a.findViewById(R.id.btnRightS), 1, 1);
        Editor.touch(a.findViewById(R.id.btnDownS), 1, 1);
        assertTrue(s.getX() > x && s.getY() > y);
        Editor.touch(a.findViewById(R.id.btnLeftS), 1, 1);
        Editor.touch(a.findViewById(R.id.btnUpS), 1, 1);
        assertEquals(x, s.getX(), 0.01f);
        assertEquals(y, s.getY(), 0.01f);

        // A tap at (5, 5), the top-left corner, deletes the selected sticker and closes the
        // sticker panel.
        Editor.touch(s, 5, 5);
        assertEquals(4, layers.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.lay_StkrMain).getVisibility());
    }

    @Test
    public void stickerOpacityHueColoursAndDuplicate() throws Exception {
        GlitterActivity a = open();
        StickerView s = Editor.addSticker(a, 1, 0);
        View img = a.findViewById(R.id.complete_img);
        // A point 40 px into the sticker, read from the composite. The photo shows red there, as
        // the opacity-0 check later confirms, so the sticker must cover it with another colour.
        int px = (int) s.getX() + 40, py = (int) s.getY() + 40;
        int plain = Editor.pixels(img).getPixel(px, py);
        assertNotEquals(Editor.RED, plain);
        Editor.click(a.findViewById(R.id.lay_colorOpacity));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_colorOacity).getVisibility());

        Editor.slide(a.findViewById(R.id.stkr_hueSeekbar), 0.5f);
        assertNotEquals(plain, Editor.pixels(img).getPixel(px, py));
        // Once a palette cell is tapped, the pixel must equal that palette colour exactly, even
        // after the hue change.
        int blue = tapColor(a, R.id.picker1, 6);
        assertEquals(blue, Editor.pixels(img).getPixel(px, py));

        Editor.click(a.findViewById(R.id.btn_txtColor1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // Touching the bottom middle of the colour dialog's hue bar and confirming must give a
        // red-dominant colour, with red above 200 and blue below 100, which the sticker also
        // reports.
        Editor.touch(hue, hue.getWidth() / 2f, hue.getHeight() - 1);
        Editor.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        int picked = Editor.pixels(img).getPixel(px, py);
        assertTrue(Integer.toHexString(picked), Color.red(picked) > 200 && Color.blue(picked) < 100);
        assertEquals(picked, s.getColor());

        // Opacity 0 shows the photo's red; the slider is then set back to the end, so the
        // duplicate is expected at 100.
        Editor.slide(a.findViewById(R.id.stkr_alphaSeekBar), 0f);
        assertEquals(Editor.RED, Editor.pixels(img).getPixel(px, py));
        Editor.slide(a.findViewById(R.id.stkr_alphaSeekBar), 1f);

        Editor.click(a.findViewById(R.id.lay_controlStkr));
        // The duplicate goes on top and is selected, with the same resource, x position, colour
        // and full opacity, while the original loses its border.
        Editor.click(a.findViewById(R.id.lay_dupliStkr));
        ViewGroup layers = a.findViewById(R.id.txt_stkr_rel);
        assertEquals(2, layers.getChildCount());
        StickerView copy = (StickerView) layers.getChildAt(1);
        assertTrue(copy.getBorderVisibility() && !s.getBorderVisibility());
        assertEquals(s.getComponentInfo().getResName(), copy.getComponentInfo().getResName());
        assertEquals(s.getX(), copy.getX(), 0.01f);
        assertEquals(picked, copy.getColor());
        assertEquals(100, copy.getAlphaProg());
    }

    @Test
    public void textIsAddedEditedAndStyled() throws Exception {
        GlitterActivity a = open();
        View img = a.findViewById(R.id.complete_img);
        Bitmap photo = Editor.pixels(img);
        // Adding text selects it, opens the text panel and changes the composite.
        TextStickerView t = Editor.addText(a, "Hi");
        ViewGroup layers = a.findViewById(R.id.txt_stkr_rel);
        assertEquals("Hi", t.getTextInfo().getText());
        assertTrue(t.getBorderVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_TextMain).getVisibility());
        assertFalse(Editor.pixels(img).sameAs(photo));
        // Editing through lay_edit replaces the selected text in place rather than adding a layer.
        Editor.typeText(a, a.findViewById(R.id.lay_edit), "Hello");
        assertEquals(1, layers.getChildCount());
        assertEquals("Hello", t.getTextInfo().getText());

        Editor.click(a.findViewById(R.id.lay_fonts));
        GridView fonts = a.findViewById(R.id.font_gridview);
        // A click on grid position 2, with no view passed, must set the font to fonts_array[2].
        fonts.performItemClick(null, 2, 2);
        assertEquals(a.getResources().getStringArray(R.array.fonts_array)[2], t.getFontName());

        Editor.click(a.findViewById(R.id.lay_colors));
        assertEquals(tapColor(a, R.id.picker, 3), t.getTextColor());
        // The alpha slider's value is stored as the text alpha; halfway must fall between 30 and
        // 70.
        Editor.slide(a.findViewById(R.id.txt_alphaSeekBar), 0.5f);
        assertEquals(value(a, R.id.txt_alphaSeekBar), t.getTextAlpha());
        assertTrue(t.getTextAlpha() > 30 && t.getTextAlpha() < 70);

        Editor.click(a.findViewById(R.id.lay_shadow));
        assertEquals(tapColor(a, R.id.pickerShadow, 8), t.getTextShadowColor());
        Editor.slide(a.findViewById(R.id.txt_shadowSeekbar), 0.5f);
        int shadow = t.getTextShadowProg();
        assertEquals(value(a, R.id.txt_shadowSeekbar), shadow);
        // Each increase or decrease click moves the shadow by 2, so one up and two down leaves
        // shadow - 2.
        Editor.click(a.findViewById(R.id.img_inc));
        assertEquals(shadow + 2, t.getTextShadowProg());
        Editor.click(a.findViewById(R.id.img_dec));
        Editor.click(a.findViewById(R.id.img_dec));
        assertEquals(shadow - 2, t.getTextShadowProg());

        Editor.click(a.findViewById(R.id.lay_backgnd));
        RecyclerView patterns = a.findViewById(R.id.txtBg_recylr);
        View cell = patterns.findViewHolderForAdapterPosition(3).itemView;
        // The pattern cell is hit by a touch on the list at the cell's centre, not by
        // performClick.
        Editor.touch(patterns, cell.getX() + cell.getWidth() / 2f, cell.getY() + cell.getHeight() / 2f);
        assertEquals(a.patternNames[3], t.getBgDrawable());
        // Choosing a background colour clears the pattern, which then reads "0".
        assertEquals(tapColor(a, R.id.pickerBg, 9), t.getBgColor());
        assertEquals("0", t.getBgDrawable());
        Editor.slide(a.findViewById(R.id.txt_bgSeekBar), 0.5f);
        assertEquals(value(a, R.id.txt_bgSeekBar), t.getBgAlpha());
        // None sets the background colour to 0, which is fully transparent.
        Editor.click(a.findViewById(R.id.txt_bg_none));
        assertEquals(0, t.getBgColor());

        Editor.click(a.findViewById(R.id.lay_controls));
        // The left, right and centre buttons set the gravity codes L, R and C in that order.
        String[] gravity = {"L", "R", "C"};
        int[] buttons = {R.id.img_txtleft, R.id.img_txtright, R.id.img_txtcenter};
        for (int i = 0; i < 3; i++) {
            Editor.click(a.findViewById(buttons[i]));
            assertEquals(gravity[i], t.getTextGravity());
        }
        float x = t.getX(), y = t.getY();
        Editor.touch(a.findViewById(R.id.btnRight), 1, 1);
        Editor.touch(a.findViewById(R.id.btnDown), 1, 1);
        assertTrue(t.getX() > x && t.getY() > y);
        Editor.touch(a.findViewById(R.id.btnLeft), 1, 1);
        Editor.touch(a.findViewById(R.id.btnUp), 1, 1);
        assertEquals(x, t.getX(), 0.01f);
        assertEquals(y, t.getY(), 0.01f);

        Editor.click(a.findViewById(R.id.lay_dupliText));
        assertEquals(2, layers.getChildCount());
        TextStickerView copy = (TextStickerView) layers.getChildAt(1);
        assertEquals("Hello", copy.getTextInfo().getText());
        assertTrue(copy.getBorderVisibility() && !t.getBorderVisibility());

        // A sticker now sits on top of the text layers. A fresh text still adds normally, giving
        // the text, its copy, the sticker and the new text: 4 layers.
        Editor.addSticker(a, 0, 0);
        Editor.click(a.findViewById(R.id.lay_edit));   // the last layer is a sticker: no editor opens
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("New", Editor.addText(a, "New").getTextInfo().getText());
        assertEquals(4, layers.getChildCount());
    }

    @Test
    public void pickedColoursLandOnTheStickerTheTextItsShadowAndBackground() throws Exception {
        GlitterActivity a = open();
        StickerView s = Editor.addSticker(a, 0, 0);
        // Photo fractions map to quadrants: (0.1, 0.9) is lower-left blue, (0.9, 0.1) upper-right
        // green, (0.9, 0.9) yellow and (0.1, 0.1) red.
        Editor.pick(a, R.id.btn_piclColorS, 0.1f, 0.9f);
        assertEquals(Editor.BLUE, s.getColor());
        // A picked colour also sets the sticker's colour type to "white".
        assertEquals("white", s.getColorType());
        TextStickerView t = Editor.addText(a, "Hi");
        Editor.pick(a, R.id.btn_piclColor, 0.9f, 0.1f);
        Editor.pick(a, R.id.btn_piclColor2, 0.9f, 0.9f);
        Editor.pick(a, R.id.btn_piclColor3, 0.1f, 0.1f);
        assertEquals(Editor.GREEN, t.getTextColor());
        assertEquals(Editor.YELLOW, t.getTextShadowColor());
        assertEquals(Editor.RED, t.getBgColor());
        // Picking colours for the text leaves the sticker's blue unchanged.
        assertEquals(Editor.BLUE, s.getColor());
    }

    @Test
    public void doneSavesAPngOfEverythingAddsAMediaRowAndShowsIt() throws Exception {
        GlitterActivity a = open();
        View img = a.findViewById(R.id.complete_img), photoView = a.findViewById(R.id.userImageView);
        // A glitter tap at (60, 60), a sticker and a text, so the saved image must hold all three.
        Editor.touch(a.findViewById(R.id.draw), 60, 60);
        StickerView s = Editor.addSticker(a, 1, 0);
        Editor.addText(a, "Hi");
        Editor.click(a.findViewById(R.id.btn_done));
        Editor.waitDialog();

        // The save goes under AppConstants.FOLDER_NAME in the public Pictures folder. Exactly one
        // PNG is expected, so the folder must start empty.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConstants.FOLDER_NAME).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The saved PNG must equal the composite pixel for pixel.
        assertTrue(saved.sameAs(Editor.pixels(img)));
        Bitmap photo = Editor.pixels(photoView);
        assertNotEquals(photo.getPixel(60, 60), saved.getPixel(60, 60));
        assertNotEquals(photo.getPixel((int) s.getX() + 20, (int) s.getY() + 20), saved.getPixel((int) s.getX() + 20, (int) s.getY() + 20));
        // With the sticker and the strokes hidden, the text still differs from the photo.
        s.setVisibility(View.INVISIBLE);
        a.findViewById(R.id.draw).setVisibility(View.INVISIBLE);
        assertFalse(Editor.pixels(img).sameAs(photo));

        ContentResolver resolver = a.getContentResolver();
        // The first insert targets the external images table, and its DATA column holds the saved
        // file's path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(resolver).getInsertStatements().get(0).getUri());
        assertEquals(files[0].getAbsolutePath(), shadowOf(resolver).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));

        Intent next = shadowOf(a).getNextStartedActivity();
        SaveActivity shown = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        // SaveActivity, built from the started intent, shows the same bitmap that was saved.
        Bitmap onScreen = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.glitter_saved_image)).getDrawable()).getBitmap();
        assertTrue(onScreen.sameAs(saved));
    }

    @Test
    public void aSaveThatCannotOpenItsFileClosesTheDialogAndOpensNothing() throws Exception {
        GlitterActivity a = open();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file already holds the folder's name. After done, the progress dialog must close
        // and no activity may start.
        assertTrue(new File(pictures, AppConstants.FOLDER_NAME).createNewFile());
        Editor.click(a.findViewById(R.id.btn_done));
        Editor.waitDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void saveActivityShowsAPathGivenAsDataAndClosesOnAnUnreadableOne() throws Exception {
        String uri = Editor.photo(tmp, 40, 30);
        // Data given as a bare path with no scheme still loads, and the drawable is 40 px wide,
        // the photo's width.
        Intent byPath = new Intent().setData(Uri.parse(Uri.parse(uri).getPath()));
        SaveActivity shown = Robolectric.buildActivity(SaveActivity.class, byPath).setup().get();
        assertEquals(40, ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.glitter_saved_image)).getDrawable()).getIntrinsicWidth());
        // A "path" extra naming a missing file makes the screen finish.
        Intent missing = new Intent().putExtra("path", new File(tmp.getRoot(), "none.png").getPath());
        assertTrue(Robolectric.buildActivity(SaveActivity.class, missing).setup().get().isFinishing());
    }
}
