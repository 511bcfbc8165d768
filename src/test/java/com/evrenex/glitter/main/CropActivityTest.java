/*
 * Drives the crop screen under Robolectric by starting it with a file URI in the "imagePath"
 * extra. The first test checks that all four colours of the quadrant photo are shown. It then
 * clicks each aspect-ratio button and checks both the crop box ratio and which button is
 * highlighted. It also checks that a fixed ratio holds through a corner drag while custom frees
 * it, and that done starts GlitterActivity with the URI plus four colon-separated crop fractions.
 * The second test covers back, unreadable or missing files, and done with no photo at all.
 */
package com.evrenex.glitter.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.wrongturn.magicphotolab.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Width:height pairs in button order. Index 0 is the square button, and each index i above 0
     * is the view whose id resource is named "ratio" + i, so this table and the layout must list
     * the ratios in the same order. For example RATIOS[15] = {16, 9} is the ratio15 button the
     * done step uses.
     */
    private static final int[][] RATIOS = {{1, 1}, {1, 2}, {2, 1}, {2, 3}, {3, 2}, {3, 4}, {3, 5}, {4, 3},
            {4, 5}, {4, 7}, {5, 3}, {5, 4}, {5, 6}, {5, 7}, {9, 16}, {16, 9}};

    private CropActivity start(String uri) {
        return Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("imagePath", uri)).setup().get();
    }

    /**
     * Width over height of the rectangle getActualCropRect returns, so a square box gives 1.0.
     */
    private float ratio(CropImageView v) {
        RectF r = v.getActualCropRect();
        return r.width() / r.height();
    }

    /**
     * Presses 2 px inside the bottom-right corner of the crop window, as the Edge values give it,
     * and drags 58 px left, which narrows the box. With a fixed ratio the height must follow; with
     * a free crop it need not.
     */
    private void dragCorner(CropImageView v) {
        Editor.touch(v, Edge.RIGHT.getCoordinate() - 2, Edge.BOTTOM.getCoordinate() - 2,
                Edge.RIGHT.getCoordinate() - 60, Edge.BOTTOM.getCoordinate() - 2);
    }

    @Test
    public void ratiosFixTheCropBoxAndDoneOpensTheEditorWithTheCrop() throws Exception {
        String uri = Editor.photo(tmp, 400, 300);
        CropActivity a = start(uri);
        CropImageView crop = a.findViewById(R.id.cropimage);
        Bitmap shown = Editor.pixels(crop);
        Set<Integer> colors = new HashSet<>();
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                colors.add(shown.getPixel(x, y));
            }
        }
        // The crop view shows the whole 400 x 300 photo, so every quadrant colour must appear
        // among its pixels.
        assertTrue(colors.containsAll(java.util.Arrays.asList(Editor.RED, Editor.GREEN, Editor.BLUE, Editor.YELLOW)));

        for (int i = 0; i < RATIOS.length; i++) {
            // Ids are resolved by name to stay in step with RATIOS. getIdentifier returns 0 for an
            // unknown name, and the lookup would then yield no view.
            int id = i == 0 ? R.id.square : a.getResources().getIdentifier("ratio" + i, "id", a.getPackageName());
            a.findViewById(id).performClick();
            // Checked within 0.03, so for 9/16 = 0.5625 any measured ratio from 0.5325 to 0.5925
            // passes.
            assertEquals("button " + i, RATIOS[i][0] / (float) RATIOS[i][1], ratio(crop), 0.03f);
            for (Button b : a.ratioButtons) {
                // Only the clicked button shows white text; every other entry of ratioButtons
                // keeps the bottom menu background colour as its text colour.
                assertEquals(b.getId() == id ? Color.WHITE : a.getColor(R.color.bottom_menu_bg), b.getCurrentTextColor());
            }
        }
        a.findViewById(R.id.square).performClick();
        dragCorner(crop);
        assertEquals(1f, ratio(crop), 0.03f);
        // Once custom is clicked, the first entry of ratioButtons must show white, so that entry
        // is the custom button.
        a.findViewById(R.id.custom).performClick();
        assertEquals(Color.WHITE, a.ratioButtons[0].getCurrentTextColor());
        float free = ratio(crop);
        dragCorner(crop);
        // With the ratio freed, the same 58 px drag narrows the box without the height following,
        // so the ratio drops by more than 0.2.
        assertTrue(ratio(crop) < free - 0.2f);

        // ratio15 is 16:9. Done returns the URI followed by left:top:width:height fractions of the
        // photo. For example, width 0.75 and height 0.5625 give 300 x 168.75 px, which is 16/9.
        a.findViewById(R.id.ratio15).performClick();
        Editor.click(a.findViewById(R.id.done));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GlitterActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imagePath");
        assertTrue(path.startsWith(uri + ":"));
        // Only the part after the URI is split, because a file URI already holds a colon after its
        // scheme.
        String[] f = path.substring(uri.length() + 1).split(":");
        assertEquals(4, f.length);
        float w = Float.parseFloat(f[2]) * 400, h = Float.parseFloat(f[3]) * 300;
        assertEquals(16 / 9f, w / h, 0.03f);
        // The left edge must lie inside the photo, and the right edge may reach at most 400.5 px,
        // half a pixel of float slack.
        assertTrue(Float.parseFloat(f[0]) >= 0 && Float.parseFloat(f[0]) * 400 + w <= 400.5f);
        // Starting the editor also finishes the crop screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesAnUnreadablePhotoClosesTheScreenAndDoneWithoutAPhotoDoesNothing() throws Exception {
        CropActivity a = start(Editor.photo(tmp, 100, 100));
        // The back button finishes a screen that loaded its photo normally.
        a.findViewById(R.id.btn_bck).performClick();
        assertTrue(a.isFinishing());

        File bad = tmp.newFile("bad.jpg");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        // Three bytes are no image, so the screen finishes instead of staying open with nothing to
        // crop; a file that does not exist does the same.
        assertTrue(start(android.net.Uri.fromFile(bad).toString()).isFinishing());
        assertTrue(start(android.net.Uri.fromFile(new File(tmp.getRoot(), "missing.png")).toString()).isFinishing());

        // Built with no intent extra at all. Done must then neither start an activity nor finish.
        CropActivity empty = Robolectric.buildActivity(CropActivity.class).setup().get();
        Editor.click(empty.findViewById(R.id.done));
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertFalse(empty.isFinishing());
    }
}
