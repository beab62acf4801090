/*
 * Sets up one EGL display, picks an 8-bit RGBA config usable for both window and pbuffer surfaces,
 * and creates a GL context that may share objects with another context. Every surface made by
 * createWindowSurface or createOffscreenSurface uses the config of the context that was actually
 * created, so the one context can be made current on any of them. The constructor throws rather
 * than leaving a half-built object. release unbinds and destroys the context, then terminates the
 * display.
 */
package com.draralix.CameraApp.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * EGL display, config and context shared by every {@link RenderTarget} of the render thread.
 * Flag 1 asks for a config that a MediaRecorder surface accepts; flag 2 tries GLES 3 first.
 */
public class EglContext {
    public static final int FLAG_RECORDABLE = 1;
    public static final int FLAG_TRY_GLES3 = 2;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    EGLDisplay display;
    EGLContext context;
    private EGLConfig config;

    /**
     * A null shared context becomes EGL_NO_CONTEXT, so the new context shares no textures or
     * programs.
     */
    public EglContext(EGLContext sharedContext, int flags) {
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the major number at index 0 and the minor at index 1; neither is read
        // afterwards.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // GLES 3 is tried only with FLAG_TRY_GLES3; a missing ES3 config or a failed context falls
        // through to the GLES 2 path below.
        if ((flags & FLAG_TRY_GLES3) != 0) {
            config = chooseConfig(flags, EGLExt.EGL_OPENGL_ES3_BIT_KHR);
            if (config != null) {
                context = EGL14.eglCreateContext(display, config, sharedContext,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE}, 0);
            }
        }
        // Also reached after a failed GLES 3 attempt, so config is overwritten with the ES2 config
        // that matches the context made here.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            config = chooseConfig(flags, EGL14.EGL_OPENGL_ES2_BIT);
            if (config == null) {
                throw new RuntimeException("unable to find an EGL config");
            }
            context = EGL14.eglCreateContext(display, config, sharedContext,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        }
        // Reached only when both paths fail; the message carries the EGL error code.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    private EGLConfig chooseConfig(int flags, int renderableType) {
        // The list has 15 entries: eight colour values, two type pairs, then an EGL_NONE,0 slot
        // and a final EGL_NONE. Without FLAG_RECORDABLE the list ends at that slot; with it,
        // indices 12 and 13 become the recordable pair and index 14 stays the terminator.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE, 0, EGL14.EGL_NONE};
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribs[attribs.length - 3] = EGL_RECORDABLE_ANDROID;
            attribs[attribs.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config and returns null, not an exception, so the caller
        // can fall back to GLES 2.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            return null;
        }
        return configs[0];
    }

    EGLSurface createWindowSurface(Object surface) {
        EGLSurface s = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (s == null || s == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return s;
    }

    EGLSurface createOffscreenSurface(int width, int height) {
        EGLSurface s = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (s == null || s == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return s;
    }

    void makeCurrent(EGLSurface surface) {
        // The same surface is bound for drawing and reading, so glReadPixels reads what was just
        // drawn.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * Returns false instead of throwing; the caller decides what a failed swap means.
     */
    boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    int querySurface(EGLSurface surface, int what) {
        int[] value = new int[1];
        // The success flag is ignored, so a failed query leaves the value at 0.
        EGL14.eglQuerySurface(display, surface, what, value, 0);
        return value[0];
    }

    void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound before it is destroyed, and the thread's EGL state is
            // released before the display is terminated.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // Resetting these makes a second release skip every EGL call.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }
}
