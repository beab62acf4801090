/*
 * Exercises the camera, image and video screens under Robolectric: the main menu's camera button,
 * the permission flow, the camera controllers chosen for each screen, playback, the flash, focus
 * and timer loops, the sliders and the on-screen overlay. Each test goes through open(), which
 * builds the activity, stores its controller for tearDown, and hands the preview view a surface
 * through surfaceReady() so that a camera source can open. Camera hardware is supplied through
 * ShadowCamera entries added in setUp. Main-looper work is advanced through idle(). The static
 * helpers are shared with CaptureTest.
 */
package com.draralix.CameraApp.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.CameraActivity;
import com.draralix.CameraApp.ImageActivity;
import com.draralix.CameraApp.MainMenu;
import com.draralix.CameraApp.PhotoCallback;
import com.draralix.CameraApp.Preferences.ListItem;
import com.draralix.CameraApp.Preferences.Loop_Items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.VideoActivity;
import com.draralix.CameraApp.cameralib.video.LegacyCameraController;
import com.draralix.CameraApp.cameralib.video.PhotoCameraController;
import com.draralix.CameraApp.cameralib.video.VideoPlaybackCamera;
import com.draralix.CameraApp.render.CameraRenderer;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.android.MysticCamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Robolectric's application, used for permissions, preferences, string lookups and intents in
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the activity opened most recently through open(); tearDown uses it to destroy the
     * preview surface, so a test that opens a second screen leaves the first one's surface as it
     * is.
     */
    private ActivityController<? extends com.draralix.CameraApp.overlay.CameraActivity> controller;

    @Before
    public void setUp() {
        // AppState and the purchase inventory are static, so they are reset here; otherwise values
        // set by one test would carry into the next.
        PurchaseInventory.getInstance().items.clear();
        AppState.vrMode = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("done_first_time", true).commit();
        // Camera 1 is the front camera that switch_camera moves to; CaptureTest adds only camera
        // 0.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @After
    public void tearDown() {
        // the preview view's surface goes away, which stops the render thread
        if (controller != null && controller.get().preview != null)
            controller.get().preview.cameraSurface.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
    }

    /**
     * Registers a ShadowCamera entry with the given facing; every camera added here reports a
     * sensor orientation of 90.
     */
    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Advances the main looper's clock by 50 ms and runs whatever becomes due, so posted UI work
     * lands before the next assertion.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The device hands the preview view its surface; waits until the source is open. */
    public static void surfaceReady(com.draralix.CameraApp.overlay.CameraActivity a) throws InterruptedException {
        // The loop polls up to 300 times with 10 ms real sleeps, about 3 s in all, and exits early
        // once a controller exists or the activity is finishing. It asserts nothing, so callers
        // check the outcome themselves; a denied permission leaves no controller, so that case
        // uses the full wait.
        a.preview.cameraSurface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        for (int i = 0; i < 300 && a.preview.getCameraController() == null && !a.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Set by cameraIntent(); deniedPermissionOrNoCameraReturns99AndMainMenuToasts later feeds the
     * camera screen's result back into it.
     */
    MainMenu menu;

    /**
     * Builds a fresh main menu, presses its camera button, and returns the intent that press
     * started; the assertion checks that it targets CameraActivity.
     */
    Intent cameraIntent() {
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        menu.findViewById(R.id.OpenCameraButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    <T extends com.draralix.CameraApp.overlay.CameraActivity> T open(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Stored before surfaceReady so that tearDown can still release the surface if waiting or
        // a later assertion fails.
        controller = c;
        surfaceReady(c.get());
        return c.get();
    }

    CameraActivity openCamera() throws InterruptedException {
        // Permission is granted before the activity is built, so the camera can open as soon as
        // the surface arrives.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return open(CameraActivity.class, cameraIntent());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * mode 1 marks the live camera, while the image and video tests expect 0 and 2; without
     * switch_camera the back camera (id 0) is the one opened.
     */
    @Test
    public void cameraButtonOpensTheLiveCameraAndBackLeaves() throws Exception {
        CameraActivity a = openCamera();
        assertEquals(1, a.mode);
        assertTrue(a.preview.getCameraController().isCameraOpen());
        assertFalse(a.preview.getCameraController().isFrontFacing());
        assertTrue(a.renderer.isAlive());
        // preview frames, which the colour pick sleeps on, are handled off the UI thread
        Thread[] handledOn = new Thread[1];
        // The callback only records the thread that runs onJpegData; the preview frame below is
        // what triggers it.
        a.preview.getCameraController().getPreviewSizeFor(new PhotoCallback() {
            public void onJpegData(byte[] data) { handledOn[0] = Thread.currentThread(); }
            public void onRawData(CameraRenderer renderer) { }
            public void onBitmapData(Bitmap b) { }
        });
        // The controller's private camera field is read by reflection so that its shadow can
        // deliver a 6-byte preview frame.
        shadowOf((Camera) CaptureTest.field(a.preview.getCameraController(), LegacyCameraController.class, "camera"))
                .invokePreviewCallback(new byte[6]);
        CaptureTest.waitFor(() -> handledOn[0] != null);
        assertNotEquals(Looper.getMainLooper().getThread(), handledOn[0]);
        // On the plain camera screen, back finishes the activity; the VR and result tests below
        // show cases where back does not.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingPermissionIsAskedAndTheCameraOpensWhenGranted() throws Exception {
        // With the permission denied, surfaceReady waits out its full loop because no controller
        // appears and the activity does not finish.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity a = open(CameraActivity.class, cameraIntent());
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(a.preview.getCameraController());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 is the code this test passes as the camera permission's; granting it
        // opens the camera without a new surface.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(a.preview.getCameraController().isCameraOpen());
    }

    @Test
    public void deniedPermissionOrNoCameraReturns99AndMainMenuToasts() throws Exception {
        // Covers both routes to result 99: a refused permission, then an empty camera list with
        // the permission granted.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity a = open(CameraActivity.class, cameraIntent());
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(99, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // Removes both cameras added in setUp, so opening finds no camera at all.
        ShadowCamera.clearCameraInfo();
        a = openCamera();
        assertEquals(99, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // menu now refers to the second main menu, built by openCamera; passing 99 back to it is
        // what produces the toast.
        shadowOf(menu).receiveResult(shadowOf(menu).peekNextStartedActivityForResult().intent, 99, null);
        assertEquals(app.getString(R.string.failed_to_open_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void croppedPhotoOpensTheImageScreen() throws Exception {
        // The image screen reads its bitmaps from AppState; here the source is 80x60 and the
        // scaled copy is 40x30.
        AppState.sourceBitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        AppState.scaledBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ImageActivity a = open(ImageActivity.class, new Intent(app, ImageActivity.class).putExtra("fileFromCamera", true));
        assertEquals(0, a.mode);
        assertTrue(a.preview.getCameraController() instanceof PhotoCameraController);
        assertEquals(View.VISIBLE, a.findViewById(R.id.photo_filters_id).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.id_flash_mode_l).getVisibility());
        TabHost tabs = a.findViewById(R.id.tabs_container);
        assertTrue(shadowOf(tabs).getSpecByTag(app.getString(R.string.image)) != null);
        Preference_Seekbar brightness = a.findViewById(R.id.brightnessSB);
        // Applying a brightness of 30 is expected to create the editable bitmap and mark the
        // renderer's texture for upload.
        brightness.applyValue(30);
        assertTrue(AppState.editableBitmap != null && a.renderer.needsTextureUpload);
        // The reset button returns the slider to 0.
        click(a, R.id.resetPhotoFilters);
        assertEquals(0f, brightness.getValue(), 0f);
    }

    /**
     * Registers a content URI with ShadowMediaPlayer as 4000 ms long with no preparation delay;
     * only when readable is true does it also add the width, height and rotation metadata, and
     * without them the video screen fails with 99.
     */
    Uri addVideo(boolean readable) {
        Uri uri = Uri.parse("content://media/external/video/media/7");
        DataSource source = DataSource.toDataSource(app, uri);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(4000, 0));
        if (readable) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        return uri;
    }

    @Test
    public void pickedVideoPlaysAndThePlayControlPausesIt() throws Exception {
        Uri uri = addVideo(true);
        VideoActivity a = open(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("videoUri", uri.toString()));
        // Video playback runs in mode 2 through a VideoPlaybackCamera controller, and it starts
        // playing without any press.
        assertEquals(2, a.mode);
        assertTrue(a.preview.getCameraController() instanceof VideoPlaybackCamera);
        Button play = a.findViewById(R.id.play_pause);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(a.player.isPlaying());
        play.performClick();
        assertFalse(a.player.isPlaying());
        assertEquals(app.getString(R.string.play), play.getText().toString());
        play.performClick();
        assertTrue(a.player.isPlaying());
        // Completion sets the button's label back to play, just as a pause does.
        shadowOf(a.player).invokeCompletionListener();
        assertEquals(app.getString(R.string.play), play.getText().toString());
    }

    @Test
    public void unreadableVideoReturns99() throws Exception {
        Uri uri = addVideo(false);
        VideoActivity a = open(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("videoUri", uri.toString()));
        // Only the size and rotation metadata are missing here, yet the screen returns 99 and
        // finishes.
        assertEquals(99, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // extras without the video's address end the screen too
        assertTrue(open(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("other", "")).isFinishing());
    }

    @Test
    public void flashAndFocusLoopsComeFromTheCameraAndSwitchCameraGoesFront() throws Exception {
        // Supported modes are set on camera 0 before the activity opens it; the test expects the
        // activity's own open of camera 0 to see them, and the camera is released so that open can
        // succeed.
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        shadowOf(p).setSupportedFlashModes("off", "auto", "on");
        shadowOf(p).setSupportedFocusModes("auto", "continuous-picture", "continuous-video");
        camera.setParameters(p);
        camera.release();
        CameraActivity a = openCamera();
        Loop_Items flash = a.findViewById(R.id.id_flash_mode_l);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // One press moves the flash loop from off to auto, the next supported mode; the choice is
        // saved under preference_flash as flash_auto.
        flash.findViewById(R.id.idMainButton).performClick();
        assertEquals("auto", a.preview.getCameraController().getFlashMode());
        assertEquals("flash_auto", PreferenceManager.getDefaultSharedPreferences(app).getString("preference_flash", null));
        assertEquals("auto", a.preview.getCameraController().getFocusMode());
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_timer_mode_l).getVisibility());
        // a listener handed in with the items hears the next selection
        java.util.List<String> heard = new java.util.ArrayList<>();
        Loop_Items timer = a.findViewById(R.id.id_timer_mode_l);
        // Replacing the timer items with a new callback lets the test count selections; one press
        // of the main button is heard once.
        timer.setItemsFromResources(a, R.array.timer_values, R.array.timer_entries, R.array.timer_icons, new ListItem.ItemCallback() {
            public boolean isLocked(ListItem item, int count) { return false; }
            public void onItemSelected(ListItem item) { heard.add(item.getKey()); }
            public void onLockClick(ListItem item) { }
        });
        timer.findViewById(R.id.idMainButton).performClick();
        assertEquals(1, heard.size());
        // video mode drops continuous-picture, and a tap still moves the focus on
        click(a, R.id.switch_video);
        a.findViewById(R.id.id_focus_mode_l).findViewById(R.id.idMainButton).performClick();
        assertEquals("continuous-video", a.preview.getCameraController().getFocusMode());
        click(a, R.id.switch_video);

        // The front camera had no flash modes set, so the flash loop is hidden there and comes
        // back only with the back camera.
        click(a, R.id.switch_camera);
        assertTrue(a.preview.getCameraController().isFrontFacing());
        assertEquals(View.GONE, flash.getVisibility());
        click(a, R.id.switch_camera);
        assertFalse(a.preview.getCameraController().isFrontFacing());
    }

    @Test
    public void exposureSlidersLockAndSettingsButtons() throws Exception {
        CameraActivity a = openCamera();
        View sliders = a.findViewById(R.id.sliders_container);
        // Hidden first, so the first press of show_seek_bars is known to show the sliders and the
        // second to hide them.
        sliders.setVisibility(View.GONE);
        click(a, R.id.show_seek_bars);
        assertEquals(View.VISIBLE, sliders.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exposure_container).getVisibility());
        click(a, R.id.show_seek_bars);
        assertEquals(View.GONE, sliders.getVisibility());

        android.widget.SeekBar exposure = a.findViewById(R.id.exposure_seekbar);
        // The seekbar at its maximum gives an exposure compensation of 6 on the controller.
        exposure.setProgress(exposure.getMax());
        assertEquals(6, a.preview.getCameraController().getExposureCompensation());

        click(a, R.id.exposure_lock);
        // Compared for equality rather than a fixed value: the lock button's selected state must
        // follow the controller's lock.
        assertTrue(a.preview.getCameraController().isExposureLocked() == a.findViewById(R.id.exposure_lock).isSelected());

        // The settings button opens the tab host on the camera settings tab.
        click(a, R.id.settings);
        assertEquals(app.getString(R.string.Camera_Settings_tab), ((TabHost) a.findViewById(R.id.tabs_container)).getCurrentTabTag());
    }

    @Test
    public void vrModeEndsOnBackOrTouchAndBrightnessAndCompassAreSaved() throws Exception {
        CameraActivity a = openCamera();
        View shutter = a.findViewById(R.id.shutter_buttons);
        click(a, R.id.id_vr_mode);
        assertTrue(AppState.vrMode);
        assertEquals(View.GONE, shutter.getVisibility());
        // Back in VR mode only leaves VR, bringing the shutter row back, and the activity stays
        // open.
        a.onBackPressed();
        assertFalse(AppState.vrMode || a.isFinishing());
        assertEquals(View.VISIBLE, shutter.getVisibility());

        click(a, R.id.id_vr_mode);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the preview surface is enough to end VR mode.
        a.preview.cameraSurface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(AppState.vrMode);

        // Maximum brightness sets the window's brightness to 1 and stores the choice in
        // preferences.
        click(a, R.id.id_max_brightness);
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preference_max_brightness", false));
        click(a, R.id.id_geo_direction_lines);
        // Reading with a default of true proves that the toggle wrote false, not just that the key
        // is absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preference_show_geo_direction_lines", true));
    }

    @Test
    public void overlayWritesTheInfoTextAndControlsFollowTheDevice() throws Exception {
        CameraActivity a = openCamera();
        // These values have a magnitude of about 9.81, and 4.9 / 8.5 ≈ 0.576 ≈ tan 30°, which
        // gives the 30 degree pitch expected below.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // device upright, tilted 30 degrees
        a.preview.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 8.5f, -4.9f}).build());
        View mask = a.findViewById(R.id.masking_layout);
        // The mask is made visible so that its rotation can be checked alongside the info text.
        mask.setVisibility(View.VISIBLE);
        ViewGroup container = a.findViewById(R.id.preview_container);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // The container's second child is drawn straight onto a 1080x1920 canvas; ShadowCanvas
        // records each text call together with its position.
        container.getChildAt(1).draw(canvas);
        idle();
        // the pitch ladder's 30 degree mark is at the centre, 20 degrees ten steps below it
        float y30 = 0, y20 = 0;
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            org.robolectric.shadows.ShadowCanvas.TextHistoryEvent t = shadowOf(canvas).getDrawnTextEvent(i);
            if (t.text.equals("30°")) y30 = t.y;
            if (t.text.equals("20°")) y20 = t.y;
        }
        // The tolerance is a twentieth of the gap between the 30° and 20° marks; a 400 px gap, for
        // example, allows 20 px around the centre at y = 960.
        assertTrue(y30 + " " + y20, Math.abs(y30 - canvas.getHeight() / 2f) < (y20 - y30) / 20);
        TextView info = a.findViewById(R.id.info_Text);
        String text = info.getText().toString();
        assertTrue(text, text.contains(app.getString(R.string.pitch_direction) + ": 30"));
        assertTrue(text, text.contains(app.getString(R.string.angle) + ": 0"));
        assertTrue(text, text.contains(app.getString(R.string.free_memory)));
        assertEquals(0f, info.getRotation(), 0f);
        assertEquals(0f, mask.getRotation(), 0f);

        // A device orientation of 80 degrees turns the controls to 270; the info text and mask are
        // normalised with +360 % 360 so that a rotation of -90 also passes.
        a.mainUI.onDeviceOrientation(80);
        idle();
        assertEquals(270f, a.findViewById(R.id.take_photo).getRotation(), 0f);
        assertEquals(270f, (info.getRotation() + 360f) % 360f, 0f);
        assertEquals(270f, (mask.getRotation() + 360f) % 360f, 0f);
    }
}
