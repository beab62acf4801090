/*
 * Defines the abstract control surface that a camera back-end implements, plus the value types it
 * exchanges with callers: sizes with frame-rate ranges, focus and metering areas, option lists
 * with a chosen entry, and a holder of capabilities. The base class keeps only the camera index
 * and a zoomFlags field. getPreviewSize delegates to the subclass's getDefaultPreviewSize, and
 * selectOption gives subclasses one rule for turning supported option strings into a ValueChoice.
 * Callback interfaces carry capture, focus, shutter and face-detection events back to the caller.
 */
package com.draralix.CameraApp.cameralib.video;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.MediaRecorder;

import com.draralix.CameraApp.PhotoCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CameraController {
    private final int cameraId;
    public int zoomFlags;

    CameraController(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Picks the preferred id if it is supported, else the fallback, else the first entry. For
     * options [macro, auto] with preferred "infinity" and fallback "auto", the result selects
     * "auto"; with fallback "edof" it selects "macro". The returned choice holds the same list
     * object that was passed in.
     */
    ValueChoice selectOption(List<String> availableOptions,
                             String preferredValueId,
                             String fallback) {
        // A null list, an empty one or a single option leaves nothing to choose, so callers get
        // null instead of a choice.
        if (availableOptions == null || availableOptions.size() <= 1) {
            return null;
        }

        String selected = preferredValueId;
        if (!availableOptions.contains(selected)) {
            if (availableOptions.contains(fallback)) {
                selected = fallback;
            } else {
                selected = availableOptions.get(0);
            }
        }
        return new ValueChoice(availableOptions, selected);
    }

    public int getCameraId() {
        return cameraId;
    }

    /** Only a live front camera faces the user. */
    public boolean isFrontFacing() {
        return false;
    }

    /** The size of the frames the preview delivers. */
    public CameraSize getPreviewSize() {
        return getDefaultPreviewSize();
    }

    /**
     * A focus region paired with its weight, passed in a list to setFocusAreas.
     */
    public static class Area {
        final Rect region;
        final int weight;

        public Area(Rect region, int weight) {
            this.region = region;
            this.weight = weight;
        }
    }

    /**
     * Orders fps ranges, given as int pairs, by lower bound and breaks ties on the upper bound.
     */
    public static class RangeComparator implements Comparator<int[]>, Serializable {
        @Override
        public int compare(int[] lhsRange, int[] rhsRange) {
            // Both sides test one condition, so lhsBound and rhsBound always come from the same
            // index.
            int lhsBound = lhsRange[0] != rhsRange[0] ? lhsRange[0] : lhsRange[1];
            int rhsBound = lhsRange[0] != rhsRange[0] ? rhsRange[0] : rhsRange[1];
            // [15,30] against [15,24] has equal lower bounds, so this returns 30 - 24 = 6 and
            // [15,24] sorts first; [7,30] against [15,30] returns 7 - 15 = -8.
            return lhsBound - rhsBound;
        }
    }

    /**
     * A width and height with its supported fps ranges. Identity rests on width and height alone,
     * so sizes that differ only in ranges or in the enabled flag are equal and hash alike.
     */
    public static class CameraSize {
        public final boolean highSpeed;
        final List<int[]> fpsRanges;
        public final int width;
        public final int height;
        public boolean enabled;

        public CameraSize(int width, int height) {
            this.width = width;
            this.height = height;
            // New sizes start enabled and never high-speed; this constructor offers no way to set
            // either differently.
            this.enabled = true;
            this.fpsRanges = new ArrayList<>();
            this.highSpeed = false;
            Collections.sort(this.fpsRanges, new RangeComparator());
        }

        /**
         * Both bounds are inclusive, so a [15,30] range accepts 15.0 and 30.0 but not 30.5; with
         * no ranges the answer is false.
         */
        boolean containsFps(double fps) {
            for (int[] range : fpsRanges) {
                if (range[0] <= fps && fps <= range[1]) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CameraSize))
                return false;
            CameraSize other = (CameraSize) obj;
            return width == other.width && height == other.height;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal sizes hash alike; 1920x1080 hashes to 1920
            // * 31 + 1080 = 60600.
            return width * 31 + height;
        }

        @Override
        public String toString() {
            StringBuilder fpsBuilder = new StringBuilder();
            for (int[] range : fpsRanges) {
                fpsBuilder.append(" [").append(range[0]).append("-").append(range[1]).append("]");
            }
            // A 640x480 size with one range [15,30] prints as "640x480  [15-30]". The double space
            // comes from the separator plus the leading space of each range, and high-speed sizes
            // gain "-hs".
            return width + "x" + height + " " + fpsBuilder + (highSpeed ? "-hs" : "");
        }
    }

    /**
     * Option strings together with the one currently chosen; when built by selectOption, selected
     * is always an entry of values.
     */
    public static class ValueChoice {
        public final List<String> values;
        public final String selected;

        ValueChoice(List<String> values, String selected) {
            this.values = values;
            this.selected = selected;
        }
    }

    /**
     * Mutable holder that a back-end fills in; fields left unset stay null, zero or false.
     */
    public static class Capabilities {
        public float verticalViewAngle;
        public float horizontalViewAngle;
        public boolean meteringSupported;
        public boolean zoomSupported;
        public boolean smoothZoomSupported;
        public int maxZoom;
        public List<Integer> zoomRatios;
        public List<String> flashModes;
        public List<String> focusModes;
        public int maxFocusAreas;
        public int exposureCompensationMin;
        public int exposureCompensationMax;
        public float exposureCompensationStep;
        public boolean autoExposureLockSupported;
        public boolean autoWhiteBalanceLockSupported;
        public boolean videoSnapshotSupported;
        public boolean videoStabilizationSupported;
        public List<CameraSize> pictureSizes;
        public List<CameraSize> previewSizes;
        public List<CameraSize> videoSizes;
        public int maxFaces;

        /**
         * Tests fps against each size's ranges, inclusively. A null list gives false.
         */
        public static boolean anyRangeContains(List<CameraSize> sizes, int fps) {
            if (sizes == null)
                return false;

            for (CameraSize size : sizes) {
                // The int fps widens to double for containsFps, so a size with range [24,30]
                // matches fps 24; an empty list gives false.
                if (size.containsFps(fps))
                    return true;
            }
            return false;
        }
    }

    /**
     * Weighted rectangle handed to FaceDetectionListener; unlike Area, its constructor takes the
     * weight first.
     */
    public static class MeteringArea {
        public final int weight;
        public final Rect region;

        MeteringArea(int weight, Rect region) {
            this.weight = weight;
            this.region = region;
        }
    }

    /**
     * Receives takePicture events, with JPEG bytes delivered through onJpegTaken and a list of
     * byte arrays through onBurstFrames.
     */
    public interface PictureCallback {
        void onPictureStarted();

        void onRawPictureTaken();

        void onJpegTaken(byte[] data);

        void onBurstFrames(List<byte[]> data);

        void onPictureFinished();
    }

    public interface FaceDetectionListener {
        void onFacesDetected(MeteringArea[] faces);
    }

    public interface FocusMoveCallback {
        void onFocusMove(boolean focusEnded);
    }

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public enum BurstType {
        BURSTTYPE_NONE,
        BURSTTYPE_EXPO,
        BURSTTYPE_FOCUS,
        BURSTTYPE_NORMAL
    }

    /**
     * Reports what the back-end supports; the signature lets this fail with CameraException.
     */
    public abstract CameraController.Capabilities getCapabilities() throws CameraException;

    public abstract void open();

    public abstract void close();

    public abstract boolean isCameraOpen();

    public abstract void setPreviewTexture(SurfaceTexture texture) throws CameraException;

    public abstract CameraController.CameraSize getDefaultPreviewSize();

    public abstract boolean isFlashSupported();

    public abstract boolean isAutoFocusSupported();

    /**
     * Each getSupported method takes a preferred option id and returns a ValueChoice, the shape
     * selectOption builds, where null is selectOption's answer for nothing to choose.
     */
    public abstract ValueChoice getSupportedFocusModes(String preferred);

    public abstract ValueChoice getSupportedColorEffects(String preferred);

    public abstract ValueChoice getSupportedIsoModes(String preferred);

    public abstract ValueChoice getSupportedWhiteBalances(String preferred);

    public abstract ValueChoice getSceneModes(String preferred);

    public abstract ValueChoice getSupportedFlashModes(String preferred);

    public abstract ValueChoice getSupportedAntibandings(String preferred);

    /**
     * Declared to throw CameraException, like setPreviewTexture, so callers must handle a failed
     * start.
     */
    public abstract void startPreview() throws CameraException;

    public abstract void stopPreview();

    public abstract void setJpegQuality(int quality);

    public abstract int getJpegQuality();

    public abstract void setFaceDetectionListener(FaceDetectionListener listener);

    public abstract void setFaceDetection(boolean enabled, int maxFaces);

    public abstract void startFaceDetection();

    public abstract void stopFaceDetection();

    public abstract int getSensorOrientation();

    public abstract void release();

    public abstract void setAutoFocusCallback(AutoFocusCallback callback);

    public abstract void autoFocus(FocusMoveCallback callback, boolean autoStop);

    public abstract void cancelAutoFocus();

    public abstract void setFocalLength(float diopter);

    public abstract float getFocalLength();

    public abstract void setVideoSnapshot(boolean enabled);

    public abstract void startRecording(MediaRecorder recorder);

    public abstract void configureRecorder(MediaRecorder videoRecorder, boolean isHighSpeed);

    public abstract void resetPreview();

    public abstract String getFlashMode();

    public abstract void setFlashMode(String mode);

    public abstract int getZoom();

    public abstract void setZoomRatio(double ratio);

    public abstract void takePicture(PictureCallback pictureCallback, ShutterCallback shutterCallback);

    public abstract void setColorEffect(String effect);

    public abstract String getColorEffect();

    public abstract void setBurstType(BurstType type);

    public abstract void setAutoExposureLock(boolean locked);

    public abstract boolean isExposureLocked();

    public abstract void setAutoWhiteBalanceLock(boolean locked);

    public abstract boolean isAutoWhiteBalanceLocked();

    public abstract void setExposureCompensation(int index);

    public abstract int getExposureCompensation();

    public abstract float getExposureCompensationStep();

    public abstract void setRecordingHint(boolean hint);

    public abstract void setPreviewSize(int width, int height);

    public abstract String getSceneMode();

    public abstract int getDisplayOrientation();

    public abstract boolean setFocusAreas(List<Area> areas);

    public abstract void setLocation(Location location);

    public abstract void setMeteringEnabled(boolean enabled);

    public abstract boolean setPictureRatio(float ratio);

    public abstract int getMaxZoom();

    public abstract void setZoom(int zoom);

    public abstract long getExposureTime();

    public abstract void setShutterSound(boolean enabled);

    public abstract void setPictureSize(int width, int height);

    public abstract void setVideoStabilization(boolean enable);

    public abstract boolean isVideoSnapshotSupported();

    public abstract String getWhiteBalance();

    public abstract boolean isSmoothZoomSupported();

    public abstract void setHighSpeed(boolean enabled);

    public abstract void setThumbnailSize(int width, int height);

    public abstract String getAntibanding();

    public abstract List<int[]> getSupportedPreviewFpsRanges();

    public abstract void setPreviewFormat(int format);

    public abstract boolean isPreviewFormatSupported(int format);

    public abstract boolean isPictureFormatSupported(int format);

    public abstract void setDisplayOrientation(int degrees);

    public abstract void setFocusDistance(float distance);

    public abstract float getFocusDistance();

    public abstract String getFocusMode();

    /**
     * Takes a PhotoCallback and returns the preview size to use with it.
     */
    public abstract CameraController.CameraSize getPreviewSizeFor(PhotoCallback task);

    public abstract void setFlashLevel(boolean lowLight, float level);
}
