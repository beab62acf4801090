/*
 * Checks that BitmapLoader turns EXIF orientations into the right matrix. Each case writes a blank
 * 64x32 JPEG with one orientation tag, loads it, and reads back the matrix the bitmap was created
 * from.
 */
package com.draralix.CameraApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Legacy graphics mode is used so the shadow bitmap records the matrix passed when it was created.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The matrix that BitmapLoader applied to a 64x32 JPEG with the given EXIF orientation. */
    private float[] loadMatrix(int orientation) throws Exception {
        File f = new File(context.getCacheDir(), "exif" + orientation + ".jpg");
        javax.imageio.ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        Bitmap b = new BitmapLoader(Uri.fromFile(f), context.getContentResolver()).loadBitmap();
        float[] v = new float[9];
        // The nine values are in row-major order and are read through the Matrix index constants.
        shadowOf(b).getCreatedFromMatrix().getValues(v);
        return v;
    }

    @Test
    public void exifFlipsAreKeptWithRotations() throws Exception {
        float[] flip = loadMatrix(ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
        // A horizontal flip negates x and leaves y alone.
        assertEquals(-1f, flip[Matrix.MSCALE_X], 1e-6);
        assertEquals(1f, flip[Matrix.MSCALE_Y], 1e-6);

        float[] rotate = loadMatrix(ExifInterface.ORIENTATION_ROTATE_90);
        // A 90-degree clockwise turn is the matrix [0 -1; 1 0], so only the skew entries are set.
        assertEquals(-1f, rotate[Matrix.MSKEW_X], 1e-6);
        assertEquals(1f, rotate[Matrix.MSKEW_Y], 1e-6);

        // Transpose swaps x and y: a rotation by 90 degrees plus a mirror.
        float[] transpose = loadMatrix(ExifInterface.ORIENTATION_TRANSPOSE);
        assertEquals(1f, transpose[Matrix.MSKEW_X], 1e-6);
        assertEquals(1f, transpose[Matrix.MSKEW_Y], 1e-6);
    }
}
