/*
 * Keeps the camera screen's controls and preview turned to match a UI rotation derived from the
 * display rotation plus the inherited orientation value. updateLayout is the main pass: it
 * computes that rotation, re-transforms the preview, rotates each button, refreshes the overlay,
 * animates the info text and masking layout through updateRotatedViews, then sizes and places the
 * slider container. updateSliderVisibility toggles the slider panel and chooses which exposure and
 * white balance sub-panels appear from the ISO and white balance preferences and the preview's
 * capabilities.
 */
package com.draralix.CameraApp.overlay;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draralix.CameraApp.cameralib.BaseCameraActivity;
import com.draralix.CameraApp.cameralib.preview.surface.PreviewView;
import com.draralix.CameraApp.cameralib.ui.BaseCameraUi;
import com.draralix.CameraApp.cameralib.video.CameraController;
import com.draralix.android.MysticCamera.R;

/** Rotates the camera controls with the display and lays out the sliders.
 */
public class RotatingControlsUi extends BaseCameraUi {

    /**
     * Cast from the constructor argument, so constructing this with a BaseCameraActivity that is
     * not a CameraActivity throws ClassCastException.
     */
    private final CameraActivity activity;

    /**
     * Last rotation applied to the info text; -1 means none yet, which makes the first applied
     * rotation use a zero-length animation.
     */
    private int infoRotation = -1;
    /**
     * Same as infoRotation but for the masking layout.
     */
    private int maskingRotation = -1;

    public RotatingControlsUi(BaseCameraActivity app) {
        super(app);
        activity = (CameraActivity)app;
    }

