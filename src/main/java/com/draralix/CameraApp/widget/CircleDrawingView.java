/*
 * Previews the masking brush as a centred white disc whose diameter, blur and alpha follow the
 * brush settings; every setter calls invalidate so the preview redraws.
 */
package com.draralix.CameraApp.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the masking brush: a circle of the brush size, blurred by the feather, at the opacity.
 */
public class CircleDrawingView extends View {
    private int brushSize, feather, opacity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until init runs, size, feather and opacity are all zero.
     */
    public void init() {
        brushSize = 40;
        feather = 10;
        opacity = 200;
        invalidate();
    }

    public float getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(int size) {
        brushSize = size;
        invalidate();
    }

    public int getFeather() {
        return feather;
    }

    /** A blur radius of 0 is refused by BlurMaskFilter, so the feather stays at least 1. */
    public void setFeather(int feather) {
        this.feather = Math.max(1, feather);
        invalidate();
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        // setColor also sets the alpha, so the opacity has to be applied after it.
        paint.setAlpha(opacity);
        paint.setMaskFilter(new BlurMaskFilter(feather * density, BlurMaskFilter.Blur.NORMAL));
        // Sizes are in dp: with density 2, a brush size of 40 gives a radius of 40 px, and a
        // feather of 10 gives a blur of 20 px.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushSize * density / 2f, paint);
    }
}
