/*
 * Adapts android.hardware.Camera to the CameraController interface. The constructor opens the
 * camera and records its facing and sensor orientation. Nearly every setting then follows one
 * pattern: read a fresh Parameters through params, change it, and write it back through apply.
 * Many interface methods do nothing or return a fixed value here. getPreviewSizeFor adds a frame
 * path that hands NV21 preview frames, one at a time, to a HandlerThread. release frees the camera
 * and quits that thread, and methods that use the camera without a null check must be called
 * before close or release.
 */
package com.draralix.CameraApp.cameralib.video;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.draralix.CameraApp.PhotoCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The live camera, over android.hardware.Camera. Preview frames (NV21) are handed to the
 * PhotoCallback given to getPreviewSizeFor, on a thread of their own.
 */
@SuppressWarnings("deprecation")
public class LegacyCameraController extends CameraController {
    /**
     * Set in the constructor and nulled by release, and isCameraOpen reports exactly that.
     */
    private Camera camera;
    /**
     * Captured once at construction and used by setDisplayOrientation to choose the mirrored
     * formula.
     */
    private final boolean frontFacing;
    private final int sensorOrientation;
    /**
     * Holds the last value from setDisplayOrientation, and stays 0 until that is first called.
     */
    private int displayOrientation = 0;
    /**
     * Mirrors the last setJpegQuality call; the initial 90 is only what getJpegQuality returns
     * before then, and it is never written to the camera.
     */
    private int jpegQuality = 90;
    /**
     * Read by the frame thread when each posted task runs, so a later getPreviewSizeFor call also
     * redirects frames that are already queued.
     */
    private PhotoCallback frameCallback;
    /**
     * Created lazily on the first getPreviewSizeFor call, reused afterwards, and quit in release.
     */
    private HandlerThread frameThread;
    /**
     * Volatile because the camera callback thread sets it and the frame thread clears it.
     */
    private volatile boolean frameBusy;

