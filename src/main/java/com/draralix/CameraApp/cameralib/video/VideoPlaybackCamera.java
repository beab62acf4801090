/*
 * Adapts a video file to the camera-controller interface so that playback can feed the camera
 * pipeline like a live camera. The constructor reads the clip's size and rotation, swaps the axes
 * for 90 or 270 degrees, may scale to fit 640x640, and borrows the activity's MediaPlayer.
 * setPreviewTexture routes player output into a surface made from the texture. startPreview then
 * runs a Choreographer loop; while playing, that loop hands each frame to the renderer stored by
 * getPreviewSizeFor and asks the activity's renderer to draw. Every reported size comes from the
 * stored width and height.
 */
package com.draralix.CameraApp.cameralib.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Size;
import android.view.Choreographer;
import android.view.Surface;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.PhotoCallback;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.CameraApp.VideoActivity;
import com.draralix.CameraApp.store.PurchaseInventory;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaybackCamera extends CameraController implements Choreographer.FrameCallback {

    /**
     * Must be a VideoActivity; the constructor casts the context, and a failed cast ends up as
     * CameraException.
     */
    VideoActivity activity;
    /**
     * Player belongs to the activity; this class sets its surface and completion listener, but
     * release and close leave the player itself alone.
     */
    private MediaPlayer player;
    /**
     * Display size after the rotation swap and any downscale; previews, videos and pictures are
     * all sized from it.
     */
    private int width;
    private int height;
    /**
     * Gates the frame loop: doFrame reposts itself only while this is true, so stopPreview or
     * release ends the loop at the next frame.
     */
    private boolean playing;
    /**
     * Receives raw-data callbacks each frame; stays null until getPreviewSizeFor is called.
     */
    private PhotoCallback renderer = null;
    Uri videoUri;
    Surface surface;
    public int rotation;
    /**
     * Player position captured in play and in setPreviewTexture; pausedPosition holds the position
     * read at the last pause.
     */
    public int position = 0;
    public int pausedPosition = 0;

    public Uri getVideoUri() {
        return videoUri;
    }

    public void play() {
        // The position is read before start, so it records where playback resumed.
        position = player.getCurrentPosition();
        player.start();
    }

    public void pause() {
        player.pause();
        pausedPosition = player.getCurrentPosition();
    }

    @Override
    public void release() {
        // Only the surface created in setPreviewTexture is released; the borrowed player stays
        // with the activity.
        if (surface != null) surface.release();
        playing = false;
    }

    @Override
    public CameraSize getPreviewSizeFor(PhotoCallback renderer) {
        // Side effect: the caller becomes the per-frame raw-data receiver used by doFrame.
        this.renderer = renderer;
        return new CameraSize(width, height);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (playing) {
            if (renderer != null) {
                // The renderer gets the activity's renderer as its data source on every frame
                // while playing.
                renderer.onRawData(activity.renderer);
            }
            activity.renderer.requestFrameDraw();
            // Re-arms the callback for a frame at least 10 ms later, so the loop runs once per
            // qualifying vsync until playing goes false.
            Choreographer.getInstance().postFrameCallbackDelayed(this, 10);
        }
    }

    @Override
    public Capabilities getCapabilities() {
        Capabilities caps = new Capabilities();
        caps.pictureSizes = new ArrayList<>();
        // Picture sizes are capped by the high-quality camcorder profile of camera 0, then clamped
        // further to 1920x1280.
        CamcorderProfile profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH);
        int maxImageWidth = Math.min(profile.videoFrameWidth, 1920);
        int maxImageHeight = Math.min(profile.videoFrameHeight, 1280);
        Size pickedSize = ScreenUtils.pickLargerSize(new Size(width, height), maxImageWidth, maxImageHeight);
        // Halve then double to round each side down to an even number.
        int x = pickedSize.getWidth() / 2 * 2;
        int y = pickedSize.getHeight() / 2 * 2;
        CameraSize picSize = new CameraSize(x, y);
        caps.pictureSizes.add(picSize);
        // Each step scales to about three quarters by integer division by 8 then times 6, until a
        // side falls below 320. E.g. a picked 1280x720 yields 960x540, 720x402 and finally
        // 540x300, which is added before the loop stops.
        while (x >= 320 && y >= 320) {
                x = (x / 8) * 6;
                y = (y / 8) * 6;
                picSize = new CameraSize(x, y);
                caps.pictureSizes.add(picSize);
        }
        caps.videoSizes = new ArrayList<>();
        // Video and preview each offer only the clip's own size.
        caps.videoSizes.add(new CameraSize(width, height));
        caps.previewSizes = new ArrayList<>();
        caps.previewSizes.add(new CameraSize(width, height));
        return caps;
    }


    @Override
    public void setPreviewTexture(SurfaceTexture texture) {
        surface = new Surface(texture);
        // After the player switches surfaces, its current position is read and sought to, so
        // reattaching keeps the playback position.
        player.setSurface(surface);
        position = player.getCurrentPosition();
        player.seekTo(position);
    }

    @Override
    public CameraSize getDefaultPreviewSize() {
        return new CameraSize(width, height);
    }

    @Override
    public void startPreview() {
        // Without a surface from setPreviewTexture there is nothing to render into, so the loop is
        // not started.
        if (surface == null) return;
        playing = true;
        // A second call while already playing posts another callback, giving two interleaved frame
        // loops.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void stopPreview() {
        playing = false;
    }

    public VideoPlaybackCamera(Context context, int cameraId) throws CameraException {
        super(cameraId);

        // Any failure here is logged and rethrown as CameraException: a wrong context type,
        // unreadable source, missing or non-numeric metadata, or a clip that is too small.
        try {
            activity = (VideoActivity) context;
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(context, activity.getVideoUri());
            // Integer.valueOf throws if the metadata value is absent, and the catch below turns
            // that into CameraException.
            width = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // A 90 or 270 degree rotation swaps the axes; e.g. 1920x1080 at 90 becomes 1080x1920.
            if (rotation == 90 || rotation == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            metaRetriever.release();

            // Clips under 10 pixels on either side are rejected.
            if (height < 10 || width < 10) throw new CameraException();

            // without the advanced option the frame is scaled to fit in 640x640
            if (!PurchaseInventory.getInstance().isUnlocked("advanced.camera.options")) {
                float limit = 640f;
                // Aspect ratio is kept; e.g. 1080x1920 scales by 0.333 to 360x640, while a 320x240
                // clip scales by 2 up to 640x480, since scale can exceed 1.
                float scale = Math.min(limit / width, limit / height);
                width = (int) (width * scale + 0.5);
                height = (int) (height * scale + 0.5);
            }
            videoUri = activity.getVideoUri();
            player = activity.player;
            // On completion only the activity's controls are told playback stopped; the frame loop
            // keeps running until stopPreview or release.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    activity.playbackControls.setPlaying(false);
                }
            });
        }
        catch (Exception ex) {
            AnalyticsLogger.recordException(ex);
            throw new CameraException();
        }
    }

    /**
     * Camera controls have no meaning for a video file: each method from here to the end ignores
     * its input, or returns 0, false or null. Callers must handle null from the getSupported
     * methods and from the mode getters.
     */
    @Override
    public int getZoom() {
        return 0;
    }

    @Override
    public String getFlashMode() {
        return null;
    }

    @Override
    public void setFlashMode(String value) {

    }

    @Override
    public boolean isFlashSupported() {
        return false;
    }

    @Override
    public ValueChoice getSupportedFlashModes(String current) {
        return null;
    }

    @Override
    public String getFocusMode() {
        return null;
    }

    @Override
    public ValueChoice getSupportedFocusModes(String current) {
        return null;
    }

    @Override
    public void open() {

    }

    public void reconnect() {

    }

    @Override
    public void setMeteringEnabled(boolean value) {

    }

    @Override
    public int getMaxZoom() {
        return 0;
    }

    public boolean isZoomSupported() {
        return false;
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return false;
    }

    @Override
    public void setZoomRatio(double ratio) {

    }

    @Override
    public void setLocation(Location location) {

    }

    @Override
    public void setPreviewFormat(int format) {

    }

    @Override
    public boolean isPreviewFormatSupported(int format) {
        return false;
    }

    @Override
    public void setPreviewSize(int width, int height) {

    }

    @Override
    public void setAutoExposureLock(boolean toggle) {

    }

    public boolean isExposureLockSupported() {
        return false;
    }

    @Override
    public void setAutoWhiteBalanceLock(boolean enabled) {

    }

    @Override
    public String getWhiteBalance() {
        return null;
    }

    @Override
    public ValueChoice getSupportedWhiteBalances(String current) {
        return null;
    }

    @Override
    public String getAntibanding() {
        return null;
    }

    @Override
    public ValueChoice getSupportedAntibandings(String current) {
        return null;
    }

    @Override
    public String getColorEffect() {
        return null;
    }

    @Override
    public ValueChoice getSupportedColorEffects(String current) {
        return null;
    }

    @Override
    public String getSceneMode() {
        return null;
    }

    @Override
    public ValueChoice getSceneModes(String current) {
        return null;
    }

    @Override
    public void setShutterSound(boolean enabled) {

    }

    public void setPictureFormat(int format) {

    }

    @Override
    public boolean isPictureFormatSupported(int format) {
        return false;
    }

    @Override
    public void setPictureSize(int width, int height) {

    }

    @Override
    public boolean setPictureRatio(float ratio) {
        return false;
    }

    @Override
    public void setRecordingHint(boolean hint) {

    }

    @Override
    public void setJpegQuality(int quality) {

    }

    @Override
    public int getJpegQuality() {
        return 0;
    }

    @Override
    public int getSensorOrientation() {
        return 0;
    }

    @Override
    public int getDisplayOrientation() {
        return 0;
    }

    @Override
    public boolean setFocusAreas(List<Area> areas) {
        return false;
    }

    @Override
    public void setFocalLength(float value) {

    }

    @Override
    public float getFocalLength() {
        return 0;
    }

    @Override
    public void setFocusDistance(float value) {

    }

    @Override
    public float getFocusDistance() {
        return 0;
    }

    public boolean isFaceDetectionSupported() {
        return false;
    }

    @Override
    public void startFaceDetection() {

    }

    @Override
    public void setFaceDetection(boolean enabled, int maxFaces) {

    }

    @Override
    public void stopFaceDetection() {

    }

    @Override
    public void setFaceDetectionListener(FaceDetectionListener listener) {

    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback cb) {

    }

    @Override
    public void autoFocus(FocusMoveCallback cb, boolean autoStop) {

    }

    @Override
    public void cancelAutoFocus() {

    }

    @Override
    public void setFlashLevel(boolean lowLight, float level) {

    }

    @Override
    public void setBurstType(BurstType value) {

    }

    @Override
    public void setExposureCompensation(int value) {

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
    public long getExposureTime() {
        return 0;
    }

    @Override
    public ValueChoice getSupportedIsoModes(String current) {
        return null;
    }

    /**
     * The controller always reports itself as not open, even while frames are flowing.
     */
    @Override
    public boolean isCameraOpen() {
        return false;
    }

    @Override
    public void setColorEffect(String effect) {

    }

    @Override
    public void setDisplayOrientation(int orientation) {

    }

    @Override
    public void setVideoStabilization(boolean toggle) {

    }

    @Override
    public void configureRecorder(MediaRecorder recorder, boolean isHighSpeed) {

    }

    @Override
    public void startRecording(MediaRecorder recorder) {

    }

    @Override
    public void resetPreview() {

    }

    @Override
    public void setVideoSnapshot(boolean enabled) {

    }

    @Override
    public boolean isVideoSnapshotSupported() {
        return false;
    }

    public void setVideoSize(int width, int height) {

    }

    @Override
    public void setHighSpeed(boolean enabled) {

    }

    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public void takePicture(PictureCallback pictureCallback, ShutterCallback shutterCallback) {

    }

    /**
     * close does nothing; only release frees the surface and stops the frame loop.
     */
    @Override
    public void close() {

    }

    @Override
    public boolean isAutoFocusSupported() {
        return false;
    }

    @Override
    public boolean isAutoWhiteBalanceLocked() {
        return false;
    }

    @Override
    public boolean isExposureLocked() {
        return false;
    }

    @Override
    public void setThumbnailSize(int width, int height) {

    }

    @Override
    public void setZoom(int zoom) {

    }

}
