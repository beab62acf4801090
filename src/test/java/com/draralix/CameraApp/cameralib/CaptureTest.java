/*
 * Checks what the camera, image and video screens produce: JPEG photos and where they are saved,
 * the timer and burst, gallery, share and trash, video recording with or without the microphone,
 * the merging of a played video's sound into a recording, and a failed capture. Each screen is
 * opened through open(), which reuses CameraScreenTest's surface helper and then fixes the
 * renderer's surface at 64x48, so a live or image capture's size can be predicted. Activities are
 * collected in opened so that tearDown releases each surface. Private state (the recorder, the
 * renderer's recording flag, the countdown text) is read by reflection through field().
 * Sample-level checks on recorded files use mp4parser.
 */
package com.draralix.CameraApp.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.CameraActivity;
import com.draralix.CameraApp.ImageActivity;
import com.draralix.CameraApp.VideoActivity;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.CameraOpp.cameralib.OpenGalleryActivity;
import com.draralix.android.MysticCamera.R;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Photos, videos, gallery, trash and share on the camera screens. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Robolectric's application, used for permissions, preferences, strings and the cache folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity opened in a test, so tearDown can destroy the surface of each one, not just
     * the last.
     */
    private final List<com.draralix.CameraApp.overlay.CameraActivity> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots across tests, and each test has its own storage folder
        ((Map<?, ?>) field(null, FileProvider.class, "sCache")).clear();
        // Unlike CameraScreenTest, only the back camera exists here, and the microphone permission
        // is granted for video recording.
        PurchaseInventory.getInstance().items.clear();
        AppState.vrMode = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("done_first_time", true).commit();
        CameraScreenTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Only activities with a renderer get their surface destroyed.
        for (com.draralix.CameraApp.overlay.CameraActivity a : opened)
            if (a.renderer != null)
                a.preview.cameraSurface.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
    }

    /**
     * Polls up to 600 times, each pass a 10 ms real sleep followed by 50 ms of main-looper time,
     * so about 6 s real; the final assertion fails the test on timeout instead of letting it
     * continue.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            CameraScreenTest.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads a declared, possibly private field of type by reflection; o is null for a static field
     * such as FileProvider's cache.
     */
    static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The screen with its renderer drawing on a 64x48 surface. */
    <T extends com.draralix.CameraApp.overlay.CameraActivity> T open(Class<T> type, Intent intent) throws Exception {
        // The activity is added to opened before the surface wait, so tearDown still covers it if
        // the wait runs out.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(a);
        CameraScreenTest.surfaceReady(a);
        a.renderer.surfaceWidth = 64; // what EGL reports for the preview surface on a device
        a.renderer.surfaceHeight = 48;
        return a;
    }

    /** The live camera, opened from the main menu's camera button. */
    CameraActivity openCamera() throws Exception {
        // A throwaway CameraScreenTest instance supplies the main menu's intent, since
        // cameraIntent is an instance method.
        return open(CameraActivity.class, new CameraScreenTest().cameraIntent());
    }

    /** Presses the shutter and waits for the photo; returns its file. */
    static File shoot(com.draralix.CameraApp.overlay.CameraActivity a) throws Exception {
        // Compared by reference, so a burst or a repeated shot is only counted when lastFile is
        // replaced.
        File before = a.lastFile;
        a.findViewById(R.id.take_photo).performClick();
        waitFor(() -> !a.preview.isTakingPhoto());
        assertEquals(View.GONE, a.findViewById(R.id.takingPhotoProgress).getVisibility());
        assertTrue(a.lastFile != before);
        return a.lastFile;
    }

    static void assertJpeg(File file, int width, int height) throws Exception {
        // Checks the save folder, the first two bytes, and the size, decoding only the header
        // through inJustDecodeBounds.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Palette Camera"), file.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        byte[] data = Files.readAllBytes(file.toPath());
        assertTrue(data[0] == (byte) 0xFF && data[1] == (byte) 0xD8); // a JPEG's start of image
        assertEquals(width, bounds.outWidth);
        assertEquals(height, bounds.outHeight);
    }

    /**
     * Copies a test resource from the /capture/ classpath folder into the cache folder,
     * overwriting any earlier copy, so each test gets an unchanged file.
     */
    File copyOf(String resource) throws Exception {
        File file = new File(app.getCacheDir(), resource);
        try (InputStream in = getClass().getResourceAsStream("/capture/" + resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Registers the file as 2000 ms long, 32x32 and unrotated, then opens the video screen on it.
     */
    VideoActivity openVideo(File source) throws Exception {
        Uri uri = Uri.fromFile(source);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        DataSource data = DataSource.toDataSource(app, uri);
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        return open(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("videoUri", uri.toString()));
    }

    @Test
    public void photoInEachModeIsAJpegOfItsCaptureSize() throws Exception {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.take_photo).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.takingPhotoProgress).getVisibility());
        File photo = shoot(camera);
        // The photo is 64x48 because open() set the renderer's surface to that size.
        assertJpeg(photo, 64, 48);
        // The saved photo is reported by a content URI, not a file path.
        assertEquals("content", camera.lastUri.getScheme());
        assertEquals(app.getString(R.string.media_saved, photo.getPath()), ShadowToast.getTextOfLatestToast());

        AppState.sourceBitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        AppState.scaledBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppState.editableBitmap = AppState.scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ImageActivity image = open(ImageActivity.class, new Intent(app, ImageActivity.class).putExtra("fileFromCamera", true));
        // The image screen's capture comes out at 80x60, the source bitmap's size, not the
        // surface's 64x48 or the scaled bitmap's 40x30.
        assertJpeg(shoot(image), 80, 60);

        VideoActivity video = openVideo(copyOf("source.mp4"));
        video.preview.setUiRotation(90); // a video shown sideways is captured turned
        // Turned by 90 degrees, the 64x48 capture comes out as 48x64.
        assertJpeg(shoot(video), 48, 64);
    }

    @Test
    public void timerCountsDownBeforeABurst() throws Exception {
        // A 3000 ms timer followed by a burst of three photos.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_timer", "3000")
                .putString("preference_burst", "3").commit();
        CameraActivity a = openCamera();
        long start = System.currentTimeMillis();
        a.findViewById(R.id.take_photo).performClick();
        List<String> shown = new ArrayList<>();
        // the count is drawn on the screen's root, above the open panels
        ViewGroup container = (ViewGroup) a.findViewById(R.id.sliders_container).getParent();
        waitFor(() -> {
            // The view added last is read for its private lines field; views without that field
            // throw, and those passes are skipped.
            View last = container.getChildAt(container.getChildCount() - 1);
            try {
                String text = ((String[]) field(last, last.getClass(), "lines"))[0];
                // Only changes are recorded, so each countdown number appears once however many
                // polls see it.
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))
                    shown.add(text);
            } catch (Exception notAMessage) {
            }
            return !a.preview.isTakingPhoto();
        });
        assertEquals(List.of("3", "2", "1"), shown.subList(0, 3));
        // Measured in real milliseconds, so the countdown cannot have been skipped through looper
        // time alone.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertJpeg(a.lastFile, 64, 48);
        // The burst left three files, and the folder starts empty because each test has its own
        // storage.
        assertEquals(3, a.lastFile.getParentFile().list().length);
    }

    @Test
    public void galleryShowsTheLastFileOrSaysThereIsNone() throws Exception {
        // Before any shot, the gallery button only toasts and starts no activity.
        CameraActivity a = openCamera();
        a.findViewById(R.id.gallery).performClick();
        assertEquals(app.getString(R.string.no_media_yet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        shoot(a);
        a.findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(OpenGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery screen passes the last photo straight on as an ACTION_VIEW intent.
        OpenGalleryActivity viewer = Robolectric.buildActivity(OpenGalleryActivity.class, gallery).setup().get();
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.lastUri, view.getData());
    }

    @Test
    public void trashDeletesShareSendsAndBackLeavesTheResult() throws Exception {
        CameraActivity a = openCamera();
        File photo = shoot(a);
        assertTrue(a.isShowingResult());
        assertEquals(View.VISIBLE, a.findViewById(R.id.share).getVisibility());

        a.findViewById(R.id.share).performClick();
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does,
        // and its stream is the last photo's URI.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.lastUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Trash deletes the file, leaves the result view and hides the trash button; the gallery
        // then has nothing to show.
        a.findViewById(R.id.trash).performClick();
        assertFalse(photo.exists());
        assertFalse(a.isShowingResult());
        assertEquals(View.GONE, a.findViewById(R.id.trash).getVisibility());
        a.findViewById(R.id.gallery).performClick();
        assertEquals(app.getString(R.string.no_media_yet), ShadowToast.getTextOfLatestToast());

        shoot(a);
        // While a result is shown, back only dismisses it and keeps the camera screen open.
        a.onBackPressed();
        assertFalse(a.isShowingResult());
        assertFalse(a.isFinishing());
    }

    /**
     * The recorder is a private field looked up on the preview's runtime class.
     */
    static MediaRecorder recorder(com.draralix.CameraApp.overlay.CameraActivity a) throws Exception {
        return (MediaRecorder) field(a.preview, a.preview.getClass(), "videoRecorder");
    }

    static boolean rendererRecording(com.draralix.CameraApp.overlay.CameraActivity a) throws Exception {
        return (boolean) field(a.renderer, com.draralix.CameraApp.render.CameraRenderer.class, "recording");
    }

    @Test
    public void liveCameraRecordsVideoWithTheMicrophone() throws Exception {
        CameraActivity a = openCamera();
        // switch_video turns the shutter into record and stop; the shadow confirms a surface video
        // source and the microphone for audio.
        a.findViewById(R.id.switch_video).performClick();
        a.findViewById(R.id.take_photo).performClick();
        ShadowMediaRecorder shadow = shadowOf(recorder(a));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadow.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/Palette Camera"), new File(shadow.getOutputPath()).getParentFile());
        assertTrue(rendererRecording(a));
        a.findViewById(R.id.pause_video).performClick();
        assertTrue(a.findViewById(R.id.pause_video).isSelected());
        // A photo taken while recording is still a 64x48 JPEG, and recording goes on.
        a.findViewById(R.id.take_photo_when_video_recording).performClick();
        waitFor(() -> !a.preview.isTakingPhoto());
        assertJpeg(a.lastFile, 64, 48);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());

        // The second press stops and releases the recorder, clears the renderer's flag, and makes
        // the recording the last file, shown as a result.
        a.findViewById(R.id.take_photo).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertFalse(rendererRecording(a));
        assertEquals(shadow.getOutputPath(), a.lastFile.getPath());
        assertTrue(a.isShowingResult());
        assertEquals(View.GONE, a.findViewById(R.id.pause_video).getVisibility());
    }

    /** Records the video screen; the test's video-only file stands in for what the encoder writes. */
    Movie recordVideo(File source) throws Exception {
        // The video screen is recorded; before stopping, a prepared video-only file is copied to
        // the recorder's output path, and the result is parsed once lastFile appears.
        VideoActivity a = openVideo(source);
        a.findViewById(R.id.switch_video).performClick();
        a.findViewById(R.id.take_photo).performClick();
        ShadowMediaRecorder shadow = shadowOf(recorder(a));
        // An audio source of 0 means none was set, so the microphone is not recorded on this
        // screen.
        assertEquals(0, shadow.getAudioSource()); // no microphone
        Files.copy(copyOf("recorded.mp4").toPath(), new File(shadow.getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        a.findViewById(R.id.take_photo).performClick();
        waitFor(() -> a.lastFile != null);
        return MovieCreator.build(a.lastFile.getPath());
    }

    /**
     * Finds the first track whose handler matches, such as vide or soun, and returns null when
     * there is none.
     */
    static Track track(Movie movie, String handler) {
        for (Track track : movie.getTracks())
            if (track.getHandler().equals(handler))
                return track;
        return null;
    }

    /** Asserts that actual's samples are expected's, from expected's sample number first on. */
    static void assertSameSamples(Track expected, int first, Track actual) {
        // Requires at least one sample; if expected has fewer than first plus actual's count, the
        // get throws and the test fails.
        assertTrue(actual.getSamples().size() > 0);
        for (int i = 0; i < actual.getSamples().size(); i++)
            assertEquals(expected.getSamples().get(first + i).asByteBuffer(), actual.getSamples().get(i).asByteBuffer());
    }

    @Test
    public void videoScreenRecordingGetsTheSourceSound() throws Exception {
        // a one-second recording with one key frame keeps its picture, sample for sample
        Movie merged = recordVideo(copyOf("source.mp4"));
        // The picture track must match the recorded file's track in count and in every sample's
        // bytes.
        Track recorded = track(MovieCreator.build(copyOf("recorded.mp4").getPath()), "vide");
        assertEquals(2, merged.getTracks().size());
        assertEquals(recorded.getSamples().size(), track(merged, "vide").getSamples().size());
        assertSameSamples(recorded, 0, track(merged, "vide"));
        // and gets the source's sound from where the recording began (the player's position)
        Track sourceSound = track(MovieCreator.build(copyOf("source.mp4").getPath()), "soun");
        Track sound = track(merged, "soun");
        // Searches the source's sound for the merged file's first sample; if none matches, get
        // throws past the end and the test fails.
        int first = 0;
        while (!sourceSound.getSamples().get(first).asByteBuffer().equals(sound.getSamples().get(0).asByteBuffer()))
            first++;
        assertSameSamples(sourceSound, first, sound);
        // as long as the recording, give or take one sound sample (0.128 s)
        assertTrue(sound.getDuration() / (double) sound.getTrackMetaData().getTimescale() <= 1.2);
        // a source without sound leaves the recording as it is
        assertEquals(1, recordVideo(copyOf("recorded.mp4")).getTracks().size());
    }

    @Test
    public void failedCaptureIsReportedWithoutAFile() throws Exception {
        CameraActivity a = openCamera();
        // 30000 × 30000 is 900,000,000 pixels; at four bytes each that would be 3.6 billion bytes,
        // beyond the roughly 2.1 billion a Java array can index.
        a.renderer.surfaceWidth = 30000; // a readback too big to allocate
        a.renderer.surfaceHeight = 30000;
        a.findViewById(R.id.take_photo).performClick();
        waitFor(() -> !a.preview.isTakingPhoto());
        // Failure is reported by a toast, with no file recorded and the progress indicator hidden,
        // and the screen stays open.
        assertEquals(app.getString(R.string.photo_failed), ShadowToast.getTextOfLatestToast());
        assertNull(a.lastFile);
        assertEquals(View.GONE, a.findViewById(R.id.takingPhotoProgress).getVisibility());
        assertFalse(a.isFinishing());
    }
}
