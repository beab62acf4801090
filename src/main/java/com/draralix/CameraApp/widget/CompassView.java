/*
 * Draws a white ring and a red needle that, turned by minus the heading, points to north on
 * screen.
 */
package com.draralix.CameraApp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass dial whose red needle points north for the given heading in degrees.
 */
public class CompassView extends View {
    private float heading;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeading(float heading) {
        this.heading = heading;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring uses 90% of half the smaller side, so the stroke, r/12 wide, stays inside the
        // view.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 12f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.save();
        // A heading of 90 turns the upward needle 90 degrees counter-clockwise, to the left;
        // restore afterwards undoes the turn.
        canvas.rotate(-heading, cx, cy);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx, cy - r, paint);
        canvas.restore();
    }
}
