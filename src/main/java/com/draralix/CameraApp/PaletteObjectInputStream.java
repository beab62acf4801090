/*
 * Deserializes a stored palette list whose class layout differs from the current classes. It
 * overrides readClassDescriptor and counts descriptors as they arrive, replacing the first three
 * with the local descriptors of PaletteList, PaletteList.Palette and ArrayList. On the third, it
 * reads the list's entries straight from the raw stream, adds each palette to the shared
 * PaletteList.instance, and closes the stream. The byte layout must match exactly, and
 * PaletteList.instance must exist before reading starts.
 */
package com.draralix.CameraApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class PaletteObjectInputStream extends ObjectInputStream {

    /**
     * Starts at -1 so the first descriptor read becomes index 0. The count is never reset, so one
     * stream instance handles one list.
     */
    private int descriptorIndex = -1;

    public PaletteObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException,
            ClassNotFoundException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

        descriptorIndex++;
        if (descriptorIndex == 0) {
            // Replacing the descriptor read from the stream with the local one makes
            // deserialization use the current class definition.
            resultClassDescriptor = ObjectStreamClass.lookup(PaletteList.class);
        } else if (descriptorIndex == 1) {
            resultClassDescriptor = ObjectStreamClass.lookup(PaletteList.Palette.class);
        } else if (descriptorIndex == 2) {

            resultClassDescriptor = ObjectStreamClass.lookup(ArrayList.class);


            // Read the old ArrayList data by hand and add its palettes to the palette list
            readByte();
            // The fixed run of skipped reads must match the stored header exactly; one read too
            // many or too few misplaces every value after it. len is the number of palette entries
            // the loop below reads.
            readByte();
            int len = readInt();

            readByte();
            readByte();
            readInt();
            readByte();
            readByte();
            readUTF();
            readLong();
            readByte();
            readShort();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();

            readByte();
            readByte();


            for (int i = 0; i < len; i++) {

                // A TC_REFERENCE in place of the name string marks a palette stored without a name
                byte marker = readByte();
                String name = "";
                // TC_REFERENCE is followed by a four-byte handle, which is skipped here; such
                // entries get the name "My Palette".
                if (marker == TC_REFERENCE) {
                    readByte();
                    readByte();
                    readByte();
                    readByte();
                    name = "My Palette";
                } else {
                    name = readUTF();
                }

                // The first entry has 21 bytes to skip before its colors and each later entry has
                // 8; with len 3 that is 21, 8, 8.
                int numblobs  = i == 0 ? 21 : 8;
                for (int z =0;z <numblobs;z++) {
                    readByte();
                }
                // The color count is a signed 16-bit value, so at most 32767 colors; a negative
                // count throws NegativeArraySizeException.
                short colors_length = readShort();
                int[] colors = new int[colors_length];

                for (int z = 0;z<colors_length;z++) {
                    colors[z] = readInt();
                }

                PaletteList paletteList = PaletteList.instance;
                // Palette is an inner class, so it is created through the PaletteList instance it
                // belongs to.
                paletteList.presets.add(paletteList.new Palette(name, colors));

                // Eleven trailing bytes follow each entry's colors and are skipped before the next
                // entry.
                for (int z =0;z<11;z++) {
                    readByte();
                }

            }

            // The stream is closed once all len entries are read; by then the palettes are already
            // in PaletteList.instance.
            close();
       }
        return resultClassDescriptor;
    }

}
