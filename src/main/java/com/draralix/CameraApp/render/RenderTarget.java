package com.draralix.CameraApp.render;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

/**
 * One EGL surface (window or pbuffer) drawn with the shared {@link EglContext}.
 */
public class RenderTarget {
    protected EglContext eglContext;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int width = -1, height = -1;

    protected RenderTarget(EglContext eglContext) {
        this.eglContext = eglContext;
    }

    protected void createWindowSurface(Object surface) {
        eglSurface = eglContext.createWindowSurface(surface);
    }

    protected void createOffscreenSurface(int width, int height) {
        eglSurface = eglContext.createOffscreenSurface(width, height);
        this.width = width;
        this.height = height;
    }

    /**
     * The size of a window surface is asked from EGL each time, since the window may resize.
     */
    public int getWidth() {
        return width < 0 ? eglContext.querySurface(eglSurface, EGL14.EGL_WIDTH) : width;
    }

    public int getHeight() {
        return height < 0 ? eglContext.querySurface(eglSurface, EGL14.EGL_HEIGHT) : height;
    }

    public void makeCurrent() {
        eglContext.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglContext.swapBuffers(eglSurface);
    }

    /**
     * Ends the drawing into this surface; it stays current so glReadPixels can read it.
     */
    public void unbind() {
        GLES20.glFinish();
    }

    protected void releaseEglSurface() {
        eglContext.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        width = height = -1;
    }

    public void release() {
        releaseEglSurface();
    }
}
