package com.draralix.CameraApp.cameralib.preview.surface;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.draralix.CameraApp.overlay.CameraActivity;

/**
 * The on-screen preview. When its surface is ready the screen starts the renderer on it; the
 * renderer's camera texture is kept here for the camera manager.
 */
public class PreviewView extends TextureView implements TextureView.SurfaceTextureListener {
    private final CameraActivity activity;
    private SurfaceTexture cameraTexture;

    public PreviewView(CameraActivity activity) {
        super(activity);
        this.activity = activity;
        setSurfaceTextureListener(this);
    }

    public View getView() {
        return this;
    }

    /** Keeps the renderer's camera texture; the view's own surface is not changed. */
    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        cameraTexture = texture;
    }

    public SurfaceTexture getCameraTexture() {
        return cameraTexture;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        activity.startPreview(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        activity.preview.closeCamera();
        if (activity.renderer != null && activity.renderer.handler != null) {
            // message 0 quits the render thread's looper on its own thread
            activity.renderer.handler.sendEmptyMessage(0);
            activity.renderer = null;
        }
        cameraTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        activity.tabs.handleTouch(event);
        return true;
    }
}
