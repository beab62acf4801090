package com.draralix.CameraApp.cameralib;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.draralix.CameraApp.Preferences.CheckBoxPreference;
import com.draralix.CameraApp.cameralib.ui.CameraManager2;
import com.draralix.CameraApp.overlay.CameraActivity;
import com.draralix.CameraApp.overlay.OrientationOverlay;
import com.draralix.CameraApp.overlay.RotatingControlsUi;
import com.draralix.CameraOpp.cameralib.OpenGalleryActivity;
import com.draralix.android.MysticCamera.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the camera screens: lays out the screen, makes the preview manager, the rotating
 * controls and the orientation overlay, asks for the camera permission, and handles the screen's
 * buttons. mode: 0 the cropped photo, 1 the live camera, 2 a video.
 */
@SuppressWarnings("deprecation")
public class CameraController extends BaseCameraActivity {
    static final int PERMISSION_REQUEST = 1;
    static final String MAX_BRIGHTNESS_KEY = "preference_max_brightness";

    public int mode;
    public CameraManager2 preview;
    public RotatingControlsUi mainUI;
    public OrientationOverlay overlay;
    public CameraInterface cameraInterface;
    /** The last photo or video saved, for the gallery, trash and share. */
    public File lastFile;
    public Uri lastUri;
    private boolean showingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_screen);
        preview = new CameraManager2((CameraActivity) this, findViewById(R.id.preview_container));
        mainUI = new RotatingControlsUi(this);
        overlay = new OrientationOverlay(this, new TextDrawer());
        findViewById(R.id.play_pause).setVisibility(View.GONE);
        if (mode == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissions.length == 0
                || !Manifest.permission.CAMERA.equals(permissions[0]))
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            preview.openCamera();
        } else {
            setResult(99);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        preview.onResume();
        mainUI.onResume();
        onMaxBrightnessClick(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainUI.onPause();
        preview.onPause();
    }

    public void clickedExposure(View view) {
        mainUI.updateSliderVisibility();
    }

    public void clickedSwitchCamera(View view) {
        preview.switchCamera();
    }

    public void clickedSwitchVideo(View view) {
        preview.switchVideo();
        if (mode == 1 && preview.isVideo() && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST + 1);
        }
    }

    public void clickedExposureLock(View view) {
        preview.toggleExposureLock();
    }

    public void clickedSettings(View view) {
        onSettingsClick(false);
        mainUI.openSettings();
    }

    public void clickedPauseVideo(View view) {
        preview.pauseVideo();
    }

    public void clickedTakePhotoVideoSnapshot(View view) {
        takePicture(true);
    }

    public void clickedTakePhoto(View view) {
        takePicture(false);
    }

    /**
     * Takes a photo, or starts or stops a recording in video mode; the preview manager writes the
     * file.
     */
    public void takePicture(boolean photoSnapshot) {
        preview.takePicturePressed(photoSnapshot);
    }

    /** Deletes the last file; the gallery then has none. */
    public void clickedTrash(View view) {
        if (lastFile == null)
            return;
        if (lastFile.delete())
            Toast.makeText(this, R.string.media_deleted, Toast.LENGTH_SHORT).show();
        lastFile = null;
        lastUri = null;
        showResult(false);
    }

    public void clickedShare(View view) {
        if (lastUri == null)
            return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(lastFile.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, lastUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    public void openGallery() {
        if (lastUri == null) {
            Toast.makeText(this, R.string.no_media_yet, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, OpenGalleryActivity.class).putExtra("uri", lastUri.toString()));
    }

    /** Whether the screen is in the state after a capture, with trash and share. */
    public boolean isShowingResult() {
        return showingResult;
    }

    void showResult(boolean show) {
        showingResult = show;
        int visibility = show ? View.VISIBLE : View.GONE;
        findViewById(R.id.trash).setVisibility(visibility);
        findViewById(R.id.share).setVisibility(visibility);
    }

    /** Back first leaves the state after a capture. */
    @Override
    public void onBackPressed() {
        if (showingResult) {
            showResult(false);
            return;
        }
        super.onBackPressed();
    }

    /** A new time-stamped file in Pictures or Movies (type) under the app's name. */
    public File newMediaFile(String type, String extension) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), type + "/" + getString(R.string.app_name));
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, (".mp4".equals(extension) ? "VID_" : "IMG_") + stamp + extension);
    }

    /** On the UI thread once a photo or video is written: keeps it and shows the result state. */
    public void onMediaSaved(File file) {
        lastFile = file;
        lastUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        showResult(true);
        Toast.makeText(this, getString(R.string.media_saved, file.getPath()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the screen settings again: the overlay follows AppState.vrMode and the
     * brightness its preference.
     */
    public void applySettings(SharedPreferences settings, boolean reopenCamera) {
        mainUI.closePopup();
        onMaxBrightnessClick(true);
        mainUI.updateLayout();
    }

    /** fromSettings false: the checkbox was clicked and its value is saved first. */
    public void onMaxBrightnessClick(boolean fromSettings) {
        CheckBoxPreference checkBox = findViewById(R.id.id_max_brightness);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean max;
        if (fromSettings) {
            max = prefs.getBoolean(MAX_BRIGHTNESS_KEY, false);
            checkBox.setChecked(max);
        } else {
            max = checkBox.isChecked();
            checkBox.saveChecked(max);
        }
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = max ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layout);
    }

    public void onSettingsClick(boolean fromPopup) {
        mainUI.closePopup();
    }

    /** Saves the clicked geo direction checkbox; the overlay reads it on its next frame. */
    public void onGeoDirectionLinesClick() {
        CheckBoxPreference checkBox = findViewById(R.id.id_geo_direction_lines);
        checkBox.saveChecked(checkBox.isChecked());
        if (!checkBox.isChecked())
            findViewById(R.id.CompassView).setVisibility(View.GONE);
    }

    public void onPopupClosed() {
        overlay.update();
    }

    /** Free space for captures in MB, or -1 when it cannot be read. */
    public long getFreeMemory() {
        try {
            StatFs statFs = new StatFs(getFilesDir().getAbsolutePath());
            return statFs.getAvailableBytes() / 1048576L;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
