package com.draralix.CameraApp.cameralib.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.cameralib.video.CameraController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Receives one capture from the renderer (on its thread) and writes it as an upright JPEG file;
 * the owner hears of the file, or of the failure, on the UI thread.
 */
class PictureSaver implements CameraController.PictureCallback, CameraController.ShutterCallback {
    final CameraManager2 owner;
    private File saved;

    PictureSaver(CameraManager2 cameraManager2) {
        this.owner = cameraManager2;
    }

    @Override
    public void onPictureStarted() {
    }

    @Override
    public void onRawPictureTaken() {
    }

    /** data holds the RGBA rows of the capture, the bottom row first. */
    @Override
    public void onJpegTaken(byte[] data) {
        int[] size = owner.getCaptureSize();
        try {
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            Matrix flip = new Matrix();
            flip.preScale(1, -1);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, size[0], size[1], flip, false);
            bitmap.recycle();
            File file = owner.activity.newMediaFile(Environment.DIRECTORY_PICTURES, ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
                upright.recycle();
            }
            saved = file;
        } catch (IOException | RuntimeException e) {
            AnalyticsLogger.recordException(e);
        } catch (OutOfMemoryError e) {
            // reported as a failed photo in onPictureFinished
        }
    }

    @Override
    public void onBurstFrames(List<byte[]> data) {
    }

    @Override
    public void onPictureFinished() {
        report(saved);
    }

    /** The capture failed in the renderer. */
    @Override
    public void onShutter() {
        report(null);
    }

    private void report(final File file) {
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.onPictureSaved(file);
            }
        });
    }
}
