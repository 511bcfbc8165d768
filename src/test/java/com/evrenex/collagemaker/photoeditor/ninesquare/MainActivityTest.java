/*
 * Checks under Robolectric that each photo button of MainActivity asks for an image with a
 * GET_CONTENT request and that a picked photo opens the matching editor. pick clicks a button,
 * checks the request, returns a result for it, and hands back whatever activity was started next.
 * A PNG of known width is written first, so the test can decode the path that PipActivity receives
 * and compare sizes.
 */
package com.evrenex.collagemaker.photoeditor.ninesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evrenex.collagemaker.photoeditor.pipcameralib.PipActivity;
import com.evrenex.glitter.main.CropActivity;
import com.wrongturn.magicphotolab.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedPhotoGoesToTheEditorOfTheButton() throws Exception {
        File photo = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 30x20 image, so the width decoded from the editor's extra can be checked against
            // 30.
            android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(photo);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = pick(main, R.id.btn_glitter, Activity.RESULT_OK, uri);
        assertEquals(CropActivity.class.getName(), started.getComponent().getClassName());
        // The crop editor gets the URI string, while the PiP editor gets a decodable file path.
        assertEquals(uri.toString(), started.getStringExtra("imagePath"));

        started = pick(main, R.id.btn_pip, Activity.RESULT_OK, uri);
        assertEquals(PipActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(30, BitmapFactory.decodeFile(started.getStringExtra("selectedImagePath")).getWidth());
        assertTrue(started.getIntExtra("MAX_SIZE", 0) > 0);

        // A cancelled pick with no data starts nothing.
        assertNull(pick(main, R.id.btn_glitter, Activity.RESULT_CANCELED, null));
    }

    private static Intent pick(MainActivity main, int button, int result, Uri uri) {
        main.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Drains the picker from the plain started-activity queue, so the read after the result
        // returns only what the result started, or null.
        assertEquals(request.intent, shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // A cancelled result carries no data intent.
        shadowOf(main).receiveResult(request.intent, result, uri == null ? null : new Intent().setData(uri));
        return shadowOf(main).getNextStartedActivity();
    }
}
