package com.draralix.CameraApp.cameralib;

/**
 * Callbacks from the camera manager to the screen.
 */
public interface CameraAppInterface {
    void onCountdownTick(long remainingMs);
}
