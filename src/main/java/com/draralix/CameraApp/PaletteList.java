/*
 * Serializable, ordered list of named palettes, each holding ARGB ints that toFloats converts into
 * the flat RGBA float layout used for a vec4 array uniform.
 */
package com.draralix.CameraApp;

import java.io.Serializable;
import java.util.ArrayList;

public class PaletteList implements Serializable {

    public static PaletteList instance = null;

    /**
     * An inner class, so each Palette keeps a reference to its PaletteList, and serializing one
     * palette also serializes that list.
     */
    public class Palette implements Serializable {

        private int[] colors;
        private String name;

        public Palette(String name, int[] colors) {
            this.name = name;
            // Stores the caller's array itself, so later changes to that array show through
            // getColors.
            this.colors = colors;
        }

        public Palette(String name) {
            this.name = name;
            this.colors = new int[]{0xFFFD00FF, 0xFFFDFF00, 0xFF00FF38, 0xFF00F9FF, 0xFF3C00FF};
        }

        public int[] getColors() {

            return colors;
        }

        public String getName() {

            return name;
        }

        public void setColors(int[] colors) {
            this.colors = colors;
        }

        public void setName(String name) {
            this.name = name;
        }


        // used for GL uniform4fv
        public float[] toFloats() {
            float[] result = new float[colors.length * 4];
            for (int i = 0, j = 0; i < colors.length; i++) {
                // The shift and mask extract each byte, e.g. 0xFF800080 gives about 0.502, 0,
                // 0.502 and 1; the mask also drops the sign bits that the >> 24 shift copies in.
                result[j++] = ((colors[i] >> 16) & 0xFF) / 255f; //r
                result[j++] = ((colors[i] >> 8) & 0xFF) / 255f; //g
                result[j++] = ((colors[i] >> 0) & 0xFF) / 255f; //b
                result[j++] = ((colors[i] >> 24) & 0xFF) / 255f; //a
            }
            return result;
        }
    }

    public ArrayList<Palette> presets;

    public PaletteList() {
        presets = new ArrayList<>();
    }
}
