/*
 * Moves each MediaRecorder error callback onto the UI thread, where CameraManager2.onRecorderError
 * gets the what and extra codes. The owner's context must be an Activity or the cast throws.
 */
package com.draralix.CameraApp.cameralib.ui;

import android.app.Activity;
import android.media.MediaRecorder;

class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    final CameraManager2 owner;

    RecorderErrorListener(CameraManager2 cameraManager2) {
        this.owner = cameraManager2;
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, final int what, final int extra) {
        ((Activity)this.owner.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                CameraManager2.onRecorderError(owner,what, extra);
            }
        });
    }
}
