package com.draralix.CameraApp.EffectModel;

/**
 * A touch mapped into image coordinates, with the image size and the gesture's down point.
 */
public class ScreenTouchEvent {
    public float x, y;
    public float imageWidth, imageHeight;
    public float downX, downY;
}
