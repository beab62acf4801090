/*
 * Drives the camera screen's source and everything around it. openCamera chooses a source by
 * activity.mode and attaches it to the PreviewView's camera texture; onPause closes it and sets
 * paused so that onResume opens it again. Accelerometer and magnetometer readings keep the level,
 * pitch, rotation and compass values that the overlay reads, and every reading fires the update
 * listener. A photo goes from takePicturePressed through an optional countdown to takePhoto, the
 * renderer's capture and onPictureSaved, which repeats for a burst. A video runs from startVideo
 * to stopVideo, with the renderer feeding the recorder's surface.
 */
package com.draralix.CameraApp.cameralib.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.CameraApp.VideoActivity;
import com.draralix.CameraApp.cameralib.CameraAppInterface;
import com.draralix.CameraApp.cameralib.preview.surface.PreviewView;
import com.draralix.CameraApp.cameralib.video.CameraController;
import com.draralix.CameraApp.cameralib.video.CameraException;
import com.draralix.CameraApp.cameralib.video.CameraProvider;
import com.draralix.CameraApp.cameralib.video.LegacyCameraController;
import com.draralix.CameraApp.cameralib.video.LegacyCameraProvider;
import com.draralix.CameraApp.cameralib.video.PhotoCameraController;
import com.draralix.CameraApp.cameralib.video.VideoPlaybackCamera;
import com.draralix.CameraApp.overlay.CameraActivity;
import com.draralix.android.MysticCamera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The camera screen's preview manager: opens the source of the screen's mode on the renderer's
 * camera texture, and holds the camera's values, the device's level, pitch and compass, and the
 * messages shown over the preview.
 */
public class CameraManager2 implements SensorEventListener {
    public interface UpdateListener {
        void onUpdate();
    }

    final CameraActivity activity;
    final ViewGroup container;
    CameraAppInterface appInterface;
    CameraController cameraController;
    public PreviewView cameraSurface;
    final OverlayView overlayView;
    /**
     * Started by takePhoto and cancelled by onPictureSaved, so TimeoutTask only runs when no
     * result arrives within CAPTURE_TIMEOUT_MS.
     */
    Timer timeoutTimer;
    /**
     * Set through setUiRotation; getCaptureSize and BaseCameraUi.getUIRotation read it.
     */
    public int uiRotation = 0;
    /**
     * Set only when onPause closed an open source, and cleared by a successful openCamera;
     * onResume reopens only while it is set.
     */
    public boolean paused = false;
    /** Set by the capture code while a recording runs. */
    MediaRecorder videoRecorder;
    boolean videoPaused = false;
    /**
     * The photo deferred by a countdown; runScheduledAction takes it and clears it before running
     * it, so it runs at most once.
     */
    Runnable scheduledAction;
    private boolean takingPhoto = false;
    /**
     * Toggled by switchVideo; while set, the shutter starts a recording instead of taking a photo.
     */
    private boolean videoMode = false;
    /**
     * Index into cameraProvider's cameras; switchCamera advances it modulo the count.
     */
    private int cameraId = 0;
    private double aspectRatio = 0;
    private CameraController.Capabilities capabilities;
    private final CameraProvider cameraProvider = new LegacyCameraProvider();
    /**
     * Bound to the main looper, so showMessage can move its work onto the UI thread and remove
     * each message later.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MessageView messageView;
    private final UpdateListener updateListener = new CallbackForwarder(this);

    private final SensorManager sensorManager;
    /**
     * The latest readings are copied out of each event because the system may reuse the event's
     * array.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Set by the first accelerometer reading and never cleared; hasLevelAngle and hasPitchAngle
     * return it.
     */
    private boolean hasGravity = false;
    private boolean hasMagnetic = false;
    private boolean hasGeoDirection = false;
    private double levelAngle, pitchAngle, rotationAngle, geoDirection;