    /** Opens the camera; a camera that cannot be opened throws CameraException. */
    public LegacyCameraController(int cameraId) throws CameraException {
        super(cameraId);
        // Camera.getCameraInfo and Camera.open throw RuntimeException for a bad id or a camera in
        // use, and both become a CameraException; the final fields are still definitely assigned,
        // because the catch always throws.
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            sensorOrientation = info.orientation;
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new CameraException();
        }
        // A null handle is treated as a failed open.
        if (camera == null)
            throw new CameraException();
    }

    /**
     * getParameters returns a new copy, so a change takes effect only after it is passed to apply.
     */
    private Camera.Parameters params() {
        return camera.getParameters();
    }

    /**
     * setParameters rejects unsupported values with a RuntimeException. This catch prints the
     * trace and returns, so a rejected change leaves the camera as it was and the caller is not
     * told.
     */
    private void apply(Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** A float parameter, 0 when the camera does not report it. */
    private static float floatParam(Camera.Parameters p, String key) {
        // A missing key gives 0, and a present value such as "54.8" parses to 54.8f.
        String value = p.get(key);
        return value == null ? 0 : Float.parseFloat(value);
    }

    private static List<CameraSize> sizes(List<Camera.Size> list) {
        // A null list from the camera stays null rather than becoming empty, so Capabilities size
        // lists can be null. Otherwise the order is kept.
        if (list == null)
            return null;
        List<CameraSize> out = new ArrayList<>();
        for (Camera.Size s : list)
            out.add(new CameraSize(s.width, s.height));
        return out;
    }

    @Override
    public boolean isFrontFacing() {
        return frontFacing;
    }

    @Override
    public Capabilities getCapabilities() throws CameraException {
        // Checked here because the camera is null after release.
        if (camera == null)
            throw new CameraException();
        Camera.Parameters p = params();
        Capabilities caps = new Capabilities();
        caps.horizontalViewAngle = floatParam(p, "horizontal-view-angle");
        caps.verticalViewAngle = floatParam(p, "vertical-view-angle");
        caps.zoomSupported = p.isZoomSupported();
        caps.smoothZoomSupported = p.isSmoothZoomSupported();
        // Without zoom, maxZoom and zoomRatios keep their Capabilities defaults.
        if (caps.zoomSupported) {
            caps.maxZoom = p.getMaxZoom();
            caps.zoomRatios = p.getZoomRatios();
        }
        caps.flashModes = p.getSupportedFlashModes();
        caps.focusModes = p.getSupportedFocusModes();
        caps.maxFocusAreas = p.getMaxNumFocusAreas();
        // The area count is reduced to a yes/no.
        caps.meteringSupported = p.getMaxNumMeteringAreas() > 0;
        caps.exposureCompensationMin = p.getMinExposureCompensation();
        caps.exposureCompensationMax = p.getMaxExposureCompensation();
        caps.exposureCompensationStep = p.getExposureCompensationStep();
        caps.autoExposureLockSupported = p.isAutoExposureLockSupported();
        caps.autoWhiteBalanceLockSupported = p.isAutoWhiteBalanceLockSupported();
        caps.videoSnapshotSupported = p.isVideoSnapshotSupported();
        caps.videoStabilizationSupported = p.isVideoStabilizationSupported();
        caps.pictureSizes = sizes(p.getSupportedPictureSizes());
        caps.previewSizes = sizes(p.getSupportedPreviewSizes());
        caps.videoSizes = sizes(p.getSupportedVideoSizes());
        caps.maxFaces = p.getMaxNumDetectedFaces();
        return caps;
    }

    /**
     * The camera is opened in the constructor, and nothing sets it again after release, so a
     * closed instance stays closed.
     */
    @Override
    public void open() {
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public boolean isCameraOpen() {
        return camera != null;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) throws CameraException {
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException | RuntimeException e) {
            throw new CameraException();
        }
    }

    @Override
    public CameraSize getDefaultPreviewSize() {
        Camera.Size s = params().getPreviewSize();
        return new CameraSize(s.width, s.height);
    }

    @Override
    public boolean isFlashSupported() {
        List<String> modes = params().getSupportedFlashModes();
        // A list with only one mode counts as no flash.
        return modes != null && modes.size() > 1;
    }

    @Override
    public boolean isAutoFocusSupported() {
        List<String> modes = params().getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /** Selects and applies a focus mode, the preferred one when the camera has it. */
    @Override
    public ValueChoice getSupportedFocusModes(String preferred) {
        // Unlike the other selectors, this one also applies its choice to the camera, and only
        // when selectOption returns a choice.
        Camera.Parameters p = params();
        ValueChoice choice = selectOption(p.getSupportedFocusModes(), preferred, Camera.Parameters.FOCUS_MODE_AUTO);
        if (choice != null) {
            p.setFocusMode(choice.selected);
            apply(p);
        }
        return choice;
    }

    @Override
    public ValueChoice getSupportedColorEffects(String preferred) {
        // Only chooses; the effect is applied separately through setColorEffect.
        return selectOption(params().getSupportedColorEffects(), preferred, Camera.Parameters.EFFECT_NONE);
    }

    @Override
    public ValueChoice getSupportedIsoModes(String preferred) {
        // No ISO choice is offered through this camera API, so callers get null.
        return null;
    }

    @Override
    public ValueChoice getSupportedWhiteBalances(String preferred) {
        return selectOption(params().getSupportedWhiteBalance(), preferred, Camera.Parameters.WHITE_BALANCE_AUTO);
    }

    @Override
    public ValueChoice getSceneModes(String preferred) {
        return selectOption(params().getSupportedSceneModes(), preferred, Camera.Parameters.SCENE_MODE_AUTO);
    }

    @Override
    public ValueChoice getSupportedFlashModes(String preferred) {
        return selectOption(params().getSupportedFlashModes(), preferred, Camera.Parameters.FLASH_MODE_OFF);
    }

    @Override
    public ValueChoice getSupportedAntibandings(String preferred) {
        return selectOption(params().getSupportedAntibanding(), preferred, Camera.Parameters.ANTIBANDING_AUTO);
    }

    @Override
    public void startPreview() throws CameraException {
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            throw new CameraException();
        }
    }

    @Override
    public void stopPreview() {
        // The null check lets this run after release.
        if (camera != null)
            camera.stopPreview();
    }

    @Override
    public void setJpegQuality(int quality) {
        // The field is set before the camera sees the value, and getJpegQuality returns it
        // whatever apply did.
        jpegQuality = quality;
        Camera.Parameters p = params();
        p.setJpegQuality(quality);
        apply(p);
    }

    @Override
    public int getJpegQuality() {
        return jpegQuality;
    }

    /**
     * The face detection methods here do nothing, so no listener is ever called.
     */
    @Override
    public void setFaceDetectionListener(FaceDetectionListener listener) {
    }

    @Override
    public void setFaceDetection(boolean enabled, int maxFaces) {
    }

    @Override
    public void startFaceDetection() {
    }

    @Override
    public void stopFaceDetection() {
    }

    @Override
    public int getSensorOrientation() {
        return sensorOrientation;
    }

    @Override
    public void release() {
        if (camera != null) {
            // The preview callback is cleared first, so no frame is delivered while the camera is
            // stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Quitting the looper discards frame tasks not yet run; this step runs even when the
        // camera was already released.
        if (frameThread != null)
            frameThread.quit();
    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback callback) {
    }

    @Override
    public void autoFocus(final FocusMoveCallback callback, boolean autoStop) {
        try {
            // The callback always gets onFocusMove(true) when focusing ends, whatever success was;
            // autoStop is not used. If autoFocus throws, for example with no preview running, the
            // trace is printed and the callback never fires.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (callback != null)
                        callback.onFocusMove(true);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    @Override
    public void setFocalLength(float diopter) {
    }

    @Override
    public float getFocalLength() {
        // Reads the same way as the view angles, 0 when the key is absent.
        return floatParam(params(), "focal-length");
    }

    @Override
    public void setVideoSnapshot(boolean enabled) {
    }

    @Override
    public void startRecording(MediaRecorder recorder) {
    }

    @Override
    public void configureRecorder(MediaRecorder videoRecorder, boolean isHighSpeed) {
    }

    @Override
    public void resetPreview() {
    }

    @Override
    public String getFlashMode() {
        return params().getFlashMode();
    }

    @Override
    public void setFlashMode(String mode) {
        Camera.Parameters p = params();
        List<String> modes = p.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            p.setFlashMode(mode);
            apply(p);
        }
    }

    @Override
    public int getZoom() {
        return params().getZoom();
    }

    @Override
    public void setZoomRatio(double ratio) {
        Camera.Parameters p = params();
        if (!p.isZoomSupported())
            return;
        // Ratios are in hundredths, 100 meaning 1x, and the camera lists them in ascending order.
        // The loop keeps the last index not above the request: with ratios 100, 150, 200, 300 and
        // ratio 2.5 (250), the index is 2, the 2x step. A request below the first ratio falls back
        // to index 0.
        List<Integer> ratios = p.getZoomRatios();
        int index = 0;
        for (int i = 0; i < ratios.size(); i++)
            if (ratios.get(i) <= ratio * 100)
                index = i;
        setZoom(index);
    }

    /**
     * Does nothing, so neither callback is ever invoked.
     */
    @Override
    public void takePicture(PictureCallback pictureCallback, ShutterCallback shutterCallback) {
    }

    @Override
    public void setColorEffect(String effect) {
        Camera.Parameters p = params();
        p.setColorEffect(effect);
        apply(p);
    }

    @Override
    public String getColorEffect() {
        return params().getColorEffect();
    }

    @Override
    public void setBurstType(BurstType type) {
    }

    @Override
    public void setAutoExposureLock(boolean locked) {
        Camera.Parameters p = params();
        if (p.isAutoExposureLockSupported()) {
            p.setAutoExposureLock(locked);
            apply(p);
        }
    }

    @Override
    public boolean isExposureLocked() {
        return params().getAutoExposureLock();
    }

    @Override
    public void setAutoWhiteBalanceLock(boolean locked) {
        Camera.Parameters p = params();
        if (p.isAutoWhiteBalanceLockSupported()) {
            p.setAutoWhiteBalanceLock(locked);
            apply(p);
        }
    }

    @Override
    public boolean isAutoWhiteBalanceLocked() {
        return params().getAutoWhiteBalanceLock();
    }

    @Override
    public void setExposureCompensation(int index) {
        Camera.Parameters p = params();
        // The index is clamped to the camera's range: with -6..6, a request of 9 becomes 6 and -9
        // becomes -6.
        p.setExposureCompensation(Math.max(p.getMinExposureCompensation(), Math.min(p.getMaxExposureCompensation(), index)));
        apply(p);
    }

    @Override
    public int getExposureCompensation() {
        return params().getExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        return params().getExposureCompensationStep();
    }

    @Override
    public void setRecordingHint(boolean hint) {
        Camera.Parameters p = params();
        p.setRecordingHint(hint);
        apply(p);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        Camera.Parameters p = params();
        p.setPreviewSize(width, height);
        apply(p);
    }

    @Override
    public String getSceneMode() {
        return params().getSceneMode();
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * Returning false reports that focus areas were not set.
     */
    @Override
    public boolean setFocusAreas(List<Area> areas) {
        return false;
    }

    @Override
    public void setLocation(Location location) {
    }

    @Override
    public void setMeteringEnabled(boolean enabled) {
    }

    /**
     * Returning false reports that the ratio was not applied.
     */
    @Override
    public boolean setPictureRatio(float ratio) {
        return false;
    }

    @Override
    public int getMaxZoom() {
        Camera.Parameters p = params();
        // 0 when zoom is unsupported, the same value getCapabilities leaves.
        return p.isZoomSupported() ? p.getMaxZoom() : 0;
    }

    @Override
    public void setZoom(int zoom) {
        Camera.Parameters p = params();
        // An out-of-range zoom, or any zoom on a camera without it, is ignored without notice.
        if (p.isZoomSupported() && zoom >= 0 && zoom <= p.getMaxZoom()) {
            p.setZoom(zoom);
            apply(p);
        }
    }

    @Override
    public long getExposureTime() {
        return 0;
    }

    @Override
    public void setShutterSound(boolean enabled) {
        // The boolean returned by enableShutterSound, false when the sound cannot be turned off,
        // is dropped.
        camera.enableShutterSound(enabled);
    }

    @Override
    public void setPictureSize(int width, int height) {
        Camera.Parameters p = params();
        p.setPictureSize(width, height);
        apply(p);
    }

    @Override
    public void setVideoStabilization(boolean enable) {
        Camera.Parameters p = params();
        if (p.isVideoStabilizationSupported()) {
            p.setVideoStabilization(enable);
            apply(p);
        }
    }

    @Override
    public boolean isVideoSnapshotSupported() {
        return params().isVideoSnapshotSupported();
    }

    @Override
    public String getWhiteBalance() {
        return params().getWhiteBalance();
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return params().isSmoothZoomSupported();
    }

    @Override
    public void setHighSpeed(boolean enabled) {
    }

    @Override
    public void setThumbnailSize(int width, int height) {
        Camera.Parameters p = params();
        p.setJpegThumbnailSize(width, height);
        apply(p);
    }

    @Override
    public String getAntibanding() {
        return params().getAntibanding();
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        return params().getSupportedPreviewFpsRange();
    }

    @Override
    public void setPreviewFormat(int format) {
        Camera.Parameters p = params();
        p.setPreviewFormat(format);
        apply(p);
    }

    @Override
    public boolean isPreviewFormatSupported(int format) {
        List<Integer> formats = params().getSupportedPreviewFormats();
        return formats != null && formats.contains(format);
    }

    @Override
    public boolean isPictureFormatSupported(int format) {
        List<Integer> formats = params().getSupportedPictureFormats();
        return formats != null && formats.contains(format);
    }

    /** Turns the sensor image upright for the given display rotation. */
    @Override
    public void setDisplayOrientation(int degrees) {
        int result;
        // The front camera image is mirrored, so its rotation runs the other way. A front sensor
        // at 270 with the display at 90 gives (270+90)%360 = 0, then (360-0)%360 = 0; the outer
        // modulo turns 360 into 0.
        if (frontFacing) {
            result = (360 - (sensorOrientation + degrees) % 360) % 360;
        } else {
            // A back sensor at 90 gives 90 with the display at 0, and (90-270+360)%360 = 180 with
            // the display at 270; adding 360 keeps the value from going negative.
            result = (sensorOrientation - degrees + 360) % 360;
        }
        displayOrientation = result;
        camera.setDisplayOrientation(result);
    }

    @Override
    public void setFocusDistance(float distance) {
    }

    @Override
    public float getFocusDistance() {
        return 0;
    }

    @Override
    public String getFocusMode() {
        return params().getFocusMode();
    }

    /**
     * NV21 preview frames go to task.onJpegData. The camera calls back on the UI thread and the
     * task sleeps between colour picks, so it runs on a thread of its own; frames that come while
     * it runs are dropped.
     */
    @Override
    public CameraSize getPreviewSizeFor(PhotoCallback task) {
        // Set before the callback is installed, so the first frame already finds the task.
        frameCallback = task;
        Camera.Parameters p = params();
        // NV21 is forced because the task is handed raw NV21 bytes.
        p.setPreviewFormat(ImageFormat.NV21);
        apply(p);
        if (frameThread == null) {
            frameThread = new HandlerThread("PreviewFrames");
            frameThread.start();
        }
        // Each call builds a new Handler, but all of them post to the one frame thread, so tasks
        // run in order.
        final Handler frameHandler = new Handler(frameThread.getLooper());
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                // While a frame is being processed, later frames are dropped rather than queued,
                // so the task always sees a recent frame and the queue stays short.
                if (frameBusy)
                    return;
                // setPreviewCallback supplies a fresh array for each frame, so passing data to
                // another thread does not share a buffer the camera reuses.
                frameBusy = true;
                frameHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        frameCallback.onJpegData(data);
                        // Cleared only after the task returns, so at most one frame is in flight.
                        frameBusy = false;
                    }
                });
            }
        });
        // Returns the camera's current preview size; no size is chosen for the task.
        return getDefaultPreviewSize();
    }

    @Override
    public void setFlashLevel(boolean lowLight, float level) {
    }
}
