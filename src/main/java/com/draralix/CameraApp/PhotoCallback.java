package com.draralix.CameraApp;

import android.graphics.Bitmap;

import com.draralix.CameraApp.render.CameraRenderer;

/**
 * Receives a captured photo in one of three forms: JPEG bytes, the renderer itself or a bitmap.
 */
public interface PhotoCallback {
    void onJpegData(byte[] data);
    void onRawData(CameraRenderer renderer);
    void onBitmapData(Bitmap b);
}
