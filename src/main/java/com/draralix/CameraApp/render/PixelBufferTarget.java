package com.draralix.CameraApp.render;

/**
 * Render destination backed by an off-screen surface of the given size.
 */
public class PixelBufferTarget extends RenderTarget {
    /**
     * The off-screen surface size is fixed here at construction.
     */
    public PixelBufferTarget(EglContext eglContext, int imageWidth, int imageHeight) {
        super(eglContext);
        createOffscreenSurface(imageWidth, imageHeight);
    }
}
