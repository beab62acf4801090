/*
 * Camera screen: the shared overlay CameraActivity started with mode 1, which is set before
 * super.onCreate runs.
 */
package com.draralix.CameraApp;

import android.os.Bundle;

public class CameraActivity extends com.draralix.CameraApp.overlay.CameraActivity {

    /**
     * Initialization of this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = 1;
        super.onCreate(savedInstanceState);
    }
}
