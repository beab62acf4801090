/*
 * Answers camera count and facing queries through the android.hardware.Camera API, which indexes
 * cameras by number.
 */
package com.draralix.CameraApp.cameralib.video;

import android.hardware.Camera;

public class LegacyCameraProvider extends CameraProvider {

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean isFrontFacing(int camera) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camera, info);
            return (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (RuntimeException e) {
            // An invalid index or a camera service failure throws RuntimeException, which is
            // printed and reported as not front-facing.
            e.printStackTrace();
        }
        return false;
    }
}
