// Stand-in for the photo-filter library's brightness step (not served here): adds the given
// amount (-100..100) to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter extends SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void apply(int[] rgb, int x, int y, int width, int height) {
        for (int c = 0; c < 3; c++) rgb[c] += brightness;
    }
}
