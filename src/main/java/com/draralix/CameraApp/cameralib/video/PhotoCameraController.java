/*
 * Implements the camera controller over in-memory images held in AppState instead of camera
 * hardware. Preview dimensions come from the scaled bitmap and picture dimensions from the source
 * bitmap. Frames reach a callback only after getPreviewSizeFor registers it. startPreview does
 * nothing until setPreviewTexture has supplied a surface, and then it drives a Choreographer loop
 * through doFrame until stopPreview or release clears the running flag. Most other controls are
 * empty methods or return null, zero or false.
 */
package com.draralix.CameraApp.cameralib.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Size;
import android.view.Choreographer;
import android.view.Surface;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.PhotoCallback;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.CameraApp.overlay.CameraActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoCameraController extends CameraController implements Choreographer.FrameCallback {
    /**
     * Wraps the texture from setPreviewTexture; startPreview won't run while this is null.
     */
    Surface previewSurface;
    /**
     * The context cast to CameraActivity; its preview view is asked to redraw on each frame.
     */
    CameraActivity host;
    private PhotoCallback photoCallback = null;
    private int previewWidth;
    private int previewHeight;
    private int pictureWidth;
    private int pictureHeight;
    /**
     * Gates the frame loop: doFrame reposts itself only while this is true.
     */
    private boolean previewRunning = false;

    public PhotoCameraController(Context context, int previewCameraId) {
        super(previewCameraId);
        // The context must be a CameraActivity, or this cast throws ClassCastException.
        host = (CameraActivity) context;
        if (AppState.sourceBitmap == null) {
            AnalyticsLogger.recordException(new NullPointerException("Starting photo with null bitmap"));
        }
        // These sizes are read once here, so bitmaps later swapped into AppState don't change
        // them.
        previewWidth = AppState.scaledBitmap.getWidth();
        previewHeight = AppState.scaledBitmap.getHeight();
        pictureWidth = AppState.sourceBitmap.getWidth();
        pictureHeight = AppState.sourceBitmap.getHeight();
    }

    @Override
    public void release() {
        // Besides freeing the surface, clearing the flag ends the frame loop at the next doFrame.
        if (previewSurface != null) previewSurface.release();
        previewRunning = false;
    }

    @Override
    public void setLocation(Location location) {

    }

    @Override
    public CameraController.CameraSize getPreviewSizeFor(PhotoCallback task) {
        // Registers the frame receiver for doFrame; a later call replaces the earlier one.
        photoCallback = task;
        return new CameraController.CameraSize(previewWidth, previewHeight);
    }

    @Override
    public void setFlashLevel(boolean lowLight, float level) {
    }

    @Override
    public Capabilities getCapabilities() {
        Capabilities caps = new Capabilities();

        caps.pictureSizes = new ArrayList<>();
        // The bounds come from the high-quality recording profile of camera 0, clamped to 1920 by
        // 1280.
        CamcorderProfile profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH);
        int maxWidthLimit = Math.min(profile.videoFrameWidth, 1920);
        int maxHeightLimit = Math.min(profile.videoFrameHeight, 1280);
        Size currentSize = new Size(pictureWidth, pictureHeight);
        currentSize = ScreenUtils.pickLargerSize(currentSize, maxWidthLimit, maxHeightLimit);
        // Integer halving then doubling rounds down to an even value, so 1279 becomes 1278.
        int w = currentSize.getWidth() / 2 * 2;
        int h = currentSize.getHeight() / 2 * 2;
        caps.pictureSizes.add(new CameraController.CameraSize(w, h));
        // Each pass scales by three quarters, dividing by 8 first so that results are multiples of
        // 6. The test runs before scaling, so the last entry may fall below 320. For a 1920x1080
        // start the list is 1920x1080, 1440x810, 1080x606, 810x450, 606x336 and 450x252, and the
        // loop stops because 252 is under 320.
        while (w >= 320 && h >= 320) {
            w = w / 8 * 6;
            h = h / 8 * 6;
            caps.pictureSizes.add(new CameraController.CameraSize(w, h));
        }

        caps.videoSizes = new ArrayList<>();
        // The video and preview lists each hold only the full source size, not the limited sizes
        // above.
        caps.videoSizes.add(new CameraController.CameraSize(pictureWidth, pictureHeight));

        caps.previewSizes = new ArrayList<>();
        caps.previewSizes.add(new CameraController.CameraSize(pictureWidth, pictureHeight));

        return caps;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) {
        // Freeing the previous surface first keeps one live Surface per controller when the
        // texture changes.
        if (previewSurface != null) previewSurface.release();
        previewSurface = new Surface(texture);
    }

    @Override
    public CameraController.CameraSize getDefaultPreviewSize() {
        return new CameraController.CameraSize(previewWidth, previewHeight);
    }

    @Override
    public void startPreview() {
        // Without a surface nothing starts and the flag keeps its current value.
        if (previewSurface == null) return;
        previewRunning = true;

        // Choreographer.getInstance needs a thread with a Looper, so this must be called from one,
        // such as the main thread; doFrame then runs on that thread.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void stopPreview() {
        // Only clears the flag; a frame callback already posted still runs once, sees false and
        // does not repost.
        previewRunning = false;
    }

    /**
     * Capability queries here and below report false, zero or null, and the setters ignore their
     * input.
     */
    @Override
    public boolean isFlashSupported() {
        return false;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return false;
    }

    /**
     * Reports closed even while the preview loop runs, since open and close do nothing.
     */
    @Override
    public boolean isCameraOpen() {
        return false;
    }

    @Override
    public void setHighSpeed(boolean highSpeed) {

    }

    @Override
    public void cancelAutoFocus() {

    }

    @Override
    public void setJpegQuality(int quality) {

    }

    @Override
    public int getJpegQuality() {
        return 0;
    }

    @Override
    public void setFaceDetectionListener(CameraController.FaceDetectionListener listener) {

    }

    @Override
    public void setFaceDetection(boolean enable, int maxFaces) {

    }

    @Override
    public void startFaceDetection() {

    }

    @Override
    public void stopFaceDetection() {

    }

    @Override
    public int getSensorOrientation() {
        return 0;
    }

    @Override
    public int getMaxZoom() {
        return 0;
    }

    @Override
    public void setZoom(int zoom) {

    }

    /**
     * Null matches selectOption's answer when there is nothing to choose, as do the other
     * getSupported methods here.
     */
    @Override
    public CameraController.ValueChoice getSceneModes(String preferValueId) {
        return null;
    }

    /**
     * No capture happens, and neither callback is invoked.
     */
    @Override
    public void takePicture(PictureCallback task, ShutterCallback shutter) {

    }

    @Override
    public void setVideoStabilization(boolean enable) {

    }

    @Override
    public void setBurstType(BurstType mode) {

    }

    @Override
    public void setAutoExposureLock(boolean lock) {

    }

    @Override
    public boolean isExposureLocked() {
        return false;
    }

    @Override
    public void setColorEffect(String value) {

    }

    @Override
    public String getColorEffect() {
        return null;
    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback callback) {

    }

    @Override
    public void setAutoWhiteBalanceLock(boolean lock) {

    }

    @Override
    public boolean isAutoWhiteBalanceLocked() {
        return false;
    }

    @Override
    public void setExposureCompensation(int newExposure) {

    }

    @Override
    public int getExposureCompensation() {
        return 0;
    }

    @Override
    public float getExposureCompensationStep() {
        return 0;
    }

    @Override
    public void setRecordingHint(boolean hint) {

    }

    @Override
    public void setPreviewSize(int width, int height) {

    }

    @Override
    public void setPictureSize(int width, int height) {

    }

    @Override
    public String getSceneMode() {
        return null;
    }

    @Override
    public void setDisplayOrientation(int degrees) {

    }

    @Override
    public ValueChoice getSupportedWhiteBalances(String preferValueId) {
        return null;
    }

    @Override
    public String getWhiteBalance() {
        return null;
    }

    @Override
    public int getDisplayOrientation() {
        return 0;
    }

    @Override
    public void configureRecorder(MediaRecorder videoRecorder, boolean useHighSpeed) {

    }

    @Override
    public void resetPreview() {

    }

    @Override
    public void startRecording(MediaRecorder recorder) {

    }

    @Override
    public void close() {

    }

    @Override
    public boolean isPreviewFormatSupported(int format) {
        return false;
    }

    @Override
    public void open() {

    }

    @Override
    public void setThumbnailSize(int width, int height) {

    }

    @Override
    public String getAntibanding() {
        return null;
    }

    @Override
    public ValueChoice getSupportedAntibandings(String preferValueId) {
        return null;
    }

    /**
     * Returns null rather than an empty list, so callers that iterate the result need a null
     * check.
     */
    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        return null;
    }

    @Override
    public void setShutterSound(boolean enabled) {

    }

    @Override
    public void setPreviewFormat(int format) {

    }

    @Override
    public ValueChoice getSupportedFocusModes(String preferValueId) {
        return null;
    }

    @Override
    public ValueChoice getSupportedColorEffects(String preferValueId) {
        return null;
    }

    @Override
    public boolean isPictureFormatSupported(int format) {
        return false;
    }

    @Override
    public boolean setFocusAreas(List<Area> areas) {
        return false;
    }

    @Override
    public void setFocusDistance(float distance) {

    }

    @Override
    public float getFocusDistance() {
        return 0;
    }

    @Override
    public boolean isVideoSnapshotSupported() {
        return false;
    }

    @Override
    public void setVideoSnapshot(boolean enabled) {

    }

    @Override
    public String getFocusMode() {
        return null;
    }

    @Override
    public long getExposureTime() {
        return 0;
    }

    @Override
    public ValueChoice getSupportedFlashModes(String preferValueId) {
        return null;
    }

    @Override
    public ValueChoice getSupportedIsoModes(String preferValueId) {
        return null;
    }

    @Override
    public String getFlashMode() {
        return null;
    }

    @Override
    public void setFlashMode(String value) {

    }

    @Override
    public float getFocalLength() {
        return 0;
    }

    @Override
    public void setFocalLength(float diopter) {

    }

    @Override
    public boolean isSmoothZoomSupported() {
        return false;
    }

    @Override
    public int getZoom() {
        return 0;
    }

    @Override
    public void setZoomRatio(double ratio) {

    }

    @Override
    public void setMeteringEnabled(boolean enabled) {

    }

    @Override
    public boolean setPictureRatio(float targetRatio) {
        return false;
    }

    @Override
    public void autoFocus(FocusMoveCallback focusMoveCallback, boolean autoStop) {

    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Each running pass pushes AppState.editableBitmap to the registered callback, then asks
        // the host preview to redraw, even when no callback is registered.
        if (previewRunning) {
            if (photoCallback != null) {
                photoCallback.onBitmapData(AppState.editableBitmap);
            }
            // A 20 ms repost delay caps updates near 50 per second, each landing on the first
            // vsync after the delay.
            host.preview.requestUpdate();
            // Schedule the next frame after 20 ms
            Choreographer.getInstance().postFrameCallbackDelayed(this, 20);
        }
    }
}
