/*
 * Paints a four-sided frame of filled rectangles around the view. The colour is opaque white or
 * translucent white, chosen by the shared SmartLight.borderState flag. Strip sizes come from the
 * toolbar height and the height of a decoded border bitmap, and are recomputed on every draw.
 * SmartLight.landscape selects wider side strips.
 */
package kr.dradavan.light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.capture.AppUtils;

public final class BorderView extends View {
    private final Context context;
    private final Paint paint;
    /**
     * Reused for each of the four strips, so a draw allocates no new rectangles.
     */
    private final Rect bounds;
    private final int onColor;
    private final int offColor;

    private Bitmap borderBitmap;
    private int viewWidth;
    private int viewHeight;

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new Rect();
        // Only this bitmap's height is used, to size the bottom strip; the bitmap itself is never
        // drawn.
        borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_border_off);
        onColor = 0xFFFFFFFF;
        // Alpha 0xC0 keeps the off state white but lets the content behind show through.
        offColor = 0xC0FFFFFF;
    }

    @Override
    public void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        int toolbarHeight = AppUtils.getToolbarHeight(context, false);
        paint.setColor(SmartLight.borderState == 1 ? onColor : offColor);
        if (SmartLight.landscape) {
            // Side strips span the full height. Multiplying before dividing keeps integer
            // precision, so a 168 px toolbar gives 252 px strips here and 112 px strips in
            // portrait.
            bounds.set(0, 0, toolbarHeight * 3 / 2, viewHeight);
            canvas.drawRect(bounds, paint);
            bounds.set(viewWidth - toolbarHeight * 3 / 2, 0, viewWidth, viewHeight);
            canvas.drawRect(bounds, paint);

            bounds.set(toolbarHeight * 3 / 2, 0, viewWidth - toolbarHeight * 3 / 2, toolbarHeight);
            canvas.drawRect(bounds, paint);
            // Top and bottom strips fill only the gap between the side strips. The bottom strip is
            // 1.25 times the bitmap height here and 1.4 times in portrait, so a 100 px bitmap
            // gives 125 or 140 px.
            bounds.set(toolbarHeight * 3 / 2, viewHeight - (int) (borderBitmap.getHeight() * 1.25F), viewWidth - toolbarHeight * 3 / 2, viewHeight);
            canvas.drawRect(bounds, paint);
        } else {
            bounds.set(0, 0, toolbarHeight * 2 / 3, viewHeight);
            canvas.drawRect(bounds, paint);
            bounds.set(viewWidth - toolbarHeight * 2 / 3, 0, viewWidth, viewHeight);
            canvas.drawRect(bounds, paint);

            bounds.set(toolbarHeight * 2 / 3, 0, viewWidth - toolbarHeight * 2 / 3, toolbarHeight);
            canvas.drawRect(bounds, paint);
            bounds.set(toolbarHeight * 2 / 3, viewHeight - (int) (borderBitmap.getHeight() * 1.4F), viewWidth - toolbarHeight * 2 / 3, viewHeight);
            canvas.drawRect(bounds, paint);
        }
    }
}
