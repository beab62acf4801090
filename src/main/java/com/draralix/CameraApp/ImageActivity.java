/*
 * Image-editor screen: the shared overlay CameraActivity in mode 0. It needs launch extras and
 * both the source and scaled AppState bitmaps, which MainMenu's load task sets. Without them it
 * logs a NullPointerException and calls finish, and super.onCreate runs in either case.
 */
package com.draralix.CameraApp;

import android.os.Bundle;

public class ImageActivity extends com.draralix.CameraApp.overlay.CameraActivity {
    /**
     * Initialization of this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = 0;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (AppState.sourceBitmap == null || AppState.scaledBitmap == null) {
                AnalyticsLogger.recordException(new NullPointerException("Background bitmap is null "));
                finish();
            }
        } else {
            AnalyticsLogger.recordException(new NullPointerException("Bundle is null "));
            finish();
        }
        super.onCreate(savedInstanceState);
    }
}
