/*
 * Draws a bitmap through an image matrix that fits the bitmap inside the view and then enlarges
 * that fit by the zoom level. A new level, a new bitmap and a size change each rebuild the matrix.
 */
package kr.dradavan.light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

// Frozen picture: level 0 fits the view, each level up to 5 enlarges it by half around the centre

public class ImgViewTouch extends ImageView {
    private int zoomLevel = 0;

    public ImgViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void zoomTo(int level) {
        zoomLevel = level;
        applyZoom();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        applyZoom();
    }

    private void applyZoom() {
        Drawable drawable = getDrawable();
        // With no drawable or no laid-out size there is nothing to scale, and onSizeChanged
        // retries once layout gives a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        // A 1000x500 image in a 500x500 view fits at 0.5, and level 2 gives 0.5 * 2 = 1.0.
        float scale = Math.min(getWidth() / (float) imageWidth, getHeight() / (float) imageHeight) * (1 + zoomLevel * 0.5f);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The offset centres the scaled image: at scale 1.0, (500 - 1000) / 2 = -250 shifts it
        // left so its middle meets the view's middle.
        matrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        setImageMatrix(matrix);
    }
}
