package com.draralix.CameraApp;

import android.graphics.Bitmap;

import com.draralix.CameraApp.render.Globals;

/**
 * Receives a captured photo in one of three forms: JPEG bytes, raw render globals or a bitmap.
 */
public interface PhotoCallback {
    void onJpegData(byte[] data);
    void onRawData(Globals globals);
    void onBitmapData(Bitmap b);
}
