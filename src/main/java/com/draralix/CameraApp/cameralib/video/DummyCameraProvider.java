/*
 * Reports exactly one camera, and no index as front-facing.
 */
package com.draralix.CameraApp.cameralib.video;

public class DummyCameraProvider extends CameraProvider {
    @Override
    public int getCameraCount() {
        return 1;
    }

    @Override
    public boolean isFrontFacing(int id) {
        return false;
    }
}