    /** Whether sliders such as ISO are visible.
     */
    public boolean isSlidersVisible() {
        View sliders = activity.findViewById(R.id.sliders_container);
        return sliders.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts on each view only when the rotation differs from its cached value and the view is
     * visible; a hidden view keeps its old cache, so the change is applied on a later call once it
     * is visible.
     */
    public void updateRotatedViews() {
        int rotated_by = getDisplayRotation();

        {
            final View view = activity.findViewById(R.id.info_Text);
            if (infoRotation != rotated_by && view.getVisibility() == View.VISIBLE) {
                int duration = 100;
                if (infoRotation < 0) {
                    // first layout: apply the rotation at once
                    duration = 0;
                }
                infoRotation = rotated_by;
                // At 90 the pivot is the centre of the square at the view's start, and the view is
                // shifted up by height minus width; for a 300 by 50 view that is pivot (25, 25)
                // and translationY -250.
                if (rotated_by == 90) {
                    // Only pivot X is checked before resetting both pivots.
                    if (view.getPivotX() != view.getHeight()/2.0f) {
                        view.setPivotX(view.getHeight() / 2.0f);
                        view.setPivotY(view.getHeight() / 2.0f);
                    }
                    animateRotation(view, rotated_by,
                            0.0f,
                            view.getHeight() - view.getWidth(),
                            duration);
                }
                else {
                    // Translation left from a 90 layout is cleared at once rather than animated.
                    view.setTranslationX(0.0f);
                    view.setTranslationY(0.0f);
                    if (rotated_by == 270) {
                        view.setPivotX(view.getHeight() / 2.0f);
                        view.setPivotY(view.getHeight() / 2.0f);
                        animateRotation(view, rotated_by,
                                0.0f,
                                0.0f,
                                duration);
                    } else {
                        // At 0 or 180 the view turns about its own centre.
                        view.setPivotX(view.getWidth() / 2.0f);
                        view.setPivotY(view.getHeight() / 2.0f);
                        animateRotation(view, rotated_by,
                                0.0f,
                                0.0f,
                                duration);
                    }
                }
            }
        }

        {
            final View view = activity.findViewById(R.id.masking_layout);
            if (maskingRotation != rotated_by && view.getVisibility() == View.VISIBLE) {
                int duration = 100;
                if (maskingRotation < 0) {
                    // first layout: apply the rotation at once
                    duration = 0;
                }
                maskingRotation = rotated_by;
                // The masking layout at 90 shifts on both axes; for a 400 by 100 view that is
                // translationX +300 and translationY -300.
                if (rotated_by == 90) {
                    if (view.getPivotX() != view.getHeight()/2.0f) {
                        view.setPivotX(view.getHeight() / 2.0f);
                        view.setPivotY(view.getHeight() / 2.0f);
                    }
                    animateRotation(view, rotated_by,
                            view.getWidth() - view.getHeight(),
                            view.getHeight() - view.getWidth(),
                            duration);
                }
                else {
                    view.setTranslationX(0.0f);
                    view.setTranslationY(0.0f);
                    // At 270 only the X shift of width minus height is applied.
                    if (rotated_by == 270) {
                        view.setPivotX(view.getHeight() / 2.0f);
                        view.setPivotY(view.getHeight() / 2.0f);
                        animateRotation(view, rotated_by,
                                view.getWidth() - view.getHeight(),
                                0.0f,
                                duration);
                    } else {
                        view.setPivotX(view.getWidth() / 2.0f);
                        view.setPivotY(view.getHeight() / 2.0f);
                        animateRotation(view, rotated_by,
                                0.0f,
                                0.0f,
                                duration);

                    }
                }
            }
        }
    }

    public void animateRotation(View view, float newRotation, float newTranslationX, float newTranslationY, int duration) {
        // The view's rotation is changed by a delta rather than set, so the stored rotation can
        // drift outside 0 to 360; the delta is worked out against whatever value it holds.
        float change = newRotation - view.getRotation();

        // take the shorter way round
        if (change > 181.0) {
            change = -(360.0f - change);
        }
        else if (change < -181) {
            change = 360 + change;
        }

        // Translation is animated to absolute values, unlike the relative rotation.
        view.animate().rotationBy(change)
                .translationX(newTranslationX)
                .translationY(newTranslationY)
                .setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    public boolean hasVisibleSliders() {
        View sliders = activity.findViewById(R.id.sliders_container);
        return sliders.getVisibility() == View.VISIBLE;
    }

    /**
     * Toggles the slider panel: if it is showing it is hidden, otherwise it is shown only when a
     * camera controller exists and the preview supports the chosen exposure mode.
     */
    public void updateSliderVisibility() {
        // make sure the popup is closed
        hidePopup();

        View slidersContainer = activity.findViewById(R.id.sliders_container);
        boolean slidersVisible = slidersContainer.getVisibility() == View.VISIBLE;
        if( slidersVisible ) {
            hideSliders();
        }
        else {
            if( activity.preview.getCameraController() != null ) {
                final String iso_value = activity.cameraInterface.getIsoPref();
                // Manual path: manual mode is available and the ISO preference is anything but
                // "auto"; the panel opens only if an ISO range is supported, and the exposure time
                // seekbar only if exposure time is supported.
                if( activity.preview.isManualModeAvailable() && !iso_value.equals("auto") ) {
                    if( activity.preview.supportsIsoRange() ) {
                        slidersContainer.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.exposure_container).setVisibility(View.GONE);
                        activity.findViewById(R.id.manual_exposure_container).setVisibility(View.VISIBLE);
                        if( activity.preview.supportsExposureTime() ) {
                            activity.findViewById(R.id.exposure_time_seekbar).setVisibility(View.VISIBLE);
                        }
                        else {
                            activity.findViewById(R.id.exposure_time_seekbar).setVisibility(View.GONE);
                        }
                    }
                }
                else if( activity.preview.supportsExposures() ) {
                    slidersContainer.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.exposure_container).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.manual_exposure_container).setVisibility(View.GONE);
                    activity.findViewById(R.id.manual_white_balance_container).setVisibility(View.GONE);
                }

                // The manual white balance frame's visibility is set here only when colour
                // temperature is supported, so this can override the GONE set in the branch above.
                if( activity.preview.supportsWhiteBalanceTemperature() ) {
                    final String mode = activity.cameraInterface.getWhiteBalancePref();
                    View manualWBFrame =  activity.findViewById(R.id.manual_white_balance_container);
                    if( activity.preview.isManualModeAvailable() && mode.equals("manual") ) {
                        manualWBFrame.setVisibility(View.VISIBLE);
                    }
                    else {
                        manualWBFrame.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void hidePopup() {
        // Hides the popup container and tells the activity it closed.
        ViewGroup popup_container = activity.findViewById(R.id.popup_container);
        popup_container.setVisibility(View.GONE);
        activity.onPopupClosed();
    }

    @Override
    public void updateLayout() {
        // One rotation value drives the preview, every button and the sliders in this pass.
        int system_orientation = getDisplayRotation();
        activity.preview.setUiRotation(system_orientation);
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        // The preview is transformed only with a live controller and in mode 0 or 2.
        if( activity.preview.getCameraController() != null && (activity.mode == 0 || activity.mode == 2) ) {
            PreviewView preview = activity.preview.cameraSurface;
            View view = preview.getView();
            // rotate the preview around its centre
            float lcx = view.getWidth()/2.0f;
            float lcy = view.getHeight()/2.0f;
            int rotation = system_orientation;
            if( activity.mode == 0 ) {
                // Mode 0 adds a half turn; for example a UI rotation of 90 becomes 270.
                rotation = (rotation + 180)%360;
            }
            rotation %= 360;
            // Rotation is about the preview view's centre, so the image stays centred.
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation, lcx, lcy);
            CameraController.CameraSize camera_size = activity.preview.getCameraController().getPreviewSize();
            double camera_ratio = (double)camera_size.width / (double)camera_size.height;
            // For quarter turns the aspect ratio is inverted and the scale stretches x by it and y
            // by its inverse about the centre; a 1920 by 1080 preview gives ratio 0.5625, so x is
            // scaled by 0.5625 and y by about 1.78.
            if( rotation == 90 || rotation == 270 ) {
                // need to flip dimensions
                camera_ratio = (double)camera_size.height / (double)camera_size.width;
                activity.preview.setAspectRatio(camera_ratio);
                matrix.postScale((float) camera_ratio, (float) (1.0 / camera_ratio), lcx, lcy);
            }
            else {
                activity.preview.setAspectRatio(camera_ratio);
            }
            // postScale applies after the preRotate, so the stretch works on the already turned
            // image.
            preview.setTransform(matrix);
        }


        setViewRotation(activity.findViewById(R.id.gallery), system_orientation);
        setViewRotation(activity.findViewById(R.id.popup), system_orientation);
        setViewRotation(activity.findViewById(R.id.exposure_lock), system_orientation);
        setViewRotation(activity.findViewById(R.id.switch_camera), system_orientation);
        setViewRotation(activity.findViewById(R.id.take_photo), system_orientation);
        setViewRotation(activity.findViewById(R.id.show_seek_bars), system_orientation);
        setViewRotation(activity.findViewById(R.id.switch_video), system_orientation);
        setViewRotation(activity.findViewById(R.id.pause_video), system_orientation);
        setViewRotation(activity.findViewById(R.id.take_photo_when_video_recording), system_orientation);
        setViewRotation(activity.findViewById(R.id.userInfo), system_orientation);
        setViewRotation(activity.findViewById(R.id.take_photo_locked), system_orientation);

        // The overlay is refreshed before the info and masking views are rotated.
        activity.overlay.update();

        updateRotatedViews();

        FrameLayout sliderContainer = activity.findViewById(R.id.sliders_container);
        View shutterButtons = activity.findViewById(R.id.shutter_buttons);

        double newX;
        double newY;

        int newWidth;
        int newHeight;
        // The ad view's height is held back from the space the slider panel may use.
        int adViewHeight = activity.findViewById(R.id.cameraAdView).getHeight();
        double density = activity.getResources().getDisplayMetrics().density;
        // Upper bounds of 260 by 330 density-independent pixels, converted to pixels.
        double maxSliderWidth  = 260 * density;
        double maxSliderHeight = 330 * density;

        // The panel is turned a quarter about its centre, so its width is bounded by the screen
        // height. Example: screen 1080 by 1920, density 2, ad 100, shutter 200 gives width 520,
        // height 390, x 425 and y 765; its centre x is 685, so after turning its right edge lands
        // at 880, just left of the shutter buttons.
        if (system_orientation == 90 || system_orientation == 270) {
            newWidth = (int) Math.min(point.y * 0.9f, maxSliderWidth);
            newHeight = (int) Math.min((point.x - adViewHeight - shutterButtons.getWidth()) * 0.5, maxSliderHeight);

            newX = (point.x - shutterButtons.getWidth()) - (newWidth + newHeight) / 2.0;
            newY = (point.y - newHeight) / 2.0;
        }
        else {
            // Unturned case: the panel's right edge meets the shutter buttons, it is centred
            // vertically, and its height leaves room for two ad heights.
            newWidth = (int) Math.min(point.x * 0.9f, maxSliderWidth);
            newHeight = (int) Math.min(point.y - adViewHeight * 2, maxSliderHeight);

            newX = (point.x - shutterButtons.getWidth()) - newWidth;
            newY = (point.y - newHeight) / 2.0;
        }
        // New RelativeLayout parameters replace any earlier ones, with no layout rules or margins,
        // so position comes only from setX and setY.
        sliderContainer.setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));

        sliderContainer.setX((float) newX);
        sliderContainer.setY((float) newY);

        // Rotated after being sized and placed, so the turn is about the new centre.
        setViewRotation(sliderContainer, system_orientation);

        onLayoutUpdated();
    }

    /**
     * Hides the panel and both manual sub-panels; the exposure compensation container is left as
     * it is.
     */
    public void hideSliders() {
        activity.findViewById(R.id.sliders_container).setVisibility(View.GONE);

        activity.findViewById(R.id.manual_exposure_container).setVisibility(View.GONE);
        activity.findViewById(R.id.manual_white_balance_container).setVisibility(View.GONE);
    }

    /** Returns the rotation of the UI, from the display rotation and the current orientation.
     * @return Rotation in degrees.
     */
    public int getDisplayRotation() {
        // A display rotation outside the four Surface constants counts as 0 degrees.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // The sum is turned into the opposite angle in 0 to 359; for example ROTATION_90 with
        // orientation 0 gives 90, which returns 270, and ROTATION_0 with orientation 0 returns 0.
        int result = degrees + orientation;
        result = (360 - result % 360) % 360;
        return result;
    }

}
