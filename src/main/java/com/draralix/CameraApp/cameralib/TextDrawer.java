/*
 * Measures the text, then turns the anchor into a baseline. It fills a padded box at alpha 64 in
 * the background colour and draws the text over it in the foreground colour at the paint's own
 * alpha. Style and alpha are put back afterwards; the colour stays at the foreground.
 */
package com.draralix.CameraApp.cameralib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a line of text on a filled box, anchored at (x, y) by its top, centre or bottom.
 */
public class TextDrawer {
    public enum Alignment {
        ALIGNMENT_TOP,
        ALIGNMENT_CENTRE,
        ALIGNMENT_BOTTOM
    }

    private final Rect bounds = new Rect();

    public void drawTextWithBackground(Canvas canvas, Paint paint, String text, int foreground, int background,
                                       int x, int y, Alignment alignment) {
        int alpha = paint.getAlpha();
        Paint.Style style = paint.getStyle();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The padding is a fifth of the text size; 40 px text gets 8 px on each side.
        int pad = (int) (paint.getTextSize() / 5);
        int left = x - bounds.width() / 2;
        int baseline = y;
        if (alignment == Alignment.ALIGNMENT_TOP) {
            // bounds.top is negative above the baseline, so this puts the text's top at y; with
            // top -30 and y 100 the baseline is 130.
            baseline = y - bounds.top;
        } else if (alignment == Alignment.ALIGNMENT_CENTRE) {
            // Puts the middle of the ink at y: with top -30 and bottom 6 the baseline is y + 12.
            baseline = y - (bounds.top + bounds.bottom) / 2;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(background);
        // setColor also replaces the alpha, so the box alpha is set after it.
        paint.setAlpha(64);
        canvas.drawRect(left - pad, baseline + bounds.top - pad, left + bounds.width() + pad,
                baseline + bounds.bottom + pad, paint);
        paint.setColor(foreground);
        paint.setAlpha(alpha);
        // Subtracting bounds.left lines the ink's left edge up with the box instead of the glyph
        // origin.
        canvas.drawText(text, left - bounds.left, baseline, paint);
        paint.setStyle(style);
    }
}
