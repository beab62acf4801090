/*
 * Runs the filter screen for both image editing and the live camera on top of CameraController.
 * onCreate builds the CameraInterface before the superclass runs, then sets up the effect tabs, a
 * settings tab chosen by mode, and a VR-mode checkbox that hides the controls. startPreview makes
 * the renderer from the tabs, feeds it the shared AppState.scaledBitmap in image mode, and waits
 * for the renderer to be ready before it hands the renderer's SurfaceTexture to the preview and
 * opens the camera. The lifecycle methods check the static AppState bitmaps, finish the activity
 * in image mode when they are missing, recycle them on destroy, and forward to PreferenceBinder.
 */
package com.draralix.CameraApp.overlay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.AppFlags;
import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.EffectTabs;
import com.draralix.CameraApp.PreferenceBinder;
import com.draralix.CameraApp.Preferences.CheckBoxPreference;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.CameraApp.VideoActivity;
import com.draralix.CameraApp.cameralib.CameraController;
import com.draralix.CameraApp.cameralib.CameraInterface;
import com.draralix.CameraApp.render.CameraRenderer;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.CameraApp.store.RewardedAdHelper;
import com.draralix.android.MysticCamera.R;

/**
 * Hosts both image editing (mode 0, logged as "Image") and live camera (mode 1, logged
 * as "Camera").
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends CameraController {
    public EffectTabs tabs;
    public PreferenceBinder preferenceBinder;
    public CameraRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app name is copied into AppFlags before any other setup, so the rest of the app can
        // read it during this onCreate.
        AppFlags.appName = this.getResources().getString(R.string.app_name);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenUtils.resetFontScale(this);
        ScreenUtils.loadScreenMetrics(this);
        preferenceBinder = new PreferenceBinder(this);
        // Assigned before super.onCreate, so the interface already exists when the superclass
        // onCreate runs.
        this.cameraInterface = new CameraInterface(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        findViewById(R.id.id_vr_mode).setVisibility(View.GONE);

        this.tabs = new EffectTabs(this);
        this.tabs.initPhotoFilters();
        this.tabs.setupTabs();
        this.tabs.restoreState(savedInstanceState);

        // Mode picks the settings tab: image mode gets an image tab, and every other mode gets the
        // camera settings tab.
        if (mode == 0) {
            this.tabs.addTab(this, this.tabs.tabHost, R.string.image,
                    R.drawable.ic_image, R.id.settings_tab);
        } else {
            this.tabs.addTab(this, this.tabs.tabHost,
                    R.string.Camera_Settings_tab, R.drawable.take_photo,
                    R.id.settings_tab);
        }

        preferenceBinder.onResume();

        final CheckBoxPreference checkBox = findViewById(R.id.id_vr_mode);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(false);
        // The click turns on VR mode, hides the controls and re-applies the settings. The box is
        // unchecked again straight away, so it never stays ticked.
        checkBox.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                checkBox.setChecked(false);
                AnalyticsLogger.setCustomString("LastClick", "id_vr_mode");
                // Setting AppState.vrMode makes OrientationOverlay stop drawing and hide info_Text.
                // The checkbox is reset each time, so it works as a button.
                AppState.vrMode = true;
                setControlsVisible(false);
                applySettings(null, false);
            }});

        findViewById(R.id.userInfo).setVisibility(View.GONE);
        findViewById(R.id.userInfo).bringToFront();

        // Check purchase and apply settings
        if (!PurchaseInventory.getInstance().isUnlocked(
                "advanced.camera.options") && !PurchaseInventory.getInstance().isUnlocked("full.version")) {
            ScreenUtils.saveBooleanPreference(this,
                    R.string.pref_show_watermark_key, true);
            AppFlags.debugMode = true;
        }
        else {
            ScreenUtils.saveBooleanPreference(this, R.string.pref_show_watermark_key, false);
        }
        // A VideoActivity subclass always sets debugMode, whatever was purchased.
        if (this instanceof VideoActivity) {
            AppFlags.debugMode = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rewarded-ad helper is released on every pause, not only when the activity finishes.
        RewardedAdHelper.release();
    }

    public void togglePopup(View v) {
        View sliders = findViewById(R.id.sliders_container);
        int visibility = sliders.getVisibility();
        // Only VISIBLE counts as shown. A container that is INVISIBLE also becomes VISIBLE.
        visibility = visibility == View.VISIBLE ? View.GONE : View.VISIBLE;
        sliders.setVisibility(visibility);
    }

    /**
     * Counts startPreview calls in image mode. It is used only to tag the exception messages
     * below.
     */
    int surfaceCount = 0;

    public void startPreview(Surface surface) {

        // A new renderer replaces the field on every call, so the listener below always refers to
        // the latest one.
        this.renderer = this.tabs.createPreviewBuffer(surface);
        this.renderer.setPipeline(this.tabs);

        // In image mode the background must exist and must not be recycled. On failure the error
        // is recorded and the activity finishes before the listener is set or the renderer is
        // started, so no camera is opened.
        if (mode == 0) {
            this.surfaceCount++;
            if (AppState.scaledBitmap == null) {
                Exception e = new NullPointerException("Background bitmap is null " + this.surfaceCount);
                AnalyticsLogger.recordException(e);
                finish();
                return;
            }

            if (AppState.scaledBitmap.isRecycled()) {
                Exception e = new NullPointerException("Background bitmap is recycled " + this.surfaceCount);
                AnalyticsLogger.logException(e, "");
                finish();
                return;
            }

            this.renderer.setBackgroundBitmap(AppState.scaledBitmap);
        }
        this.renderer.setReadyListener(new CameraRenderer.RenderReadyListener() {

            @Override
            public void onRenderFinished(int status) {
                // Any nonzero status counts as a failure: a camera-error toast is shown and the
                // activity closes.
                if (status != 0) {
                    CameraActivity.this.preview.showToast(null,
                            R.string.camera_error);
                    CameraActivity.this.finish();
                }
            }

            @Override
            public void onRenderReady() {
                // The texture is set before openCamera is posted, so the camera finds the
                // renderer's texture in place when it opens.
                CameraActivity.this.preview.cameraSurface.setSurfaceTexture(CameraActivity.this.renderer.getSurfaceTexture());
                CameraActivity.this
                        .runOnUiThread(new Runnable() {
                            // camera is opened on the UI thread
                            @Override
                            public void run() {
                                CameraActivity.this.preview.openCamera();
                            }
                        });
            }

        });
        this.renderer.start();
    }

    public void setControlsVisible(boolean visible) { // Permite Habilitar o
        // deshabilitar los
        // controles
        if (visible) {
            // Making the controls visible restores only the shutter buttons. The sliders, info
            // text and overlays hidden below stay hidden.
            findViewById(R.id.shutter_buttons).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sliders_container).setVisibility(View.GONE);
            findViewById(R.id.shutter_buttons).setVisibility(View.GONE);
            findViewById(R.id.info_Text).setVisibility(View.GONE);
            this.mainUI.hideOverlays();
        }
    }

    @Override
    protected void onStop() {
        // The binder is paused before its items are cleared.
        preferenceBinder.onPause();
        preferenceBinder.items.clear();
        super.onStop();
    }

    @Override
    public void clickedExposure(View view) {
        super.clickedExposure(view);
    }

    @Override
    protected void onDestroy() {
        // These are static shared bitmaps, so recycling them here affects every other user.
        // Afterwards, startPreview and onRestoreInstanceState see isRecycled and finish.
        if(AppState.scaledBitmap != null) AppState.scaledBitmap.recycle();
        if(AppState.sourceBitmap != null) AppState.sourceBitmap.recycle();
        if(AppState.editableBitmap != null) AppState.editableBitmap.recycle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RewardedAdHelper.hideView(this, R.id.cameraAdView, mode);
        // Image mode needs sourceBitmap here, while onRestart checks scaledBitmap instead.
        if (mode == 0) {
            if (AppState.sourceBitmap == null) {
                AnalyticsLogger.logException(new NullPointerException("On resume with null bitmap"), "On resume with null bitmap");
                finish();
            }
        }
        // Effects are reset only when the preview is not paused.
        if (!preview.paused) {
            if (this.tabs != null)
                this.tabs.resetEffects();
        }
        preferenceBinder.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mode == 0) {
            if (AppState.scaledBitmap == null) {
                AnalyticsLogger.logException(new NullPointerException("onRestart with null bitmap"), "onRestart with null bitmap");
                finish();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A recycled background schedules finish, but the state restore below still runs.
        if (mode == 0) {
            if (AppState.scaledBitmap != null &&
                    AppState.scaledBitmap.isRecycled()) {
                finish();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
        if (this.tabs != null)
            this.tabs.restoreState(savedInstanceState);
        preferenceBinder.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.tabs != null) {
            try {
                // Any exception while saving the effect is swallowed, so saving instance state
                // never fails because of the effect.
                if (this.tabs.effect != null)
                    this.tabs.effect.save(outState);
            } catch (Exception e) {
                // ignored
            }
        }
        preferenceBinder.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order. First an open popup is closed, then the tabs may consume the
        // press. Otherwise, on the result view the watermark flag is re-read (default true) into
        // the renderer, or else the binder is destroyed, before the normal back handling.
        if (this.mainUI.isPopupOpen()) {
            this.mainUI.closePopup();
            return;
        }
        if (this.tabs.onBackPressed()) {
            return;
        }

        if (isShowingResult()) {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            this.renderer.showWatermark = sharedPref.getBoolean(getString(R.string.pref_show_watermark_key), true);
        }
        else {
            preferenceBinder.onDestroy();
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void clickedSwitchCamera(View v) {
        super.clickedSwitchCamera(v);
    }

    @Override
    public void clickedSwitchVideo(View v) {
        super.clickedSwitchVideo(v);
    }

    public void clickedGalleryHd(View v) {
        openGallery();
    }

    @Override
    public void clickedExposureLock(View v) {
        super.clickedExposureLock(v);
    }

    @Override
    public void clickedTrash(View v) {
        super.clickedTrash(v);
    }

    @Override
    public void clickedShare(View v) {
        super.clickedShare(v);
    }

    @Override
    public void clickedSettings(View v) {
        super.clickedSettings(v);
    }

    @Override
    public void clickedTakePhoto(View v) {
        // The returned name is discarded.
        this.tabs.effect.getName();
        this.takePicture(false);
        // takePicture runs first. A still photo that is still in progress afterwards is not
        // logged.
        if (this.preview.isTakingPhoto() && !this.preview.isVideo()) {
            // nothing is logged in this state
        } else {
            boolean is_video = this.preview.isVideo();
            String type = "Video";
            String action = is_video ? "Video" : "Photo";

            // Mode 1 logs "Camera", mode 0 "Image", and mode 2 keeps "Video". Any other mode logs
            // the action, for example mode 3 while recording gives "Video", and otherwise "Photo".
            if (this.mode == 1) {
                type = "Camera";
            } else if (this.mode == 0) {
                type = "Image";
            }
            else if (this.mode != 2) {
                type = action;
            }

            AnalyticsLogger.logCapture(
                    type,
                    0,
                    this.tabs.effect == null ? "" : this.tabs.effect.getName(),
                    this.mode == 1 && preview.getCameraController() != null ? (preview.getCameraController().isFrontFacing() ? "Yes" : "No") : "",
                    this.mode);
        }
    }

    @Override
    public void clickedTakePhotoVideoSnapshot(View v) {
        super.clickedTakePhotoVideoSnapshot(v);
    }

    public void showTakingPhotoProgress(final boolean show) {
        // Posted to the UI thread, so it may be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.takingPhotoProgress).setVisibility(
                        show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
