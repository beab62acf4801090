// Stand-in for the photo-filter library's contrast step (not served here): scales each channel's
// distance from mid grey by the given factor (1 = no change).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter extends SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) rgb[c] = Math.round((rgb[c] - 128) * contrast + 128);
    }
}