    /**
     * The preview is added before the overlay, so the overlay draws on top. appInterface is read
     * once here, so activity.cameraInterface must already be set.
     */
    public CameraManager2(CameraActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        this.appInterface = activity.cameraInterface;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        cameraSurface = new PreviewView(activity);
        container.addView(cameraSurface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView = new OverlayView(activity, this);
        container.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the source of the screen's mode (0 the photo, 1 the live camera, 2 the video) on the
     * renderer's camera texture and starts its preview. A source that cannot be opened ends the
     * screen with result 99.
     */
    public void openCamera() {
        // Without the renderer's texture there is nothing to draw on; this returns without opening
        // anything, and a later call is needed once the texture exists.
        if (cameraSurface.getCameraTexture() == null)
            return;
        // Any earlier source is released first, so switching cameras or reopening never leaves two
        // sources held.
        closeCamera();
        try {
            if (activity.mode == 0) {
                cameraController = new PhotoCameraController(activity, 0);
            } else if (activity.mode == 2) {
                cameraController = new VideoPlaybackCamera(activity, 0);
            } else {
                // without the permission the camera opens once it is granted
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    return;
                // An index past the device's cameras, such as id 1 on a device with one camera,
                // goes to the catch below and ends the screen.
                if (cameraId >= cameraProvider.getCameraCount())
                    throw new CameraException();
                cameraController = new LegacyCameraController(cameraId);
                // getRotation gives quarter turns 0 to 3, so times 90 is degrees: ROTATION_90 (1)
                // gives 90.
                cameraController.setDisplayOrientation(activity.getWindowManager().getDefaultDisplay().getRotation() * 90);
                // Only the live camera fills capabilities; in the other modes they stay null, so
                // the view angles fall back to defaults and exposure, zoom and flash report
                // unsupported.
                capabilities = cameraController.getCapabilities();
            }
            cameraController.setPreviewTexture(cameraSurface.getCameraTexture());
            cameraController.startPreview();
        } catch (CameraException | RuntimeException e) {
            AnalyticsLogger.recordException(e);
            closeCamera();
            activity.setResult(99);
            activity.finish();
            return;
        }
        paused = false;
        if (activity.mode == 2) {
            // These casts rely on a mode 2 screen being a VideoActivity and on the source chosen
            // above being a VideoPlaybackCamera.
            VideoActivity videoActivity = (VideoActivity) activity;
            VideoPlaybackCamera video = (VideoPlaybackCamera) cameraController;
            videoActivity.playbackControls = new PlaybackControls(activity.findViewById(R.id.play_pause), video);
            video.play();
            videoActivity.playbackControls.setPlaying(true);
        } else if (activity.mode == 1) {
            // The slider needs capabilities, which only mode 1 sets.
            setupExposureSlider();
        }
        activity.tabs.setupCameraModes();
    }

    public void closeCamera() {
        if (cameraController != null) {
            cameraController.stopPreview();
            cameraController.release();
            cameraController = null;
        }
        capabilities = null;
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    /** Goes to the next camera (back and front) and opens it. */
    public void switchCamera() {
        int count = cameraProvider.getCameraCount();
        if (activity.mode != 1 || count < 2)
            return;
        // With two cameras, id 1 wraps to (1 + 1) % 2 = 0.
        cameraId = (cameraId + 1) % count;
        openCamera();
    }

    public void switchVideo() {
        videoMode = !videoMode;
        activity.findViewById(R.id.switch_video).setSelected(videoMode);
        // With no source open, only the flag and the button change.
        if (cameraController != null) {
            cameraController.setRecordingHint(videoMode);
            activity.tabs.setupCameraModes();
        }
    }

    public void toggleExposureLock() {
        if (cameraController == null)
            return;
        // Flips the current lock, then reads the state back from the controller to set the button.
        cameraController.setAutoExposureLock(!cameraController.isExposureLocked());
        activity.findViewById(R.id.exposure_lock).setSelected(cameraController.isExposureLocked());
    }

    /** Pauses or resumes a running recording. */
    public void pauseVideo() {
        if (videoRecorder == null)
            return;
        // MediaRecorder.pause and resume need Android 7; startVideo only shows the pause button
        // from that version on.
        videoPaused = !videoPaused;
        if (videoPaused)
            videoRecorder.pause();
        else
            videoRecorder.resume();
        activity.findViewById(R.id.pause_video).setSelected(videoPaused);
    }

    private void setupExposureSlider() {
        // The slider is shifted to start at 0: a range of -12 to 12 gives max 24, and progress 12
        // means compensation 0.
        final int min = capabilities.exposureCompensationMin;
        SeekBar seekBar = activity.findViewById(R.id.exposure_seekbar);
        // The listener is detached while max and progress are set, so those calls do not send a
        // value back to the camera.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(capabilities.exposureCompensationMax - min);
        seekBar.setProgress(cameraController.getExposureCompensation() - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // The callback can arrive after closeCamera has cleared the controller.
                if (cameraController != null)
                    cameraController.setExposureCompensation(progress + min);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
    }

    public void onResume() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A sensor the device lacks is skipped; onPause unregisters whatever was registered here.
        if (accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (magnetometer != null)
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        overlayView.refreshNow();
        // Only reopens a source that onPause closed; the first open happens elsewhere.
        if (paused)
            openCamera();
    }

    public void onPause() {
        sensorManager.unregisterListener(this);
        // A pending countdown is dropped without taking its photo, and the shutter is freed.
        if (takePictureTimer != null) {
            takePictureTimer.cancel();
            takePictureTimer = null;
            resetCaptureState(false, false);
        }
        // A running recording is ended through stopVideo, so its file is still kept.
        if (videoRecorder != null)
            stopVideo();
        overlayView.stopRefresh();
        if (cameraController != null) {
            if (activity.mode == 2)
                ((VideoPlaybackCamera) cameraController).pause();
            closeCamera();
            // paused is set only when a source was actually open, so onResume does not open one
            // that never was.
            paused = true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
            double x = gravity[0], y = gravity[1], z = gravity[2];
            // Upright with gravity (0, 9.8, 0) gives 0; turned with gravity (-9.8, 0, 0) gives
            // atan2(9.8, 0) = 90.
            rotationAngle = Math.toDegrees(Math.atan2(-x, y));
            // the level is measured from the nearest quarter turn the device is held at
            levelAngle = rotationAngle - 90.0 * Math.round(rotationAngle / 90.0);
            // Lying face up (z equal to the full magnitude) gives -90; held upright with z 0 gives
            // 0.
            pitchAngle = -Math.toDegrees(Math.asin(z / Math.sqrt(x * x + y * y + z * z)));
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasMagnetic = true;
        }
        if (hasGravity && hasMagnetic) {
            float[] rotation = new float[9];
            float[] orientation = new float[3];
            // getRotationMatrix returns false for readings it cannot use, and the previous
            // direction is then kept.
            if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                SensorManager.getOrientation(rotation, orientation);
                // The azimuth, in radians from -π to π.
                geoDirection = orientation[0];
                hasGeoDirection = true;
            }
        }
        // Every reading of either sensor notifies, not only those that change the compass.
        updateListener.onUpdate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public boolean hasLevelAngle() {
        return hasGravity;
    }

    public double getLevelAngle() {
        return levelAngle;
    }

    public boolean hasPitchAngle() {
        return hasGravity;
    }

    public double getPitchAngle() {
        return pitchAngle;
    }

    public double getRotationAngle() {
        return rotationAngle;
    }

    public boolean hasGeoDirection() {
        return hasGeoDirection;
    }

    /** Radians, 0 is north. */
    public double getGeoDirection() {
        return geoDirection;
    }

    public float getCompassHeading() {
        // -π/2 radians is -90 degrees, which becomes 270.
        return (float) ((Math.toDegrees(geoDirection) + 360.0) % 360.0);
    }

    public double getViewAngleX() {
        // 55 and 43 degrees stand in when no live camera is open or it reports no positive angle.
        return capabilities != null && capabilities.horizontalViewAngle > 0 ? capabilities.horizontalViewAngle : 55.0;
    }

    public double getViewAngleY() {
        return capabilities != null && capabilities.verticalViewAngle > 0 ? capabilities.verticalViewAngle : 43.0;
    }

    public boolean supportsZoom() {
        return capabilities != null && capabilities.zoomSupported && capabilities.zoomRatios != null;
    }

    public float getZoomRatio() {
        if (!supportsZoom() || cameraController == null)
            return 1.0f;
        // The ratios are in hundredths and indexed by the zoom step: 150 gives 1.5.
        return capabilities.zoomRatios.get(cameraController.getZoom()) / 100.0f;
    }

    public boolean isManualModeAvailable() {
        return false;
    }

    public boolean supportsIsoRange() {
        return false;
    }

    public boolean supportsExposureTime() {
        return false;
    }

    public boolean supportsWhiteBalanceTemperature() {
        return false;
    }

    public boolean supportsManualExposure() {
        return false;
    }

    public boolean supportsExposures() {
        // A range with the same minimum and maximum counts as no exposure compensation.
        return capabilities != null && capabilities.exposureCompensationMin != capabilities.exposureCompensationMax;
    }

    /** The camera's flash modes as the flash_* values of the flash loop; null when it has none. */
    public List<String> getSupportedFlashValues() {
        // A single flash mode counts as no choice; modes [off, on] give ["flash_off", "flash_on"].
        if (capabilities == null || capabilities.flashModes == null || capabilities.flashModes.size() <= 1)
            return null;
        List<String> values = new ArrayList<>();
        for (String mode : capabilities.flashModes)
            values.add("flash_" + mode);
        return values;
    }

    public void setFlashValue(String value) {
        // Strips the prefix again, so "flash_torch" is passed on as "torch".
        if (cameraController != null && value.startsWith("flash_"))
            cameraController.setFlashMode(value.substring("flash_".length()));
    }

    public boolean isFlashUnavailable() {
        return getSupportedFlashValues() == null;
    }

    /** The camera's focus modes as the focus_mode_* values of the focus loop. */
    public List<String> getSupportedFocusValues() {
        if (capabilities == null || capabilities.focusModes == null)
            return null;
        List<String> values = new ArrayList<>();
        for (String mode : capabilities.focusModes)
            values.add("focus_mode_" + mode.replace('-', '_'));
        return values;
    }

    public void setFocusValue(String value, boolean autoFocus, boolean save) {
        if (cameraController != null && value.startsWith("focus_mode_"))
            cameraController.getSupportedFocusModes(value.substring("focus_mode_".length()).replace('_', '-'));
    }

    public boolean isTakingPhoto() {
        return takingPhoto;
    }

    public boolean isVideo() {
        return videoMode;
    }

    public boolean isVideoMode() {
        return isVideo();
    }

    public boolean isPreviewPaused() {
        return paused;
    }

    public void setUiRotation(int rotation) {
        uiRotation = rotation;
    }

    public void setAspectRatio(double ratio) {
        aspectRatio = ratio;
    }

    /** Asks the renderer for a frame. */
    public void requestUpdate() {
        if (activity.renderer != null)
            activity.renderer.requestFrameDraw();
    }

    public void showToast(Object previous, int messageId) {
        showMessage(activity.getString(messageId));
    }

    /** Shows a message over the preview for two seconds. */
    public void showMessage(final String text) {
        // Off the main thread, the call posts itself there, because views may only be changed on
        // the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(text);
                }
            });
            return;
        }
        // on the screen's root, above the open panels
        final ViewGroup root = (ViewGroup) container.getParent();
        // Only one message at a time: a new one replaces the one shown.
        if (messageView != null)
            root.removeView(messageView);
        final MessageView view = new MessageView(this, text, activity, 0);
        messageView = view;
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(view);
                // When an older message's delay ends after a newer one replaced it, this check
                // keeps the reference to the newer one.
                if (messageView == view)
                    messageView = null;
            }
        }, 2000);
    }

    void handleUpdate() {
        overlayView.postInvalidate();
    }

    View getView() {
        return cameraSurface;
    }

    Context getContext() {
        return activity;
    }

    Resources getResources() {
        return activity.getResources();
    }

    boolean isLowRefreshRate() {
        // A display below 50 Hz counts as low.
        return activity.getWindowManager().getDefaultDisplay().getRefreshRate() < 50.0f;
    }

    void drawOverlay(Canvas canvas) {
        if (activity.overlay != null)
            activity.overlay.onDraw(canvas);
    }

    void computeMeasureSpec(int[] spec, int widthSpec, int heightSpec) {
        spec[0] = widthSpec;
        spec[1] = heightSpec;
    }

    /**
     * Frees the shutter: clears takingPhoto, hides the progress and enables the capture buttons
     * again.
     */
    void resetCaptureState(boolean keepTimer, boolean keepUi) {
        takingPhoto = false;
        activity.showTakingPhotoProgress(false);
        setUiEnabled(this, true);
    }

    static void setUiEnabled(CameraManager2 owner, boolean enabled) {
        // These buttons are disabled while a photo is taken and enabled again by
        // resetCaptureState.
        int[] ids = {R.id.take_photo, R.id.switch_camera, R.id.switch_video, R.id.gallery};
        for (int id : ids)
            owner.activity.findViewById(id).setEnabled(enabled);
    }

    /** Whether the file holds a video: stopped before any frame came, it holds none. */
    boolean stopVideoRecorder() {
        if (videoRecorder == null)
            return false;
        // the renderer lets go of the recorder's surface first, so no frame goes to a stopped one
        if (activity.renderer != null)
            activity.renderer.stopRecording();
        boolean written = true;
        try {
            videoRecorder.stop();
        } catch (RuntimeException e) {
            AnalyticsLogger.recordException(e);
            written = false;
        }
        // The recorder is released whether or not stop succeeded, and the pause and snapshot
        // buttons are hidden.
        videoRecorder.release();
        videoRecorder = null;
        videoPaused = false;
        activity.findViewById(R.id.pause_video).setSelected(false);
        activity.findViewById(R.id.pause_video).setVisibility(View.GONE);
        activity.findViewById(R.id.take_photo_when_video_recording).setVisibility(View.GONE);
        return written;
    }

    /** Counts down the timer before a photo. */
    Timer takePictureTimer;
    /**
     * Ten seconds for the renderer to answer a capture.
     */
    static final long CAPTURE_TIMEOUT_MS = 10000;
    /** Photos still to take of a burst. */
    int burstRemaining;
    private String videoPath;
    private int videoStartMs;

    /**
     * The shutter: stops a running recording, starts one in video mode, or else takes a photo
     * after the timer and as many as the burst choice (both shown for the live camera only). A
     * snapshot takes one photo at once, also while recording.
     */
    public void takePicturePressed(boolean photoSnapshot) {
        // A second press during a recording stops it; a snapshot continues on and takes a photo
        // while recording.
        if (videoRecorder != null && !photoSnapshot) {
            stopVideo();
            return;
        }
        // Presses are ignored while a photo is in progress or before the renderer exists.
        if (takingPhoto || activity.renderer == null)
            return;
        if (videoMode && !photoSnapshot) {
            startVideo();
            return;
        }
        takingPhoto = true;
        setUiEnabled(this, false);
        long timerMs = 0;
        burstRemaining = 1;
        // The preferences hold strings: a timer of "3000" waits 3000 ms, and a burst of "3" takes
        // three photos.
        if (activity.mode == 1 && !photoSnapshot) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            timerMs = Long.parseLong(prefs.getString("preference_timer", "0"));
            burstRemaining = Integer.parseInt(prefs.getString("preference_burst", "1"));
        }
        // A zero or negative timer shoots at once.
        if (timerMs <= 0) {
            takePhoto();
            return;
        }
        final Timer timer = new Timer();
        takePictureTimer = timer;
        scheduledAction = new Runnable() {
            @Override
            public void run() {
                // Acts only while its timer is still the current one; onPause clears
                // takePictureTimer, so a late run takes no photo.
                if (takePictureTimer != timer)
                    return;
                takePictureTimer = null;
                takePhoto();
            }
        };
        // The countdown task runs at once and then every second until the timer is cancelled.
        timer.scheduleAtFixedRate(new CountdownTask(this, timerMs), 0, 1000);
        // At timerMs the timer is cancelled, which also stops the countdown, and the rest is
        // handed to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new TaskRunnable(CameraManager2.this));
            }
        }, timerMs);
    }

    /**
     * Asks the renderer for its next frame as a photo; PictureSaver writes it. A capture not
     * answered in time frees the shutter again.
     */
    void takePhoto() {
        activity.showTakingPhotoProgress(true);
        PictureSaver saver = new PictureSaver(this);
        activity.renderer.startCapture(saver, saver);
        requestUpdate();
        // A fresh timeout for each photo, including each photo of a burst.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTask(this), CAPTURE_TIMEOUT_MS);
    }

    /**
     * The size the renderer captures at: the source photo's in mode 0, else the surface's,
     * turned for a video shown sideways.
     */
    int[] getCaptureSize() {
        // Mode 0 captures at the full size of the source bitmap, not the screen's.
        if (activity.mode == 0)
            return new int[]{AppState.sourceBitmap.getWidth(), AppState.sourceBitmap.getHeight()};
        // A 1080x1920 surface at uiRotation 90 captures at 1920x1080.
        if (activity.mode == 2 && (uiRotation == 90 || uiRotation == 270))
            return new int[]{activity.renderer.surfaceHeight, activity.renderer.surfaceWidth};
        return new int[]{activity.renderer.surfaceWidth, activity.renderer.surfaceHeight};
    }

    /** On the UI thread after a capture; file is null when it failed. */
    void onPictureSaved(File file) {
        // The timeout is cancelled first, so it cannot fire after a result has arrived.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (file == null) {
            // A failure ends the rest of the burst too.
            burstRemaining = 0;
            resetCaptureState(false, false);
            Toast.makeText(activity, R.string.photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.onMediaSaved(file);
        // A burst of 3 goes 3→2 and 2→1, taking a photo each time, then 1→0 and stops; it also
        // stops when the screen is finishing.
        if (--burstRemaining > 0 && !activity.isFinishing())
            takePhoto();
        else
            resetCaptureState(false, false);
    }

    /**
     * Records what the renderer draws, at the preview's size, into a new file; the live camera
     * also records the microphone.
     */
    void startVideo() {
        // MediaRecorder needs its calls in this order (sources, format, encoders, then size, rate
        // and file) before prepare.
        MediaRecorder recorder = new MediaRecorder();
        boolean rendererRecording = false;
        File file;
        try {
            file = activity.newMediaFile(Environment.DIRECTORY_MOVIES, ".mp4");
            // Sound is recorded only for the live camera, and only with the microphone permission.
            boolean audio = activity.mode == 1
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            recorder.setOnErrorListener(new RecorderErrorListener(this));
            recorder.setOnInfoListener(new RecorderInfoListener(this));
            if (audio)
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio)
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // encoders take even sizes only
            int width = activity.renderer.surfaceWidth / 2 * 2;
            int height = activity.renderer.surfaceHeight / 2 * 2;
            // A 1081x2339 surface records at 1080x2338.
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // Eight bits per pixel per second: 1080x1920 gives about 16.6 Mbit/s.
            recorder.setVideoEncodingBitRate(width * height * 8);
            recorder.setOutputFile(file.getPath());
            if (cameraController != null)
                cameraController.configureRecorder(recorder, false);
            recorder.prepare();
            // The recorder's surface exists only after prepare. rendererRecording lets the catch
            // undo this step when start fails.
            activity.renderer.startRecording(recorder);
            rendererRecording = true;
            recorder.start();
        } catch (IOException | RuntimeException e) {
            AnalyticsLogger.recordException(e);
            if (rendererRecording)
                activity.renderer.stopRecording();
            // On any failure the recorder is released and videoRecorder stays null, so the shutter
            // behaves as before.
            recorder.release();
            showToast(null, R.string.video_error);
            return;
        }
        if (cameraController != null)
            cameraController.startRecording(recorder);
        // Kept only after start succeeded, so stopVideo and pauseVideo only see a running
        // recorder.
        videoRecorder = recorder;
        videoPath = file.getPath();
        // where the source video is, so its sound can be matched to the recording
        videoStartMs = activity.mode == 2 ? ((VideoActivity) activity).player.getCurrentPosition() : 0;
        activity.findViewById(R.id.take_photo_when_video_recording).setVisibility(View.VISIBLE);
        // MediaRecorder pauses from Android 7 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            activity.findViewById(R.id.pause_video).setVisibility(View.VISIBLE);
    }

    /**
     * Ends the recording and keeps its file; for a video source, the source's sound from where
     * the recording began is then added to it, off the UI thread.
     */
    void stopVideo() {
        // The path is read before stopVideoRecorder clears the recording's state.
        final String path = videoPath;
        if (!stopVideoRecorder()) {
            // A recording that stopped without a video has its file deleted.
            new File(path).delete();
            showToast(null, R.string.video_error);
            return;
        }
        // For other sources the file is complete as it is.
        if (activity.mode != 2) {
            activity.onMediaSaved(new File(path));
            return;
        }
        final Uri source = ((VideoActivity) activity).getVideoUri();
        final int startMs = videoStartMs;
        // A failure to add the sound is logged, and the file is still reported as saved on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    ScreenUtils.trimMediaAudio(activity, path, source, startMs);
                } catch (RuntimeException e) {
                    AnalyticsLogger.recordException(e);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onMediaSaved(new File(path));
                    }
                });
            }
        }.start();
    }

    static void onRecorderError(CameraManager2 owner, int what, int extra) {
        // The recording is stopped, but its file is not passed to onMediaSaved.
        owner.stopVideoRecorder();
        owner.showToast(null, R.string.video_error);
    }

    static void onRecorderInfo(CameraManager2 owner, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            // the file is complete up to the limit, so it is kept as a finished recording
            owner.stopVideo();
            owner.showToast(null, R.string.video_max_reached);
        }
    }

    static void runScheduledAction(CameraManager2 owner) {
        // Taken and cleared before running, so a second call finds nothing to run.
        Runnable action = owner.scheduledAction;
        owner.scheduledAction = null;
        if (action != null)
            action.run();
    }
}
