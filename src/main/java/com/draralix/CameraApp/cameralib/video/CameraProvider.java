/*
 * Abstract lookup of the camera count and whether a given index faces front.
 */
package com.draralix.CameraApp.cameralib.video;

public abstract class CameraProvider {
    public abstract int getCameraCount();
    public abstract boolean isFrontFacing(int id);
}
