/*
 * Draws a dark rounded box with white text, one line per newline, centred on the canvas. The box
 * is rotated by the owner's UI rotation and shifted down by a density-scaled offset. onDraw takes
 * the box width from the widest line and takes line height from a fixed sample. It stacks the
 * lines evenly around the vertical centre. setText only replaces the lines and does not call
 * invalidate, so a caller must trigger a redraw for the change to show.
 */
package com.draralix.CameraApp.cameralib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/** Draws a "popup" message of one or more lines in a rounded box.
 */
class MessageView extends View {
    /**
     * Paint, rectangles and the lines are reused on every draw, so onDraw allocates none of them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final Rect measureBounds = new Rect();
    private final RectF background = new RectF();
    private String[] lines;
    final int offset;
    final CameraManager2 owner;

    public MessageView(CameraManager2 cameraManager2, String text, Context context, int offset) {
        super(context);
        this.owner = cameraManager2;
        this.offset = offset;
        lines = text.split("\n");
    }

    void setText(String text) {
        lines = text.split("\n");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = owner.getResources().getDisplayMetrics().density;
        // Text size is 14 density-independent pixels, rounded to the nearest whole pixel.
        paint.setTextSize(14 * density + 0.5f);
        paint.setShadowLayer(1, 0, 1, Color.BLACK);
        boolean firstBound = true;
        // Take the union of every line's bounds; only the horizontal extent survives, because top
        // and bottom are overwritten just below.
        for (String text : lines) {
            paint.getTextBounds(text, 0, text.length(), measureBounds);
            if (firstBound){
                textBounds.set(measureBounds);
                firstBound = false;
            } else {
                textBounds.top = Math.min(measureBounds.top, textBounds.top);
                textBounds.bottom = Math.max(measureBounds.bottom, textBounds.bottom);
                textBounds.left = Math.min(measureBounds.left, textBounds.left);
                textBounds.right = Math.max(measureBounds.right, textBounds.right);
            }
        }

        // The 'Ap' sample has both an ascender and a descender, so every line gets the same height
        // whatever characters it holds.
        paint.getTextBounds("Ap",0,2,measureBounds);
        textBounds.top = measureBounds.top ;
        textBounds.bottom = measureBounds.bottom;
        int textHeight = textBounds.bottom - textBounds.top;
        // Each extra line adds half a line above and half below; e.g. three lines of height 20 add
        // 20 on each side, giving a 60-pixel text block.
        textBounds.bottom += (lines.length - 1)*textHeight/2;
        textBounds.top -= (lines.length - 1)*textHeight/2;


        final int pad = (int) (14 * density + 0.5f);
        int yOffset = (int) (offset * density + 0.5f);
        canvas.save();
        // Rotating about the canvas centre keeps the box centred while it follows the UI
        // orientation; save and restore keep the rotation from leaking into later drawing.
        canvas.rotate(owner.uiRotation, canvas.getWidth()/2.0f, canvas.getHeight()/2.0f);
        // Text starts at width/2 minus half the text width, and the bound offsets are relative to
        // that origin, so they are added before padding.
        background.left = canvas.getWidth() /2 - textBounds.width()/2 + textBounds.left - pad;
        background.top = canvas.getHeight()/2  + textBounds.top - pad + yOffset;
        background.right = canvas.getWidth()/2 - textBounds.width()/2+ textBounds.right + pad;
        background.bottom = canvas.getHeight()/2 + textBounds.bottom + pad + yOffset;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(50, 50, 50));
        float rad = 24*density + 0.5f;
        canvas.drawRoundRect(background, rad, rad, paint);
        paint.setColor(Color.WHITE);
        // The first baseline sits half the extra lines above centre; with three lines of height
        // 20, the baselines land at centre-20, centre and centre+20, plus yOffset.
        int baseline = canvas.getHeight()/2 + yOffset - (lines.length-1)*textHeight/2;
        for (String text : lines) {
            canvas.drawText(text, canvas.getWidth() /2 - textBounds.width()/2, baseline, paint);
            baseline += textHeight;
        }
        canvas.restore();
    }
}
