// Stand-in for the photo-filter library's vignette step (not served here): darkens each pixel
// by its distance from the centre, up to alpha/255 of its brightness at the corners.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubFilter extends SubFilter {
    private final float strength;

    public VignetteSubFilter(Context context, int alpha) {
        strength = alpha / 255f;
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        float dx = (x - width / 2f) / (width / 2f);
        float dy = (y - height / 2f) / (height / 2f);
        float keep = 1 - strength * Math.min(1f, (dx * dx + dy * dy) / 2f);
        for (int c = 0; c < 3; c++) rgb[c] = Math.round(rgb[c] * keep);
    }
}
