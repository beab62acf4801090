package com.draralix.CameraApp.cameralib;

import android.app.Activity;

/**
 * Activity ancestor of the camera screens; the rotating controls take it as their host.
 */
public class BaseCameraActivity extends Activity {
}
