/*
 * Exercises the main menu under Robolectric. It covers the first-run welcome and what's-new
 * dialogs, picking, cropping and loading a photo, permission requests, the video, camera and
 * palette-editor screens, the rating prompt and the more-apps link. Each test starts the activity
 * through start, which seeds the default preferences and advances the paused main looper. Results
 * of started activities are fed back through the shadow activity, and background image loading is
 * awaited by polling with real sleeps.
 */
package com.draralix.CameraApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.draralix.CameraApp.GradientEditor.GradientEditActivity;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.android.MysticCamera.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Empties the shared purchase inventory so no product from another test is present.
        PurchaseInventory.getInstance().items.clear();
    }

    private MainMenu start(boolean firstRun, int storedVersion) {
        // A later run is simulated by marking the first run as done and storing the version last
        // seen; commit writes synchronously, so onCreate reads the values.
        if (!firstRun) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("done_first_time", true).putInt("latest_version", storedVersion).commit();
        }
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Advances 300 ms of looper time so work that MainMenu posts with a delay during start-up
        // has run before the test looks at dialogs.
        idle(300);
        return menu;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(0);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The welcome dialog shows with the loading overlay hidden. Agreeing stores done_first_time,
     * and 200 ms later the what's-new dialog opens and version 1 is recorded as seen.
     */
    @Test
    public void firstRunShowsWelcomeThenWhatsNewAfterAgree() {
        MainMenu menu = start(true, 0);
        assertEquals(View.GONE, menu.findViewById(R.id.waitingLayout).getVisibility());
        AlertDialog welcome = latestDialog();
        assertTrue(welcome.isShowing());
        assertEquals(welcome, menu.welcomeDialog);

        click(welcome, AlertDialog.BUTTON_POSITIVE);
        idle(200);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("done_first_time", false));
        assertNotNull(menu.whatsNewDialog);
        assertTrue(menu.whatsNewDialog.isShowing());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("latest_version", 0));
    }

    @Test
    public void declineClosesTheApp() {
        MainMenu menu = start(true, 0);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());
    }

    /**
     * A stored version of 0 is older than the current one and brings up the what's-new dialog; a
     * stored 1 shows neither dialog.
     */
    @Test
    public void laterRunShowsWhatsNewOnlyForNewerVersion() {
        MainMenu menu = start(false, 0);
        assertNull(menu.welcomeDialog);
        assertTrue(menu.whatsNewDialog.isShowing());

        MainMenu again = start(false, 1);
        assertNull(again.welcomeDialog);
        assertNull(again.whatsNewDialog);
    }

    private static File jpeg(File dir, String name) throws Exception {
        // A 8x4 image: left half red, right half blue.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 4; y++) img.setRGB(x, y, x < 4 ? 0xFF0000 : 0x0000FF);
        File f = new File(dir, name);
        javax.imageio.ImageIO.write(img, "jpg", f);
        return f;
    }

    @Test
    public void photoWithPermissionPicksCropsLoadsAndOpensImageScreen() throws Exception {
        // With the storage permission granted, the button goes straight to the image picker, with
        // request code 1.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenu menu = start(false, 1);
        menu.findViewById(R.id.OpenPhotoButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(1, picker.requestCode);

        Uri picked = Uri.fromFile(jpeg(app.getCacheDir(), "picked.jpg"));
        // Returning a picked file makes the menu start the UCrop activity with its crop request
        // code.
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());

        // Running UCropActivity on the crop intent yields RESULT_OK. Its result intent is handed
        // back to the menu, which shows the waiting overlay while the image loads.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.waitingLayout).getVisibility());

        ShadowActivity.IntentForResult image = waitForStart(menu);
        assertEquals(ImageActivity.class.getName(), image.intent.getComponent().getClassName());
        assertEquals(3, image.requestCode);
        assertEquals(View.GONE, menu.findViewById(R.id.waitingLayout).getVisibility());
        // The 8x4 picture is scaled so its longer side is 640 pixels, and the editable bitmap is
        // mutable; both bitmaps are held in AppState.
        assertEquals(640, Math.max(AppState.scaledBitmap.getWidth(), AppState.scaledBitmap.getHeight()));
        assertTrue(AppState.editableBitmap.isMutable());
    }

    /**
     * Loading finishes on another thread and posts back to the main looper. Each round therefore
     * advances the looper 10 ms and sleeps 50 ms of real time; after 100 rounds, about five
     * seconds, it gives up and returns null.
     */
    private static ShadowActivity.IntentForResult waitForStart(Activity a) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle(10);
            ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            if (started != null) return started;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void unreadableCropResultShowsToast() throws Exception {
        // Makes BitmapFactory return null for bytes that are not an image, instead of
        // Robolectric's default placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainMenu menu = start(false, 1);
        File bad = new File(app.getCacheDir(), "bad.jpg");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not an image".getBytes());
        }
        shadowOf(menu).callOnActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(bad)));
        // Waits, with real sleeps, up to about five seconds for the load to fail and show its
        // toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertEquals(app.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());
        // A failed load starts no image screen.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
    }

    @Test
    public void photoWithoutPermissionAsksAndGrantOpensImagePicker() {
        MainMenu menu = start(false, 1);
        menu.findViewById(R.id.OpenPhotoButton).performClick();
        // Without the permission, the button only requests it, with request code 1.
        assertEquals(1, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertFalse(Intent.ACTION_GET_CONTENT.equals(next(menu).getAction()));

        menu.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing; a grant then opens the image picker.
        assertNull(next(menu));
        menu.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("image/*", next(menu).getType());
    }

    @Test
    public void videoAsksPermissionAndGrantOpensVideoPickerThenPlayer() {
        MainMenu menu = start(false, 1);
        menu.findViewById(R.id.OpenVideoButton).performClick();
        // The request code is read from the request rather than assumed.
        int code = shadowOf(menu).getLastRequestedPermission().requestCode;
        assertFalse(Intent.ACTION_GET_CONTENT.equals(next(menu).getAction()));
        menu.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        // The video picker uses request code 5. Its result opens the player with the content URI
        // passed as the videoUri string extra.
        assertEquals("video/*", picker.intent.getType());
        assertEquals(5, picker.requestCode);

        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/video/7")));
        Intent player = next(menu);
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("content://media/video/7", player.getStringExtra("videoUri"));
    }

    @Test
    public void cameraAndEditorOpenAndReturnThroughRatingPrompt() {
        MainMenu menu = start(false, 1);
        menu.findViewById(R.id.OpenCameraButton).performClick();
        Intent camera = next(menu);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // A result code of 99 from the camera screen is treated as a failure: a toast and no
        // dialog at all.
        shadowOf(menu).receiveResult(camera, 99, null);
        assertEquals(app.getString(R.string.failed_to_open_camera), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());

        menu.findViewById(R.id.OpenPaletteEditor).performClick();
        Intent editor = next(menu);
        assertEquals(GradientEditActivity.class.getName(), editor.getComponent().getClassName());
        // A session count of 12 in the RatingDialog preferences is enough for the prompt to appear
        // when the editor returns RESULT_OK.
        app.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("session_count", 12).commit();
        shadowOf(menu).receiveResult(editor, Activity.RESULT_OK, null);
        assertTrue(latestDialog().isShowing());
    }

    /**
     * Seeds the session count, makes a camera round trip with RESULT_OK, and returns the dialog
     * shown last, which is the rating prompt when it appears.
     */
    private AlertDialog ratingPrompt(MainMenu menu) {
        app.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("session_count", 12).commit();
        menu.findViewById(R.id.OpenCameraButton).performClick();
        shadowOf(menu).receiveResult(next(menu), Activity.RESULT_OK, null);
        return latestDialog();
    }

    @Test
    public void ratingPromptYesRatesNoMailsLaterResets() {
        MainMenu menu = start(false, 1);
        // The positive button, then the positive button of the follow-up dialog, opens the store
        // page for this package. Afterwards the prompt does not show again, so the latest dialog
        // stays the same.
        click(ratingPrompt(menu), AlertDialog.BUTTON_POSITIVE);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), next(menu).getDataString());
        AlertDialog last = latestDialog();
        assertSame(last, ratingPrompt(menu));

        // show_never is cleared so the prompt can appear again. The negative button, then the
        // follow-up dialog's positive button, opens a mail draft by ACTION_SENDTO.
        app.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putBoolean("show_never", false).commit();
        click(ratingPrompt(menu), AlertDialog.BUTTON_NEGATIVE);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent mail = next(menu);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        app.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putBoolean("show_never", false).commit();
        click(ratingPrompt(menu), AlertDialog.BUTTON_POSITIVE);
        // The neutral button of the follow-up dialog leaves show_never false, so the prompt may
        // come back.
        click(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(app.getSharedPreferences("RatingDialog", 0).getBoolean("show_never", true));
    }

    @Test
    public void moreAppsTriesStoreThenWebThenToast() {
        MainMenu menu = start(false, 1);
        menu.findViewById(R.id.MoreApps).performClick();
        // Robolectric does not check by default that an activity resolves, so the store search
        // intent is simply recorded as started.
        assertEquals("market://search?q=pub:sample+studio", next(menu).getDataString());

        // Once resolution is checked and neither the store nor the web intent resolves, the menu
        // shows a toast.
        shadowOf(app).checkActivities(true);
        menu.findViewById(R.id.MoreApps).performClick();
        assertEquals("Can not open Google play", ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=sample+studio"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        // Registering a browser for the web page lets the fallback intent start instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, info);
        menu.findViewById(R.id.MoreApps).performClick();
        assertEquals(web.getDataString(), next(menu).getDataString());
    }
}
