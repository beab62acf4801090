/*
 * Robolectric test checking that a tap on the preview reaches the mask editor's lastTouch.x
 * mirrored or not, depending on the screen and the camera. On the camera screen, the back camera
 * keeps x unchanged, and after switching to the front camera x becomes surfaceWidth minus x. An
 * ImageActivity at UI rotation 0 is mirrored the same way. pickAt serves both screens, because
 * each activity type used here can be assigned to the overlay CameraActivity parameter.
 */
package com.draralix.CameraApp.render;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.CameraActivity;
import com.draralix.CameraApp.ImageActivity;
import com.draralix.CameraApp.cameralib.CameraScreenTest;
import com.draralix.android.MysticCamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touches on the preview reach the mask editor in image coordinates, mapped by mode and camera. */
@RunWith(RobolectricTestRunner.class)
public class TouchMappingTest {

    /**
     * Enters colour-pick mode, then sends a real ACTION_DOWN through the preview surface's
     * dispatchTouchEvent at y = 50, so the view's own touch mapping runs before lastTouch is read.
     */
    static float pickAt(com.draralix.CameraApp.overlay.CameraActivity a, float x) {
        a.findViewById(R.id.selectColorBtn).performClick();
        long t = SystemClock.uptimeMillis();
        a.preview.cameraSurface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        return a.tabs.getMaskingController().lastTouch.x;
    }

    @Test
    public void frontCameraAndImageAreMirroredBackCameraIsNot() throws Exception {
        // Registers camera 0 as back-facing and camera 1 as front-facing, and grants the camera
        // permission before the activity is built.
        CameraScreenTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraScreenTest.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraScreenTest.surfaceReady(camera);
        // Read before the switch, so the expected mirrored value uses the same surface width.
        int width = camera.renderer.surfaceWidth;
        assertEquals(100f, pickAt(camera, 100), 0f);
        camera.clickedSwitchCamera(null);
        assertEquals(width - 100f, pickAt(camera, 100), 0f);

        // Blank bitmaps are enough here, since only the touch position is checked and no colour is
        // read.
        AppState.sourceBitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        AppState.scaledBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("fileFromCamera", true)).setup().get();
        CameraScreenTest.surfaceReady(image);
        assertEquals(0, image.mainUI.getUIRotation());
        assertEquals(image.renderer.surfaceWidth - 100f, pickAt(image, 100), 0f);
    }
}
