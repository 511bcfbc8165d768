/*
 * Helpers shared by the editor tests. They write a quadrant-coloured PNG into a JUnit temporary
 * folder and return its file URI, start GlitterActivity on it, and feed synthetic touches, clicks
 * and list taps through Robolectric's paused main looper. Most helpers end by idling the looper
 * for 300 ms of virtual time, so posted work runs before the caller asserts. Robolectric records
 * activities the editor starts instead of running them, so typeText and pick build those screens
 * from the recorded intent and hand their result back with receiveResult. pixels renders any
 * laid-out view into a bitmap for comparisons.
 */
package com.evrenex.glitter.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.view.component.StickerView;

import com.msl.textmodule.TextActivity;
import com.msl.textmodule.TextStickerView;
import com.wrongturn.magicphotolab.R;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Shared by the editor tests: photos written to a temp folder, the editor started on them, touches, pixels. */
class Editor {
    /**
     * Crop fractions left:top:width:height that cover the whole photo; open appends them after the
     * URI.
     */
    static final String FULL = "0.0:0.0:1.0:1.0";
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    /** A w x h PNG in four quadrants: red, green / blue, yellow. */
    static String photo(TemporaryFolder tmp, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colors = {RED, GREEN, BLUE, YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colors[i]);
            // Quadrant i takes column i % 2 and row i / 2. For w = 400, h = 300 and i = 3 (yellow)
            // the rectangle runs from 200,150 to 400,300. With odd sizes, integer division decides
            // where the halves split.
            c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, p);
        }
        // newFile gives a fresh uniquely named file that the rule deletes after the test.
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quadrant colours decode back exactly; the quality argument
            // is ignored for PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f).toString();
    }

    /** Starts the editor on the crop fractions of the photo and waits for its loader thread. */
    static GlitterActivity open(String uri, String crop) {
        // The editor expects the crop fractions after the URI, joined by a colon, as the crop
        // screen sends them.
        Intent i = new Intent().putExtra("imagePath", uri + ":" + crop);
        GlitterActivity a = Robolectric.buildActivity(GlitterActivity.class, i).setup().get();
        waitDialog();
        return a;
    }

    /** Waits until the worker thread behind the progress dialog dismisses it, then runs what it posted. */
    static void waitDialog() {
        // The wait is bounded by 10 s of real time, because the loader runs on a real thread that
        // the looper's virtual clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && System.currentTimeMillis() < end) {
            // Running the posted main-thread tasks lets the worker's dismiss take effect, and
            // yield gives the worker thread time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Once the dialog is gone, or if none was shown, 300 ms of looper time flushes whatever
        // the worker posted.
        idle(300);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the 1.5 s click debounce pass. */
    static void click(View v) {
        // Advancing 1.6 s first puts this click past the 1.5 s debounce since any earlier click;
        // the 300 ms afterwards runs what the click posted.
        idle(1600);
        v.performClick();
        idle(300);
    }

    static void touch(View v, float... xy) {
        // All events share down time 1000, and each later event adds its array index, so event
        // times only increase. The trailing 0 is the meta state.
        long t = 1000;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // xy holds x, y pairs, and at least one pair. A single pair is a tap of down and up at one
        // point, and each further pair adds a move.
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // The up event repeats the last pair, so a drag ends where its last move went.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle(300);
    }

    static void slide(View seekbar, float fraction) {
        // Taps the bar at that fraction of its width, halfway down; 0.5 on a 300 px bar touches x
        // = 150. The tests rely on the thumb jumping to the tapped point.
        touch(seekbar, fraction * seekbar.getWidth(), seekbar.getHeight() / 2f);
    }

    /** Taps row pos of a list, scrolled into view. */
    static void row(RecyclerView list, int pos) {
        // Scrolling first and idling 100 ms gets the row laid out;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(pos);
        idle(100);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle(300);
    }

    /**
     * Opens the sticker panel, taps tab then sticker, and returns the last child of the layer
     * container, so it relies on new stickers being appended.
     */
    static StickerView addSticker(GlitterActivity a, int tab, int pos) {
        click(a.findViewById(R.id.rel_sticker));
        row(a.findViewById(R.id.recycle_sticker_tab), tab);
        row(a.findViewById(R.id.recycle_sticker), pos);
        ViewGroup layers = a.findViewById(R.id.txt_stkr_rel);
        return (StickerView) layers.getChildAt(layers.getChildCount() - 1);
    }

    /** Types text into the TextActivity the button opened and returns its result to the editor. */
    static void typeText(GlitterActivity a, View button, String text) {
        click(button);
        // The started intent was only recorded, so TextActivity is built here from that same
        // intent.
        Intent sent = shadowOf(a).getNextStartedActivity();
        TextActivity t = Robolectric.buildActivity(TextActivity.class, sent).setup().get();
        ((EditText) t.findViewById(R.id.textmodule_text)).setText(text);
        t.findViewById(R.id.textmodule_ok).performClick();
        // Hands the text screen's result code and data to the editor as if the screen had
        // returned.
        shadowOf(a).receiveResult(sent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        idle(300);
    }

    static TextStickerView addText(GlitterActivity a, String text) {
        typeText(a, a.findViewById(R.id.rel_text), text);
        ViewGroup layers = a.findViewById(R.id.txt_stkr_rel);
        return (TextStickerView) layers.getChildAt(layers.getChildCount() - 1);
    }

    /** Picks the colour at (fx, fy) of the image in the PickColorImageActivity the button opened. */
    static void pick(GlitterActivity a, int button, float fx, float fy) {
        click(a.findViewById(button));
        // The button may put up a progress dialog before starting the picker; waitDialog just
        // idles when none shows.
        waitDialog();
        Intent sent = shadowOf(a).getNextStartedActivity();
        PickColorImageActivity p = Robolectric.buildActivity(PickColorImageActivity.class, sent).setup().get();
        View base = p.findViewById(R.id.img_base);
        // fx and fy are fractions of the base view, so 0.1 and 0.9 land near its lower-left
        // corner.
        touch(base, fx * base.getWidth(), fy * base.getHeight());
        click(p.findViewById(R.id.img_done));
        shadowOf(a).receiveResult(sent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle(300);
    }

    static Bitmap pixels(View v) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
