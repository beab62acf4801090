/*
 * Samples the color under the user's touch from camera frames while color-pick mode (maskMode 1)
 * is active, and hands it to the owning controller as the new mask color. Each frame callback
 * tests and clears the controller's pendingTouch flag, so each touch is sampled at most once. It
 * then scales the stored touch onto the frame and calls setMaskColor. Byte-array frames are
 * decoded as NV21 and bitmap frames are read directly. The raw path asks the renderer for the
 * pixel asynchronously and spaces picks apart using lastPickTime.
 */
package com.draralix.CameraApp.render;

import android.graphics.Bitmap;

import com.draralix.CameraApp.PhotoCallback;

/**
 * Frame handler used by {@link MaskingController}. Drives color-pick
 * mode: on touch in pick mode, reads the rgb pixel from the frame and
 * feeds it into the controller.
 */
class MaskFrameHandler implements PhotoCallback {

    final MaskingController owner;
    /**
     * Wall-clock millis when the last asynchronous pick finished or was cancelled; starting at 0
     * lets the first pick pass the spacing checks.
     */
    long lastPickTime;

    MaskFrameHandler(MaskingController owner) {
        this.owner = owner;
        lastPickTime = 0L;
    }

    @Override
    public void onJpegData(byte[] data) {
        // maskMode is static and shared with the controller; pendingTouch is cleared before
        // sampling so a later frame does not reuse the same touch.
        if (MaskingController.maskMode == 1 && owner.pendingTouch) {
            owner.pendingTouch = false;
            try {
                // Scales the touch from view space to frame pixels, truncating; e.g. x 540 on a
                // 1080-wide image with a 640-wide frame gives 320.
                int x = (int) (owner.lastTouch.x * owner.frameSize.width / owner.lastTouch.imageWidth);
                int y = (int) (owner.lastTouch.y * owner.frameSize.height / owner.lastTouch.imageHeight);
                if (x >= 0 && x < owner.frameSize.width && y >= 0 && y < owner.frameSize.height) {
                    // NV21: Y plane followed by interleaved V/U samples.
                    int off = owner.frameSize.width * owner.frameSize.height;
                    // Each chroma pair covers a 2x2 block; e.g. a 640x480 frame with x=101, y=51
                    // gives 307200 + 100 + 25*640 = 323300.
                    off += (x / 2) * 2;
                    off += (y / 2) * owner.frameSize.width;
                    int Y = data[y * owner.frameSize.width + x] & 0xFF;
                    // NV21 stores V before U in each pair; both are centered on 128.
                    int V = (data[off] & 0xff) - 128;
                    int U = (data[off + 1] & 0xff) - 128;
                    // BT.601 YUV-to-RGB coefficients; each channel is then clamped to 0..255.
                    int r = Y + (int) (1.402f * V);
                    int g = Y - (int) (0.344f * U + 0.714f * V);
                    int b = Y + (int) (1.772f * U);
                    if (r > 255) r = 255;
                    else if (r < 0) r = 0;
                    if (g > 255) g = 255;
                    else if (g < 0) g = 0;
                    if (b > 255) b = 255;
                    else if (b < 0) b = 0;
                    int A = 0xff;
                    // Packs an opaque ARGB int.
                    owner.maskColor = A << 24 | r << 16 | g << 8 | b;
                    owner.setMaskColor(owner.maskColor);
                }
            } catch (Exception e) {
            }
        } else {
            // Throttle while no color pick is pending.
            try {
                // Blocks the calling thread for 400 ms.
                Thread.sleep(400);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void onRawData(CameraRenderer renderer) {
        long t = System.currentTimeMillis();
        // Skips while message 3 is queued, and checks again after the recording check.
        if (renderer.handler.hasMessages(3)) {
            return;
        }
        // Picks follow each other by at least 100 ms; between 100 and 300 ms only when not
        // recording.
        if (t - lastPickTime < 100L) {
            return;
        }
        if (t - lastPickTime < 300L) {
            boolean busy;
            // Reads the recording flag under the renderer's lock.
            synchronized (renderer) {
                busy = renderer.recording;
            }
            if (busy) {
                return;
            }
        }
        if (renderer.handler.hasMessages(3)) {
            return;
        }
        // Makes the test-and-clear of pendingTouch atomic across concurrent raw callbacks.
        synchronized (this) {
            if (MaskingController.maskMode == 1 && owner.pendingTouch) {
                owner.pendingTouch = false;
                try {
                    // Maps the touch onto a 480x480 grid with y flipped; a touch at the top (y 0)
                    // gives row 479.
                    renderer.requestPixel((int) (480 * owner.lastTouch.x / owner.lastTouch.imageWidth),
                            479 - (int) (480 * owner.lastTouch.y / owner.lastTouch.imageHeight),
                            new MaskingController.ColorPickCallback() {
                                public void onPicked(int pickedColor) {
                                    owner.maskColor = pickedColor;
                                    owner.setMaskColor(owner.maskColor);
                                    // Both outcomes restart the spacing window from when the
                                    // callback fires.
                                    lastPickTime = System.currentTimeMillis();
                                }

                                public void onCancelled() {
                                    lastPickTime = System.currentTimeMillis();
                                }
                            });
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onBitmapData(Bitmap data) {
        if (MaskingController.maskMode == 1 && owner.pendingTouch) {
            owner.pendingTouch = false;
            try {
                int x = (int) (owner.lastTouch.x * owner.frameSize.width / owner.lastTouch.imageWidth);
                int y = (int) (owner.lastTouch.y * owner.frameSize.height / owner.lastTouch.imageHeight);
                if (x >= 0 && x < owner.frameSize.width && y >= 0 && y < owner.frameSize.height) {
                    // Returns the bitmap's ARGB value, including its own alpha.
                    int pixel = data.getPixel(x, y);
                    owner.maskColor = pixel;
                    owner.setMaskColor(owner.maskColor);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
