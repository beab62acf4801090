package com.draralix.CameraApp.render;

import android.view.Surface;

/**
 * Render destination backed by a real {@link Surface}.
 */
public class SurfaceTarget extends RenderTarget {
    private Surface surface;
    private boolean releaseSurface;

    /**
     * releaseSurface says whether this target also releases the Surface or leaves it to the
     * caller.
     */
    public SurfaceTarget(EglContext eglContext, Surface surface, boolean releaseSurface) {
        super(eglContext);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    /**
     * Releases the EGL surface and, if {@code releaseSurface} (the ctor arg)
     * was true, also releases the underlying {@link Surface}.
     */
    public void release() {
        releaseEglSurface();
        // Nulling the field means the Surface is released at most once, even on repeated calls.
        if (this.surface != null) {
            if (this.releaseSurface) {
                this.surface.release();
            }
            this.surface = null;
        }
    }
}
