/*
 * Runs a dedicated GL thread that draws the camera's external texture, an optional background
 * bitmap and extra named textures onto a full-screen quad, using the pipeline's effect shaders.
 * Other threads reach it through RenderHandler messages: 0 quits, 1 draws a frame, 2 runs an
 * effect on a bitmap and 3 reads one preview pixel. They also set flags such as capturePending and
 * recording, which the next frame checks. Each frame is drawn to the preview surface, again to the
 * recorder surface while recording, and once into an offscreen buffer when a still capture is
 * pending, before the preview buffers are swapped. start needs a ready listener; run builds the
 * EGL context and GL objects, reports onRenderReady, and after the looper quits frees them and
 * reports onRenderFinished. applyEffect, pickPixel and onFrameAvailable switch surfaces while
 * holding the renderer's monitor, which startRecording and stopRecording also take, and the draw
 * calls themselves hold RENDER_LOCK.
 */
package com.draralix.CameraApp.render;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.AppFlags;
import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.CameraScreenController;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.CameraApp.cameralib.video.CameraController;
import com.draralix.CameraApp.cameralib.video.VideoPlaybackCamera;
import com.draralix.CameraApp.overlay.CameraActivity;
import com.draralix.android.MysticCamera.R;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class CameraRenderer extends Thread implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Indices into VERTEX_COORDS forming two triangles, top-left/top-right/bottom-left and
     * top-right/bottom-right/bottom-left, which together cover the whole quad.
     */
    private static final short[] DRAW_ORDER = { 0, 1, 2, 1, 3, 2 };
    /**
     * Clip-space corners of a full-screen quad, two floats each; the position attribute reads them
     * with an 8-byte stride.
     */
    private static final float VERTEX_COORDS[] = {
            -1.0f, 1.0f, // top left
            1.0f, 1.0f, // top right
            -1.0f, -1.0f, // bottom left
            1.0f, -1.0f, // bottom right
    };

    /**
     * Bookkeeping for one extra 2D texture. index is its slot in textureIds and also the sampler
     * value, and unit is the matching GL_TEXTURE constant. width and height track the size last
     * allocated on the GPU, so updateTexture can tell whether a re-allocation is needed.
     */
    private class TextureInfo {
        public int index, unit, width, height;
        public String uniformName;
        public Bitmap bitmap;
        public boolean repeatWrap, recycleBitmap;

        TextureInfo(int index, int unit, String uniformName, Bitmap bitmap, boolean repeatWrap,
                    boolean recycleBitmap) {
            this.index = index;
            this.unit = unit;
            this.uniformName = uniformName;
            this.bitmap = bitmap;
            this.repeatWrap = repeatWrap;
            this.recycleBitmap = recycleBitmap;
            // Sizes are read here, so the bitmap must not already be recycled when the info is
            // built.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        @Override
        public String toString() {
            return "[Texture] num: " + index + " id: " + unit + ", uniformName: " + uniformName;
        }
    }

    /**
     * Callbacks from the render thread: onRenderReady after GL setup, and onRenderFinished after
     * teardown with errorCode 0, or 1 when setup threw.
     */
    public interface RenderReadyListener {
        void onRenderReady();

        void onRenderFinished(int errorCode);
    }

    protected CameraScreenController pipeline;
    protected CameraActivity activity;
    private EglContext eglCore;
    private SurfaceTexture cameraTexture;
    private SurfaceTarget recordWindow;
    private RenderReadyListener readyListener;
    protected int positionLoc, texCoordLoc;
    /**
     * Texture coordinates paired one to one with VERTEX_COORDS, so the top-left corner samples
     * (0,1) and texture y grows upward as position y does.
     */
    private final float[] texCoords = {
            0.0f, 1.0f, // top left
            1.0f, 1.0f, // top right
            0.0f, 0.0f, // bottom left
            1.0f, 0.0f // bottom right
    };
    protected FloatBuffer vertexBuffer, texCoordBuffer;
    private ShortBuffer indexBuffer;
    protected int program;
    // Slot 0 holds the camera texture; slots 1..15 hold the textures added through addTexture.
    protected int textureIds[] = new int[16];
    /**
     * textureUnits[k] is GL_TEXTURE(k+1), so a texture with index i uses textureUnits[i-1], and
     * unit 0 stays free for the external camera texture.
     */
    private final int textureUnits[] = {GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE3,
            GLES20.GL_TEXTURE4, GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7,
            GLES20.GL_TEXTURE8, GLES20.GL_TEXTURE9, GLES20.GL_TEXTURE10, GLES20.GL_TEXTURE11,
            GLES20.GL_TEXTURE12, GLES20.GL_TEXTURE13, GLES20.GL_TEXTURE14, GLES20.GL_TEXTURE15,
            GLES20.GL_TEXTURE16};
    private ArrayList<TextureInfo> textures;
    /**
     * Transform from the camera SurfaceTexture, refreshed after each updateTexImage and sent as
     * camTextureTransform.
     */
    protected float texMatrix[] = new float[16];
    /**
     * Identity matrix passed to the watermark draw.
     */
    float transformMatrix[] = new float[16];
    /**
     * recording is set by startRecording and cleared by stopRecording; capturePending is set by
     * startCapture and cleared by the next frame that performs the capture.
     */
    protected boolean recording = false, capturePending = false;
    private boolean errorReported;
    /**
     * backgroundState drives the mode 0 background swap in onFrameAvailable; errorCount counts
     * failed drawFrame calls for logging.
     */
    int backgroundState, errorCount;
    /**
     * Program used by pickPixel, built in run only in mode 2 and 0 otherwise.
     */
    int captureProgram = 0;
    private int renderbufferId, framebufferId, scratchTexture;
    public boolean needsTextureUpload = false; // When set, the editable bitmap is re-uploaded to the background texture before the next draw.
    public RenderHandler handler;
    private TextureHandle textureTarget;
    private Surface surface = null;
    public SurfaceTarget previewWindow = null;
    public boolean showWatermark = false;
    public WatermarkRenderer watermark;
    protected PixelTask pixelTask;
    boolean pixelReadDone;
    Bitmap backgroundBitmap, captureBitmap;
    ByteBuffer pixelBuffer;
    CameraController.PictureCallback frameSink;
    CameraController.ShutterCallback errorSink;
    public int surfaceWidth, surfaceHeight, recordWidth, recordHeight;
    /**
     * GL_MAX_TEXTURE_SIZE, queried once in run after the preview surface is made current.
     */
    int maxTextureSize;
    public int backgroundTexture;
    MaskingController.ColorPickCallback pixelListener;
    /**
     * Target of the pending pixel pick in the 480 x 480 offscreen frame; requestPixel sets it and
     * pickPixel reads it on the render thread.
     */
    int pickX, pickY;
    int errorCode = 0;
    /**
     * Held around the uniform setup and draw calls in drawFrame and pickPixel.
     */
    public static final Object RENDER_LOCK = new Object();
    /**
     * Runs on the creating thread and touches no GL state, since the context is built later in
     * run. The watermark preference defaults to shown when unset.
     */
    public CameraRenderer(CameraActivity activity, Surface surface, int width, int height) {
        setName("CameraRendererThread");
        Matrix.setIdentityM(transformMatrix, 0);
        // The renderer registers itself globally and resets the shared GL error count and log
        // label.
        GlHelper.currentRenderer = this;
        GlHelper.errorCount = 0;
        GlHelper.label = "";
        this.activity = activity;
        this.surface = surface;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        showWatermark = pref.getBoolean(activity.getString(R.string.pref_show_watermark_key), true);
    }

    /**
     * Handles message 2 on the render thread by rendering pixelTask.bitmap through the effect
     * program into an offscreen buffer of the same size. The RGBA result is then read into
     * pixelTask.pixels. The bitmap is uploaded into the background slot with updateTexture, which
     * re-allocates that texture when the size differs. pixelReadDone is set on the early return
     * and in the finally block, so the polling loop in processBitmap ends.
     */
    static void applyEffect(CameraRenderer renderer) {
        PixelBufferTarget offscreenSurface;
        PixelTask task = renderer.pixelTask;
        if (task.pixels == null) {
            renderer.pixelReadDone = true;
            return;
        }
        int width = task.width;
        int height = task.height;
        try {
            offscreenSurface = new PixelBufferTarget(renderer.eglCore, width, height);
            boolean success;
            synchronized (renderer) {
                offscreenSurface.makeCurrent();
                renderer.program = renderer.pipeline.effect.shader.effectProgram;
                GLES20.glUseProgram(renderer.program);
                renderer.updateTexture(renderer.backgroundTexture, renderer.pixelTask.bitmap, false);
                // inCapture is true, so drawWatermark and setUniformsAndAttribs take their capture
                // branches and, in modes 1 and 2, the camera texture is not bound.
                success = renderer.drawFrame(true, false, width, height);
                offscreenSurface.unbind();
            }
            GlHelper.logStep("Apply effect");
            if (success) {
                // Reads into the task's direct buffer, width * height * 4 bytes in RGBA order.
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                        renderer.pixelTask.pixels);
                GlHelper.logStep("glReadPixels");
            } else {
                // processBitmap checks isRecycled to see this failure and returns null.
                renderer.pixelTask.bitmap.recycle();
            }
            offscreenSurface.release();
        } catch (Exception e) {
            // Reported the way a failed draw is, by recycling the bitmap.
            AnalyticsLogger.recordException(e);
            renderer.pixelTask.bitmap.recycle();
        } finally {
            renderer.pixelReadDone = true;
        }
    }

    /**
     * Builds the quad buffers, registers the background texture, fills every registered texture,
     * creates the camera SurfaceTexture and initialises the effects. It must run on the render
     * thread with the preview surface current. onRenderReady fires only at the end, after all of
     * this has run without throwing.
     */
    private void initGlResources() {
        // Direct native-order buffers are needed for the client-side pointers handed to GL: 6
        // shorts take 12 bytes and 8 floats take 32 bytes.
        this.indexBuffer = ByteBuffer.allocateDirect(DRAW_ORDER.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        this.indexBuffer.put(DRAW_ORDER);
        this.indexBuffer.position(0);
        this.vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(VERTEX_COORDS);
        this.vertexBuffer.position(0);
        this.texCoordBuffer = ByteBuffer.allocateDirect(this.texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.texCoordBuffer.put(this.texCoords);
        this.texCoordBuffer.position(0);
        // Modes 1 and 2 have no background image, so a 1 x 1 placeholder keeps the background
        // uniform bound to its own unit, apart from the external camera texture on unit 0.
        if (this.activity.mode != 0) {
            this.backgroundBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        // In mode 0 the background comes from setBackgroundBitmap; if none was set, no background
        // texture is registered and backgroundTexture stays 0.
        if (this.backgroundBitmap != null) {
            try {
                this.backgroundTexture = addTexture(this.backgroundBitmap, "background", false, false);
            } catch (Exception e) {
                AnalyticsLogger.recordException(e);
            }
        }
        this.pipeline.refreshRenderer();
        // Names are generated for every texture registered so far plus slot 0 for the camera. For
        // example, a background and two pipeline textures give 4 names, textureIds[0..3]. Textures
        // must therefore be registered before this line.
        GLES20.glGenTextures(textures.size() + 1, this.textureIds, 0);
        GlHelper.logStep("Texture generate");
        for (int i = 0; i < this.textures.size(); i++) {
            TextureInfo tex = this.textures.get(i);
            // Parameters and image data apply to the texture bound on the active unit, so the unit
            // and binding are set first.
            GLES20.glActiveTexture(tex.unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[tex.index]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            if (tex.repeatWrap) {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            } else {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
            // The bitmap's pixels become the texture's storage here; a bitmap marked for recycling
            // is freed right after upload, and the caller must not use it again.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tex.bitmap, 0);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            GlHelper.logStep("declare image bind");
            if (tex.recycleBitmap) {
                tex.bitmap.recycle();
            }
        }
        // The camera image is an external OES texture on unit 0, named by textureIds[0], which the
        // SurfaceTexture below fills.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureIds[0]);
        GlHelper.logStep("Texture bind");
        // Looper.prepare ran earlier in run, so frame callbacks from this SurfaceTexture are
        // delivered on the render thread's looper.
        this.cameraTexture = new SurfaceTexture(this.textureIds[0]);
        this.cameraTexture.setOnFrameAvailableListener(this);
        // The single effect is initialised only when the effect list is empty; otherwise every
        // listed effect is, and teardown in run releases them the same way.
        if (this.pipeline.effectList.size() == 0 && this.pipeline.effect != null) {
            this.pipeline.effect.init();
        } else {
            for (EffectBase filter : this.pipeline.effectList) {
                filter.init();
            }
        }
        // The watermark draws through a 2D texture target on a full-rectangle mesh, with a fixed
        // scale.
        this.textureTarget = new TextureHandle(TextureHandle.TextureTargetType.TEXTURE_2D);
        this.watermark = new WatermarkRenderer(this, new ShapeMesh(ShapeMesh.ShapeType.FULL_RECTANGLE), this.activity, R.drawable.ic_watermark);
        this.watermark.watermarkScale = 0.007f;
        if (this.readyListener != null) {
            this.readyListener.onRenderReady();
        }
    }

    public void updateWatermark(int orientation) {
        if (this.showWatermark && this.watermark != null) {
            this.watermark.render(orientation, this.surfaceWidth, this.surfaceHeight, this.activity.mode);
        }
    }

    /**
     * Registers a bitmap to be uploaded by initGlResources and returns its slot index. The first
     * call gets index 1 on GL_TEXTURE1, the second index 2 on GL_TEXTURE2, and so on up to index
     * 15; the sixteenth call throws IllegalStateException. repeatX sets both S and T wrapping, and
     * the list must already exist, which start ensures.
     */
    public final int addTexture(Bitmap bitmap, String uniformName, boolean recycleBitmap, boolean repeatX) {
        int unit = this.textureUnits[this.textures.size()];
        if (this.textures.size() + 1 < 16) {
            int index = this.textures.size() + 1;
            TextureInfo info = new TextureInfo(index, unit, uniformName, bitmap, repeatX, recycleBitmap);
            if (!this.textures.contains(info)) {
                this.textures.add(info);
            }
            return index;
        }
        throw new IllegalStateException("Too many textures! Please don't use so many :(");
    }
    /**
     * Runs the current effect over source on the render thread and returns the same bitmap with
     * the result copied in, or null when the effect pass failed. It blocks, polling every 100 ms,
     * until applyEffect sets pixelReadDone. It must therefore be called from another thread,
     * because on the render thread the message would never be handled. source must be mutable for
     * copyPixelsFromBuffer to write into it.
     */
    public Bitmap processBitmap(Bitmap source) {
        this.pixelTask = new PixelTask();
        this.pixelTask.bitmap = source;
        this.pixelTask.width = this.pixelTask.bitmap.getWidth();
        this.pixelTask.height = this.pixelTask.bitmap.getHeight();
        // RGBA at 4 bytes per pixel: a 1000 x 800 bitmap needs 3,200,000 bytes.
        this.pixelTask.pixels = ByteBuffer.allocateDirect(this.pixelTask.width * this.pixelTask.height * 4);
        this.pixelTask.pixels.order(ByteOrder.LITTLE_ENDIAN);
        this.pixelReadDone = false;
        this.handler.sendMessage(this.handler.obtainMessage(2));
        while (!this.pixelReadDone) {
            try {
                // Interruptions are ignored, so the wait ends only through pixelReadDone.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        // A failed effect pass recycles the bitmap; the caller then gets null.
        if (this.pixelTask.bitmap.isRecycled())
            return null;
        this.pixelTask.bitmap.copyPixelsFromBuffer(this.pixelTask.pixels);
        // clear only resets position and limit; the bytes remain in the task until the next call
        // replaces it.
        this.pixelTask.pixels.clear();

        return this.pixelTask.bitmap;
    }

    /**
     * Draws one full-screen quad with the current program into whatever surface is current, at the
     * given size. inCapture or inRecording selects the resolution and camera-binding branches in
     * setUniformsAndAttribs and the watermark orientation. Returns false when anything in the
     * locked block throws; only the first and the tenth failure reach analytics, and the rest are
     * only counted.
     */
    public boolean drawFrame(boolean inCapture, boolean inRecording, int viewportW, int viewportH) {
        GlHelper.logStep("draw start");
        GLES20.glViewport(0, 0, viewportW, viewportH);
        GLES20.glClearColor(0.1f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlHelper.logStep("draw glClear");
        try {
            synchronized (CameraRenderer.RENDER_LOCK)
            {
                // The mask is applied to the program before the uniforms, attributes and textures
                // are set and the quad is drawn.
                this.pipeline.applyMask(this.program);
                setUniformsAndAttribs(inCapture || inRecording, viewportW, viewportH);
                bindExtraTextures();
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, DRAW_ORDER.length, GLES20.GL_UNSIGNED_SHORT,
                        indexBuffer);
                GlHelper.logStep("drawElements");
                drawWatermark(inCapture, inRecording, viewportW, viewportH);
                // Attributes are disabled after the watermark draw so they are not left enabled
                // for the next program.
                GLES20.glDisableVertexAttribArray(positionLoc);
                GLES20.glDisableVertexAttribArray(texCoordLoc);
            }

            return true;
        } catch (Exception e) {
            if (this.errorCount == 0) {
                AnalyticsLogger.recordException(e);
            }
            this.errorCount++;
            if (this.errorCount == 10) {
                AnalyticsLogger.recordException(new IllegalStateException("10 times error"));
            }
            return false;
        }
    }

    /**
     * Chooses the width/height order and rotation for the watermark, then draws it with the
     * identity transform. In mode 0, a capture, a recording or a preview at uiRotation 90 or 270
     * passes height before width; mode 2 uses the opposite order in each case. In other modes, a
     * capture outside debug mode on a controller without flash support is drawn at rotation 270,
     * and every other case uses uiRotation.
     */
    public void drawWatermark(boolean inCapture, boolean inRecording, int viewportW, int viewportH) {
        // The watermark is skipped while AppState.vrMode is true, the same flag that sets vr_mode
        // in the shader.
        if (this.showWatermark && !AppState.vrMode && this.watermark != null) {
            if (this.activity.mode == 0) {
                if (inCapture || inRecording) {
                    this.watermark.render(0, viewportH, viewportW, this.activity.mode);
                } else if (this.activity.preview.uiRotation == 0 || this.activity.preview.uiRotation == 180) {
                    this.watermark.render(0, viewportW, viewportH, this.activity.mode);
                } else {
                    this.watermark.render(0, viewportH, viewportW, this.activity.mode);
                }
            } else if (this.activity.mode == 2) {
                if (inCapture || inRecording) {
                    this.watermark.render(0, viewportW, viewportH, this.activity.mode);
                } else if (this.activity.preview.uiRotation == 0 || this.activity.preview.uiRotation == 180) {
                    this.watermark.render(0, viewportH, viewportW, this.activity.mode);
                } else {
                    this.watermark.render(0, viewportW, viewportH, this.activity.mode);
                }
            } else if (!inCapture || (!AppFlags.debugMode
                    && !this.activity.preview.getCameraController().isFlashSupported())) {
                this.watermark.render(inCapture ? 270 : this.activity.preview.uiRotation, viewportW, viewportH,
                        this.activity.mode);
            } else {
                this.watermark.render(this.activity.preview.uiRotation, viewportW, viewportH, this.activity.mode);
            }
            this.watermark.draw(this.textureTarget, this.transformMatrix);
        }
    }

    /**
     * Reports only the first render error, attaching the surface size, recording and capture flags
     * and mode, then finishes the activity; later calls do nothing.
     */
    public void onRenderError(Exception error) {
        if (!this.errorReported) {
            this.errorReported = true;
            AnalyticsLogger.setCustomInt("surfaceW", this.surfaceWidth);
            AnalyticsLogger.setCustomInt("surfaceH", this.surfaceHeight);
            AnalyticsLogger.setCustomBoolean("Record", this.recording);
            AnalyticsLogger.setCustomBoolean("CapStill", this.capturePending);
            AnalyticsLogger.setCustomInt("Photo", this.activity.mode);
            AnalyticsLogger.recordException(error);
            this.activity.finish();
        }
    }

    /**
     * Queues a pixel pick at the front of the render queue so it runs before pending draws. If a
     * pick is already waiting, the new listener is cancelled at once and the stored coordinates
     * are kept.
     */
    public void requestPixel(int pixelX, int pixelY, MaskingController.ColorPickCallback listener) {
        try {
            if (this.handler.hasMessages(3)) {
                listener.onCancelled();
                return;
            }
            this.pixelListener = listener;
            this.pickX = pixelX;
            this.pickY = pixelY;
            this.handler.sendMessageAtFrontOfQueue(this.handler.obtainMessage(3));
        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
        }

    }

    public int getMaxTextureSize() {
        return this.maxTextureSize;
    }

    public SurfaceTexture getSurfaceTexture() {
        return cameraTexture;
    }

    /**
     * Handles message 3 by redrawing the latest camera frame with the simple capture program into
     * a 480 x 480 offscreen buffer. It then reads the buffer back into captureBitmap and reports
     * the colour at (pickX, pickY). pixelBuffer exists only when run set it up in mode 2, so in
     * other modes the pick is cancelled. Failures caught here end in onCancelled rather than
     * onPicked.
     */
    public void pickPixel() {
        if (this.pixelBuffer == null) {
            if (this.pixelListener != null) {
                this.pixelListener.onCancelled();
            }
            return;
        }
        synchronized (this) {
            PixelBufferTarget offscreenSurface = null;
            try {
                offscreenSurface = new PixelBufferTarget(this.eglCore, 480, 480);
                GlHelper.logStep("new OffscreenSurface");
                GLES20.glUseProgram(this.captureProgram);
                // program is left pointing at the capture program; onFrameAvailable sets it back
                // to the main program at the start of each frame.
                this.program = this.captureProgram;
                GlHelper.logStep("videoFrameCaptProgram");
                offscreenSurface.makeCurrent();
                try {
                    this.cameraTexture.updateTexImage();
                    this.cameraTexture.getTransformMatrix(this.texMatrix);
                } catch (Exception e) {
                    AnalyticsLogger.recordException(e);
                    if (this.pixelListener != null) {
                        this.pixelListener.onCancelled();
                    }
                    offscreenSurface.release();
                    return;
                }
                GlHelper.logStep("draw start");
                GLES20.glViewport(0, 0, 480, 480);
                GLES20.glClearColor(0.1f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GlHelper.logStep("draw glClear");
                try {
                    synchronized (CameraRenderer.RENDER_LOCK)
                    {
                        setUniformsAndAttribs(false, 480, 480);
                        GLES20.glDrawElements(GLES20.GL_TRIANGLES, DRAW_ORDER.length, GLES20.GL_UNSIGNED_SHORT,
                                this.indexBuffer);
                        GlHelper.logStep("drawElements");
                        GLES20.glDisableVertexAttribArray(this.positionLoc);
                        GLES20.glDisableVertexAttribArray(this.texCoordLoc);
                    }
                } catch (Exception e) {
                    // A failed draw cancels the pick below instead of reading back a colour.
                    throw e;
                }
                offscreenSurface.unbind();
                try {
                    this.pixelBuffer.rewind();
                    GLES20.glReadPixels(0, 0, 480, 480, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                            this.pixelBuffer);
                    GlHelper.logStep("glReadPixels");
                    this.captureBitmap.copyPixelsFromBuffer(this.pixelBuffer);
                    // Only negative coordinates are clamped; an x or y of 480 or more makes
                    // getPixel throw, and the outer catch turns that into onCancelled.
                    if (this.pickX < 0) {
                        this.pickX = 0;
                    }

                    if (this.pickY < 0) {
                        this.pickY = 0;
                    }

                    int pixel = this.captureBitmap.getPixel(this.pickX, this.pickY);
                    if (this.pixelListener != null) {
                        this.pixelListener.onPicked(pixel);
                    }
                } catch (OutOfMemoryError e) {
                    if (this.pixelListener != null) {
                        this.pixelListener.onCancelled();
                    }
                }
            } catch (Exception e) {
                AnalyticsLogger.recordException(e);
                if (this.pixelListener != null) {
                    this.pixelListener.onCancelled();
                }
            }
            if (offscreenSurface != null) {
                offscreenSurface.release();
            }
        }
    }

    /**
     * Asks the render thread for one frame via message 1. If sending throws, for example before
     * run has created the handler, the error is logged and the activity finished.
     */
    public void requestFrameDraw() {
        try {
            this.handler.sendMessage(this.handler.obtainMessage(1));
        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
            this.activity.finish();
        }
    }

    /**
     * Must be set before the thread starts, because initGlResources uses it.
     */
    public void setPipeline(CameraScreenController pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * Must be set before start to take effect in mode 0; in modes 1 and 2 initGlResources replaces
     * it with a 1 x 1 placeholder.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
    }

    /**
     * Runs on the render thread both as the SurfaceTexture callback and for message 1, which
     * passes null; the argument is not read. The whole frame holds the renderer's monitor, so
     * startRecording and stopRecording cannot swap the record surface mid-frame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this){
            // The main program is selected every frame because pickPixel and applyEffect leave
            // other programs in place.
            GLES20.glUseProgram(this.pipeline.effect.shader.mainProgram);
            this.program = this.pipeline.effect.shader.mainProgram;
            // In mode 0, backgroundState works as follows. 2 means recording stopped and the
            // background must go back to a 640-bounded preview copy. 0 means the preview copy is
            // in place. 1 means the record-sized copy is uploaded. stopRecording is what sets 2.
            if (this.activity.mode == 0 && this.backgroundState == 2) {
                this.backgroundState = 0;
                Bitmap baseBitmap = AppState.sourceBitmap.copy(AppState.sourceBitmap.getConfig(), true);
                Bitmap bitmap = ScreenUtils.scaleBitmap(baseBitmap, 640, 640);
                this.activity.tabs.applyFilters(bitmap, false);
                // The scaled copy is recycled after upload; updateTexture re-allocates when its
                // size differs from the record-sized background.
                updateTexture(this.backgroundTexture, bitmap, true);
            }
            try {
                // If latching the camera frame fails, the whole frame is dropped, with no draw and
                // no preview swap.
                this.cameraTexture.updateTexImage();
                this.cameraTexture.getTransformMatrix(this.texMatrix);
            } catch (Exception e) {
                AnalyticsLogger.recordException(e);
                return;
            }
            drawFrame(false, false, this.surfaceWidth, this.surfaceHeight);
            if (this.recording) {
                try {
                    // The recorder gets its own draw at the recorder's size; the backgroundState
                    // switch uploads a record-sized background once per recording.
                    this.recordWindow.makeCurrent();
                    if (this.activity.mode == 0 && this.backgroundState == 0) {
                        this.backgroundState = 1;
                        Bitmap baseBitmap = AppState.sourceBitmap.copy(AppState.sourceBitmap.getConfig(), true);
                        Bitmap bitmap = ScreenUtils.scaleBitmap(baseBitmap, this.recordWidth, this.recordHeight);
                        this.activity.tabs.applyFilters(bitmap, false);
                        this.updateTexture(this.backgroundTexture, bitmap, true);
                    }
                    GLES20.glUseProgram(this.pipeline.effect.shader.mainProgram);
                    this.program = this.pipeline.effect.shader.mainProgram;
                    drawFrame(false, true, this.recordWidth, this.recordHeight);
                    this.recordWindow.swapBuffers();
                } catch (Exception e) {
                    AnalyticsLogger.recordException(e);
                    // A failed recording frame stops recording, which also flags the background
                    // for restoring, and the user is told on the UI thread while the preview keeps
                    // running.
                    stopRecording();
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CameraRenderer.this.activity.preview.showToast(null, R.string.video_error);
                        }
                    });
                }
            }
            boolean wasCapturing = false;
            if (this.capturePending) {
                wasCapturing = true;
                this.capturePending = false;
                // Capture size: mode 0 uses the source photo's size, and other modes use the
                // surface size. Mode 2 swaps the surface dimensions when the UI is rotated, so a
                // 1080 x 1920 surface at uiRotation 90 gives 1920 x 1080.
                int capWidth;
                int capHeight;
                if (this.activity.mode == 0) {
                    capWidth = AppState.sourceBitmap.getWidth();
                    capHeight = AppState.sourceBitmap.getHeight();
                } else if (this.activity.mode == 2) {
                    int deviceOrientation = this.activity.preview.uiRotation;
                    if (deviceOrientation == 0 || deviceOrientation == 180) {
                        capWidth = this.surfaceWidth;
                        capHeight = this.surfaceHeight;
                    } else {
                        capWidth = this.surfaceHeight;
                        capHeight = this.surfaceWidth;
                    }
                } else {
                    capWidth = this.surfaceWidth;
                    capHeight = this.surfaceHeight;
                }
                try {
                    PixelBufferTarget offscreenSurface = new PixelBufferTarget(this.eglCore, capWidth, capHeight);
                    GlHelper.logStep("new OffscreenSurface");
                    offscreenSurface.makeCurrent();
                    GLES20.glUseProgram(this.pipeline.effect.shader.mainProgram);
                    this.program = this.pipeline.effect.shader.mainProgram;
                    if (this.activity.mode == 0) {
                        // In mode 0 the capture uses the full-size filtered source as background,
                        // recycled right after upload because GL keeps its own copy of the pixels.
                        Bitmap editableBitmap = this.activity.tabs
                                .applyFilters(AppState.sourceBitmap, true);
                        this.updateTexture(this.backgroundTexture, editableBitmap, false);
                        editableBitmap.recycle();
                    }
                    drawFrame(true, false, capWidth, capHeight);
                    offscreenSurface.unbind();
                    try {
                        // A heap buffer is used so its backing array can be handed to onJpegTaken
                        // as raw RGBA bytes. For example, 1920 x 1080 needs 8,294,400 bytes, and
                        // running out of memory is reported through onShutter.
                        ByteBuffer buffer = ByteBuffer.allocate(capWidth * capHeight * 4);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        GLES20.glReadPixels(0, 0, capWidth, capHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                        GlHelper.logStep("glReadPixels");
                        offscreenSurface.release();
                        this.frameSink.onJpegTaken(buffer.array());
                        this.frameSink.onPictureFinished();
                    } catch (OutOfMemoryError e) {
                        this.errorSink.onShutter();
                    }
                } catch (Exception e) {
                    AnalyticsLogger.setCustomBoolean("IsRecording", this.recording);
                    AnalyticsLogger.setCustomBoolean("wasCapturing", true);
                    AnalyticsLogger.recordException(e);
                    this.errorSink.onShutter();
                }
                // After any capture attempt in mode 0, the background goes back to the editable
                // bitmap, which is not recycled.
                if (this.activity.mode == 0) {
                    updateTexture(this.backgroundTexture, AppState.editableBitmap, false);
                }
            }
            try {
                // swapBuffers returning false ends the render thread, as does any exception here.
                this.previewWindow.makeCurrent();
                if (!this.previewWindow.swapBuffers()) {
                    quitThread();
                }
            } catch (Exception e) {
                AnalyticsLogger.setCustomBoolean("IsRecording", this.recording);
                AnalyticsLogger.setCustomBoolean("wasCapturing", wasCapturing);
                AnalyticsLogger.recordException(e);
                quitThread();
            }
        }
    }

    /**
     * Binds each registered texture on its own unit and points its sampler at that unit; index i
     * pairs with GL_TEXTURE i, so sampler value i matches. A pending needsTextureUpload first
     * copies AppState.editableBitmap into the activity renderer's background slot with
     * texSubImage2D. That copy needs the bitmap to fit the texture's current size.
     */
    protected void bindExtraTextures() {
        if (this.needsTextureUpload) {
            uploadTexture(this.activity.renderer.backgroundTexture, AppState.editableBitmap, false);
            this.needsTextureUpload = false;
        }
        for (int i = 0; i < this.textures.size(); i++) {
            TextureInfo tex = this.textures.get(i);
            // Locations are looked up per draw because the current program changes between passes;
            // a name the program lacks gives -1, which glUniform1i ignores.
            int handle = GLES20.glGetUniformLocation(this.program, tex.uniformName);
            GLES20.glActiveTexture(tex.unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[tex.index]);
            GLES20.glUniform1i(handle, tex.index);
            GlHelper.logStep("setExtraTextures " + tex.unit + " i:" + i);
        }
    }

    public void setReadyListener(RenderReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * Sets the per-draw inputs for this.program: the camera transform, vr_mode, iResolution and
     * the two quad attributes. In modes 1 and 2 outside capture, it also binds the camera texture
     * on unit 0. The attribute locations end up in positionLoc and texCoordLoc so drawFrame and
     * pickPixel can disable them after drawing.
     */
    protected void setUniformsAndAttribs(boolean inCapture, int viewportW, int viewportH) {
        GlHelper.logStep("setUniformsAndAttribs start");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(this.program, "camTextureTransform"), 1, false,
                this.texMatrix, 0);
        GlHelper.logStep("");
        this.positionLoc = GLES20.glGetUniformLocation(this.program, "vr_mode");
        GLES20.glUniform1i(this.positionLoc, AppState.vrMode ? 1 : 0);
        int resolutionLoc = GLES20.glGetUniformLocation(this.program, "iResolution");

        // iResolution is viewport width then height in modes 0 and 1; only mode 2 reorders it,
        // depending on camera rotation, UI rotation and whether a capture is in progress.
        if (this.activity.mode == 0 && !inCapture && !this.capturePending
                && (this.activity.preview.uiRotation == 0 || this.activity.preview.uiRotation == 180)) {
            GLES20.glUniform3f(resolutionLoc, (float) viewportW, (float) viewportH, 1.0f);
        } else if (this.activity.mode == 2) {
            // Mode 2 example: in preview at uiRotation 0 with camera rotation 90, a 1080 x 1920
            // viewport gives (1080, 1920), and with camera rotation 0 it gives (1920, 1080). The
            // controller must be a VideoPlaybackCamera here, or the cast throws.
            int rotation = ((VideoPlaybackCamera) this.activity.preview.getCameraController()).rotation;
            if (inCapture || this.capturePending) {
                if (rotation == 0 || rotation == 180) {
                    GLES20.glUniform3f(resolutionLoc, (float) viewportW, (float) viewportH, 1.0f);
                } else {
                    GLES20.glUniform3f(resolutionLoc, (float) viewportH, (float) viewportW, 1.0f);
                }
            } else if (this.activity.preview.uiRotation == 0 || this.activity.preview.uiRotation == 180) {
                if (rotation == 0 || rotation == 180) {
                    GLES20.glUniform3f(resolutionLoc, (float) viewportH, (float) viewportW, 1.0f);
                } else {
                    GLES20.glUniform3f(resolutionLoc, (float) viewportW, (float) viewportH, 1.0f);
                }
            } else if (rotation == 0 || rotation == 180) {
                GLES20.glUniform3f(resolutionLoc, (float) viewportW, (float) viewportH, 1.0f);
            } else {
                GLES20.glUniform3f(resolutionLoc, (float) viewportH, (float) viewportW, 1.0f);
            }
        } else {
            GLES20.glUniform3f(resolutionLoc, (float) viewportW, (float) viewportH, 1.0f);
        }
        GlHelper.logStep("iResolution");

        this.texCoordLoc = GLES20.glGetAttribLocation(this.program, "camTexCoordinate");
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        // Two floats per vertex with an 8-byte stride, read straight from the direct buffer.
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8,
                this.texCoordBuffer);
        GlHelper.logStep("camTexCoordinate");

        this.positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 8,
                this.vertexBuffer);
        GlHelper.logStep("position");

        // The camera texture is bound on unit 0 only in modes 1 and 2 outside capture; mode 0
        // draws without it.
        if (this.activity.mode == 1 || this.activity.mode == 2) {
            if (!inCapture) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureIds[0]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "camTexture"), 0);
                GlHelper.logStep("camTexture");
            }
        }
    }

    /**
     * Body of the render thread. Looper.prepare comes before the handler so the handler is tied to
     * this thread. EGL setup and initGlResources then run; a failure there sets errorCode 1 and
     * quits the looper, so loop returns at once and teardown follows. Everything after Looper.loop
     * executes only once the looper has quit.
     */
    @Override
    public void run() {
        Looper.prepare();
        this.handler = new RenderHandler(this);

        try {
            // FLAG_RECORDABLE requests a config that can render into recorder input surfaces such
            // as the one wrapped in startRecording.
            this.eglCore = new EglContext(null, EglContext.FLAG_RECORDABLE | EglContext.FLAG_TRY_GLES3);
            this.previewWindow = new SurfaceTarget(this.eglCore, this.surface, false);
            this.previewWindow.makeCurrent();
            this.surfaceWidth = this.previewWindow.getWidth();
            this.surfaceHeight = this.previewWindow.getHeight();
            int[] maxTextureSize = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
            this.maxTextureSize = maxTextureSize[0];
            initGlResources();
        } catch (Exception e) {
            this.errorCode = 1;
            AnalyticsLogger.recordException(e);
            quitThread();
        }

        if (this.activity.mode == 2) {
            try {
                // Buffer and bitmap for pickPixel: 480 x 480 pixels at 4 bytes each is 921,600
                // bytes. If any of this fails, pixelBuffer is nulled so picks are cancelled.
                this.pixelBuffer = ByteBuffer.allocateDirect(921600);
                this.pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
                this.captureBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
                this.captureProgram = GlHelper.createProgram(
                        ScreenUtils.readAssetText(this.activity, "simple.vert.glsl"),
                        ScreenUtils.readAssetText(this.activity, "simple.frag.glsl"), "Video simple");
            } catch (Exception e) {
                this.pixelBuffer = null;
                e.printStackTrace();
            }
        }

        Looper.loop();
        try {
            // Teardown mirrors initGlResources: the same count of texture names, then the effects
            // as they were initialised, then the camera SurfaceTexture with its listener removed
            // first.
            GLES20.glDeleteTextures(this.textures.size() + 1, this.textureIds, 0);
            if (this.pipeline.effectList.size() == 0 && this.pipeline.effect != null) {
                this.pipeline.effect.release();
            } else {
                for (EffectBase filter : this.pipeline.effectList) {
                    filter.release();
                }
            }
            if (cameraTexture != null) {
                cameraTexture.setOnFrameAvailableListener(null);
                cameraTexture.release();
            }
        }catch (Exception e){
            AnalyticsLogger.recordException(e);
        }
        // The preview surface is released before the EGL context it belongs to.
        if (this.previewWindow != null) {
            this.previewWindow.release();
        }
        if (this.eglCore != null) {
            this.eglCore.release();
        }

        int[] buffers = new int[1];
        if (this.scratchTexture > 0) {
            buffers[0] = this.scratchTexture;
            GLES20.glDeleteTextures(1, buffers, 0);
            this.scratchTexture = -1;
        }
        if (this.framebufferId > 0) {
            buffers[0] = this.framebufferId;
            GLES20.glDeleteFramebuffers(1, buffers, 0);
            this.framebufferId = -1;
        }
        if (this.renderbufferId > 0) {
            buffers[0] = this.renderbufferId;
            GLES20.glDeleteRenderbuffers(1, buffers, 0);
            this.renderbufferId = -1;
        }

        // readyListener is non-null here because start refuses to begin without it.
        this.readyListener.onRenderFinished(this.errorCode);
    }

    /**
     * Looper.myLooper is the caller's looper, so this ends the render loop only when called on the
     * render thread; other threads send message 0.
     */
    public void quitThread() {
        stopRecording();
        Looper.myLooper().quit();
    }

    /**
     * Creates the texture list before the thread begins, so addTexture has a list during
     * initGlResources, and refuses to start without a ready listener.
     */
    @Override
    public synchronized void start() {
        this.textures = new ArrayList<>();
        if (this.readyListener == null) {
            throw new RuntimeException("OnRenderReadyListener is not set! Set listener prior to calling start()");
        }
        super.start();
    }

    /**
     * Wraps the recorder's input surface in an EGL window surface on this context and sets
     * recording, so the next frame also draws to it. It must be called after run has created
     * eglCore.
     */
    public void startRecording(MediaRecorder recorder) {
        synchronized (this) {
            this.recordWindow = new SurfaceTarget(this.eglCore, recorder.getSurface(), false);
            this.recordWidth = this.recordWindow.getWidth();
            this.recordHeight = this.recordWindow.getHeight();
            this.recording = true;
        }
    }

    /**
     * Setting backgroundState to 2 makes the next mode 0 frame restore the 640-bounded preview
     * background. The record window is released and recording is cleared under the same monitor
     * the frame loop holds.
     */
    public void stopRecording() {
        synchronized (this) {
            this.recording = false;
            if (this.recordWindow != null) {
                this.recordWindow.release();
            }
            this.backgroundState = 2;
        }
    }

    /**
     * Ignored while a capture is already pending, so the first request's callbacks are the ones
     * used by the next frame that reaches the capture step.
     */
    public final void startCapture(CameraController.PictureCallback callback, CameraController.ShutterCallback errorCallback) {
        if (!this.capturePending) {
            this.frameSink = callback;
            this.errorSink = errorCallback;
            this.capturePending = true;
        }
    }

    /**
     * Overwrites the texture at index in place with texSubImage2D and checks no size, so the
     * bitmap must fit inside the texture's current allocation. textureUnits[index - 1] is the same
     * unit that bindExtraTextures uses for it.
     */
    public void uploadTexture(int index, Bitmap bitmap, boolean recycleBitmap) {
        GLES20.glActiveTexture(this.textureUnits[index - 1]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[index]);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        GlHelper.logStep("Tex Sub Image");
        if (recycleBitmap) {
            bitmap.recycle();
        }
    }

    /**
     * Works like uploadTexture, but re-allocates storage and regenerates mipmaps when the bitmap
     * size differs from the one recorded in TextureInfo, then stores the new size. For example,
     * replacing the 1 x 1 placeholder with a 640 x 480 bitmap takes the texImage2D path, and a
     * second 640 x 480 upload uses texSubImage2D. textures.get(index - 1) is the entry with that
     * index, since entries are added in order starting at 1.
     */
    public void updateTexture(int index, Bitmap bitmap, boolean recycleBitmap) {
        GLES20.glActiveTexture(this.textureUnits[index - 1]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[index]);
        TextureInfo tex = this.textures.get(index - 1);
        if (tex.width == bitmap.getWidth() && tex.height == bitmap.getHeight()) {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            GlHelper.logStep("Tex Sub Image");
        } else {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            GlHelper.logStep("GLUtils.texImage2D");
            tex.width = bitmap.getWidth();
            tex.height = bitmap.getHeight();
        }
        if (recycleBitmap) {
            bitmap.recycle();
        }
    }


    /**
     * Dispatches messages on the render thread: 0 quits, 1 draws a frame, 2 runs applyEffect and 3
     * runs pickPixel. The renderer is held weakly, so once it has been collected, pending messages
     * do nothing.
     */
    public static class RenderHandler extends Handler {

        private WeakReference<CameraRenderer> renderer;

        public RenderHandler(CameraRenderer renderer) {
            this.renderer = new WeakReference<>(renderer);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            CameraRenderer screen = this.renderer.get();
            if (screen != null) {
                switch (inputMessage.what) {
                    case 0:
                        screen.quitThread();
                        return;
                    case 1:
                        try {
                            // Exceptions escaping a frame go to onRenderError, which finishes the
                            // activity on the first one.
                            screen.onFrameAvailable(null);
                            return;
                        } catch (Exception e) {
                            screen.onRenderError(e);
                            return;
                        }
                    case 2:
                        applyEffect(screen);
                        return;
                    case 3:
                        screen.pickPixel();
                        return;
                    default:
                        // Any other code throws on the render thread.
                        throw new RuntimeException("unknown message " + inputMessage.what);
                }
            }
        }
    }

    /**
     * One effect job shared by processBitmap and applyEffect: the bitmap to process, its size, and
     * a direct buffer of width * height * 4 bytes that receives the result.
     */
    public class PixelTask {
        public Bitmap bitmap;
        ByteBuffer pixels;
        int width, height;

    }
}
