/*
 * Moves each MediaRecorder info callback onto the UI thread, where CameraManager2.onRecorderInfo
 * gets the what and extra codes. The owner's context must be an Activity or the cast throws.
 */
package com.draralix.CameraApp.cameralib.ui;

import android.app.Activity;
import android.media.MediaRecorder;

class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    final CameraManager2 owner;

    RecorderInfoListener(CameraManager2 cameraManager2) {
        this.owner = cameraManager2;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, final int what, final int extra) {
        ((Activity)this.owner.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                CameraManager2.onRecorderInfo(owner,what, extra);
            }
        });
    }
}
