/*
 * Robolectric tests drive the image-editing screen through its real views and render thread, then
 * read the effect, masking controller and renderer state back, partly through reflection on
 * private fields. Before each test, setUp empties the purchase inventory, marks the first-run flag
 * done and builds MainMenu. Most tests then call openImage, which puts a red bitmap into AppState,
 * starts ImageActivity, hands its preview a SurfaceTexture by hand and polls until the render
 * thread reports ready. Work done on the render thread is observed through waitFor, which
 * alternates short sleeps with main-looper idling. Every opened screen is recorded in a list so
 * the @After method can post message 0 to each renderer's handler.
 */
package com.draralix.CameraApp.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.DefaultPaletteList;
import com.draralix.CameraApp.EffectModel.ScreenTouchEvent;
import com.draralix.CameraApp.FireFilterEffect;
import com.draralix.CameraApp.ImageActivity;
import com.draralix.CameraApp.MainMenu;
import com.draralix.CameraApp.PaletteList;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.cameralib.video.CameraController;
import com.draralix.CameraApp.overlay.CameraActivity;
import com.draralix.CameraApp.store.PurchaseInventory;
import com.draralix.CameraApp.store.StoreProduct;
import com.draralix.CameraApp.widget.CircleDrawingView;
import com.draralix.android.MysticCamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The effect side of the image screen (mode 0), opened as MainMenu opens it after a crop. */
@RunWith(RobolectricTestRunner.class)
public class EffectScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<CameraActivity> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // The inventory is a static singleton, so rewards or purchases set by an earlier test
        // would carry over; building MainMenu refills it, and paletteStrip reads items.get(0)
        // afterwards.
        PurchaseInventory.getInstance().items.clear();
        // Committed synchronously, so the flag is already stored when MainMenu is created on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("done_first_time", true).commit();
        Robolectric.buildActivity(MainMenu.class).setup();
        idle();
    }

    @After
    public void stopRenderThreads() {
        for (CameraActivity a : opened) {
            a.renderer.handler.sendEmptyMessage(0);
        }
    }

    /**
     * The main looper is paused under Robolectric, so this advances its clock by 30 ms and runs
     * everything due in that window, including delayed posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    /**
     * Up to 300 rounds of a 5 ms sleep plus a 30 ms idle, so roughly 1.5 s of real time; the final
     * assert reports a timeout as a plain test failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * getDeclaredField searches only the runtime class itself, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The image screen with a red picture, its render thread ready. */
    private CameraActivity openImage() throws Exception {
        // The three AppState bitmaps are separate objects, so a later replacement of
        // editableBitmap can be detected with assertNotSame.
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        AppState.sourceBitmap = image;
        AppState.scaledBitmap = image.copy(Bitmap.Config.ARGB_8888, false);
        AppState.editableBitmap = AppState.scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Intent intent = new Intent(app, ImageActivity.class).putExtra("fileFromCamera", true);
        final CameraActivity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        opened.add(a);
        // Robolectric never creates a surface on its own, so the listener is called directly with
        // a 640x480 size; this is what starts rendering.
        a.preview.cameraSurface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // Both values are set off the main thread, so the test polls instead of checking them
        // once.
        waitFor(() -> a.renderer.watermark != null && a.preview.getCameraController() != null);
        return a;
    }

    /**
     * setProgress alone triggers only onProgressChanged; calling onStopTrackingTouch mimics
     * releasing the finger. The cast assumes the bar's great-grandparent is its listener, so a
     * change in how the layout nests it would throw ClassCastException here.
     */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) bar.getParent().getParent().getParent()).onStopTrackingTouch(bar);
    }

    private static void touch(CameraActivity a, float x, float y) {
        // Goes straight into the tab's handler, skipping view dispatch, so the coordinates arrive
        // unmapped; the down time, event time and meta state are all 0.
        a.tabs.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void renderThreadStartsWithTexturesEffectAndWatermark() throws Exception {
        CameraActivity a = openImage();
        assertTrue(a.renderer.isAlive());
        // A GL program name of 0 means no program, so a non-zero value shows that the effect
        // shader was built.
        assertNotEquals(0, a.tabs.effect.shader.mainProgram);
        assertNotNull(a.renderer.getSurfaceTexture());
        // camera, background and mask each have their own texture name
        assertEquals(1, a.renderer.backgroundTexture);
        assertNotEquals(0, a.renderer.textureIds[2]);
        assertNotEquals(a.renderer.textureIds[1], a.renderer.textureIds[2]);
    }

    @Test
    public void renderFailureClosesScreen() throws Exception {
        CameraActivity a = openImage();
        // With no source bitmap, the rebuild on the next frame has nothing to work from; the test
        // checks only that the activity then finishes.
        AppState.sourceBitmap = null;
        a.renderer.stopRecording(); // the next frame rebuilds the preview image from the source
        a.renderer.requestFrameDraw();
        waitFor(a::isFinishing);
    }

    @Test
    public void effectSlidersReachEffectAndAreRestored() throws Exception {
        CameraActivity a = openImage();
        FireFilterEffect effect = (FireFilterEffect) a.tabs.effect;
        assertEquals(1f, (float) field(effect, "flatEffect"), 0f);
        assertEquals(1f, (float) field(effect, "colorMix"), 0f);
        assertEquals(2f, (float) field(effect, "distortion"), 1e-6f);
        assertEquals(1f, (float) field(effect, "flowerSize"), 1e-6f);
        // The flower-size slider starts disabled while polar is off, and clicking polarCB below
        // enables it.
        assertFalse(a.findViewById(R.id.flower_size_sb).isEnabled());

        // Progress 40 ends up as colorMix 0.4, as asserted below.
        drag((SeekBar) a.findViewById(R.id.color_mix_seekbar).findViewById(R.id.seekbar), 40);
        a.findViewById(R.id.polarCB).performClick();
        // the panel is themed as the screen is, so its boxes have their tick box
        assertNotNull(((CompoundButton) a.findViewById(R.id.polarCB)).getButtonDrawable());
        assertEquals(0.4f, (float) field(effect, "colorMix"), 1e-6f);
        assertEquals(1f, (float) field(effect, "polar"), 0f);
        assertTrue(a.findViewById(R.id.flower_size_sb).isEnabled());

        // A second screen gets a new effect object, so matching values here show that the slider
        // and checkbox settings outlive the first activity.
        CameraActivity again = openImage();
        FireFilterEffect restored = (FireFilterEffect) again.tabs.effect;
        assertEquals(0.4f, (float) field(restored, "colorMix"), 1e-6f);
        assertEquals(1f, (float) field(restored, "polar"), 0f);
        assertTrue(again.findViewById(R.id.flower_size_sb).isEnabled());
    }

    @Test
    public void paletteStripLoadsColoursAndLocksPaidPalettes() throws Exception {
        CameraActivity a = openImage();
        FireFilterEffect effect = (FireFilterEffect) a.tabs.effect;
        PaletteList presets = new DefaultPaletteList();
        // The effect starts on preset 0, stored as a flat float array, with paletteSize equal to
        // that preset's colour count.
        assertArrayEquals(presets.presets.get(0).toFloats(), effect.palette, 0f);
        assertEquals(presets.presets.get(0).getColors().length, effect.paletteSize);

        RecyclerView strip = a.findViewById(R.id.idHorizontalList);
        // A 20000-pixel width lets the RecyclerView lay out every item at once, so child index 15
        // below is adapter position 15 and not a recycled view.
        strip.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 20000, 300);
        strip.getChildAt(1).findViewById(R.id.idProductImage).performClick();
        assertArrayEquals(presets.presets.get(1).toFloats(), effect.palette, 0f);

        View paid = strip.getChildAt(15);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.idItemLock).getVisibility());
        paid.findViewById(R.id.idProductImage).performClick();
        // A locked palette opens a dialog instead, and the palette stays at preset 1.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(presets.presets.get(1).toFloats(), effect.palette, 0f);

        StoreProduct full = PurchaseInventory.getInstance().items.get(0);
        // A rewarded full-version product with an expiry one hour ahead (3,600,000 ms) unlocks the
        // paid palette on the next click.
        full.setRewarded(true);
        full.setExpiry(System.currentTimeMillis() + 3600_000L);
        paid.findViewById(R.id.idProductImage).performClick();
        assertArrayEquals(presets.presets.get(15).toFloats(), effect.palette, 0f);
    }

    @Test
    public void maskingPicksColourAndPaintsMask() throws Exception {
        CameraActivity a = openImage();
        MaskingController mask = a.tabs.getMaskingController();
        a.renderer.surfaceWidth = 640; // what EGL reports for the preview surface on a device
        a.renderer.surfaceHeight = 480;
        // Mask intensity starts at 0.75. Slider progress 10 then becomes a fading of 0.1.
        assertEquals(0.75f, (float) field(mask, "maskIntensity"), 1e-6f);
        drag((SeekBar) a.findViewById(R.id.maskFading).findViewById(R.id.seekbar), 10);
        assertEquals(0.1f, (float) field(mask, "maskFading"), 1e-6f);

        a.findViewById(R.id.selectColorBtn).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.masking_layout).getVisibility());
        // The colour is read from the frame on the render thread, so the test waits until the red
        // channel of the red picture reaches 1.
        touch(a, 320, 240);
        waitFor(() -> mask.selectedColors[0] == 1f);
        // Only the first four entries are compared, as RGBA: opaque red.
        assertArrayEquals(new float[]{1, 0, 0, 1}, Arrays.copyOf(mask.selectedColors, 4), 0f);

        a.findViewById(R.id.addMaskBtn).performClick();
        assertEquals("Add mask", ((TextView) a.findViewById(R.id.masking_Text)).getText().toString());
        touch(a, 100, 100);
        // A paint touch only marks the mask dirty; the next drawn frame clears the flag.
        assertTrue((boolean) field(mask, "maskDirty"));
        a.renderer.requestFrameDraw();
        waitFor(() -> { try { return !(boolean) field(mask, "maskDirty"); } catch (Exception e) { return false; } });

        a.findViewById(R.id.removeMaskBtn).performClick();
        assertEquals("Erase mask", ((TextView) a.findViewById(R.id.masking_Text)).getText().toString());
        // maskMode is static, so it is shared by every screen and every test in this JVM;
        // maskDoneBtn puts it back to 0.
        assertEquals(3, MaskingController.maskMode);
        touch(a, 100, 100);
        assertTrue((boolean) field(mask, "maskDirty"));

        ((SeekBar) a.findViewById(R.id.seekFeather)).setProgress(0);
        // Progress 0 still gives a feather of 1.
        assertEquals(1, ((CircleDrawingView) a.findViewById(R.id.circleView)).getFeather());

        a.findViewById(R.id.maskDoneBtn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.masking_layout).getVisibility());
        assertEquals(0, MaskingController.maskMode);

        // a saved mask image comes back as it was
        Bitmap saved = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        saved.setPixel(5, 5, 0xFF000000);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        saved.compress(Bitmap.CompressFormat.PNG, 100, png);
        android.os.Bundle state = new android.os.Bundle();
        state.putByteArray("mask", png.toByteArray());
        mask.restoreState(state);
        assertEquals(0xFF, Color.alpha(((Bitmap) field(mask, "maskBitmap")).getPixel(5, 5)));
    }

    @Test
    public void nv21PickGivesRgbColour() throws Exception {
        CameraActivity a = openImage();
        MaskingController mask = a.tabs.getMaskingController();
        // A 2x2 frame with a touch in 2x2 image coordinates keeps the pick inside the frame. The
        // pending touch and mode 1 are set directly instead of going through the UI.
        mask.frameSize = new CameraController.CameraSize(2, 2);
        mask.lastTouch = new ScreenTouchEvent();
        mask.lastTouch.imageWidth = mask.lastTouch.imageHeight = 2;
        mask.pendingTouch = true;
        MaskingController.maskMode = 1;
        // one 2x2 pure red frame: Y 76, then V 255, U 85 (NV21 puts V first)
        new MaskFrameHandler(mask).onJpegData(new byte[]{76, 76, 76, 76, (byte) 255, 85});
        // A tolerance of 0.02 allows for rounding in the YUV-to-RGB conversion.
        assertEquals(1f, mask.selectedColors[0], 0.02f);
        assertEquals(0f, mask.selectedColors[1], 0.02f);
        assertEquals(0f, mask.selectedColors[2], 0.02f);
    }

    @Test
    public void photoFilterChangeIsUploadedBeforeNextDraw() throws Exception {
        CameraActivity a = openImage();
        Bitmap before = AppState.editableBitmap;
        Preference_Seekbar brightness = a.findViewById(R.id.brightnessSB);
        ((SeekBar) brightness.findViewById(R.id.seekbar)).setProgress(brightness.max - brightness.min);
        assertNotSame(before, AppState.editableBitmap);
        assertTrue(a.renderer.needsTextureUpload);
        a.renderer.requestFrameDraw();
        waitFor(() -> !a.renderer.needsTextureUpload);
    }
}
