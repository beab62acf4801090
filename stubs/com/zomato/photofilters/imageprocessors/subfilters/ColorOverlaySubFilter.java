// Stand-in for the photo-filter library's colour-overlay step (not served here): adds depth
// times each channel's factor (-1..1) to that channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter extends SubFilter {
    private final int[] offsets;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        offsets = new int[]{Math.round(depth * red), Math.round(depth * green), Math.round(depth * blue)};
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) rgb[c] += offsets[c];
    }
}
