// Stand-in for the photo-filter library's SubFilter (not served here): one step that edits the
// given mutable bitmap in place.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public abstract class SubFilter {
    /** Edits the bitmap in place and returns it. */
    public Bitmap process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rgb = new int[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[0] = (p >> 16) & 0xff;
            rgb[1] = (p >> 8) & 0xff;
            rgb[2] = p & 0xff;
            apply(rgb, i % width, i / width, width, height);
            pixels[i] = (p & 0xff000000) | (clamp(rgb[0]) << 16) | (clamp(rgb[1]) << 8) | clamp(rgb[2]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Changes one pixel's red, green and blue (0..255, clamped afterwards). */
    protected abstract void apply(int[] rgb, int x, int y, int width, int height);

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
