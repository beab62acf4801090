package com.draralix.CameraApp.cameralib.video;

import android.hardware.Camera;

public class LegacyCameraProvider extends CameraProvider {

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean isFrontFacing(int camera) {
        // A RuntimeException from getCameraInfo, such as for a bad index, is logged and the camera
        // reported as not front facing.
        try {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(camera, info);
            // 1 is Camera.CameraInfo.CAMERA_FACING_FRONT.
            return (info.facing == 1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }
}
