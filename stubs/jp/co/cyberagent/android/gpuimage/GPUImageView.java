// Stand-in for GPUImage's GPUImageView (jp.co.cyberagent.android.gpuimage), whose OpenGL ES renderer and native code the
// Robolectric host lacks: it draws the photo fitted in the view (aspect kept, centred) through one ColorMatrix from its
// filter, blurring by scaling down and up again.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageView extends View {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        invalidate();
    }

    public void requestRender() {
        postInvalidate();
    }

    /** What the view shows, as a new bitmap of the view's size. */
    public Bitmap capture() throws InterruptedException {
        Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        render(new Canvas(out));
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        render(canvas);
    }

    private void render(Canvas canvas) {
        if (image == null || image.isRecycled()) {
            return;
        }
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        int w = Math.round(image.getWidth() * scale);
        int h = Math.round(image.getHeight() * scale);
        if (w < 1 || h < 1) {
            return;
        }
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        ColorMatrix matrix = new ColorMatrix();
        filter.concatTo(matrix);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Bitmap src = image;
        float down = 1 + filter.blurAmount() * 8;
        if (down > 1) {
            src = Bitmap.createScaledBitmap(image, Math.max(1, (int) (w / down)), Math.max(1, (int) (h / down)), true);
        }
        canvas.drawBitmap(src, null, new Rect(left, top, left + w, top + h), paint);
        if (src != image) {
            src.recycle();
        }
    }
}
