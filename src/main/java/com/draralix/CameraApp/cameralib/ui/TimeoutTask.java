/*
 * Timer task that, once fired, cancels and clears the owner's timeout timer, then resets capture
 * state on the UI thread with both flags false.
 */
package com.draralix.CameraApp.cameralib.ui;

import android.app.Activity;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final CameraManager2 owner;

    TimeoutTask(CameraManager2 cameraManager2) {
        this.owner = cameraManager2;
    }

    @Override
    public void run() {
        if( owner.timeoutTimer != null ) {
            owner.timeoutTimer.cancel();
            owner.timeoutTimer = null;
        }
        ((Activity)owner.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                // The camera may close between the timer firing and this post running, so the
                // reset is skipped when controller or surface is gone.
                if( owner.cameraController == null || owner.cameraSurface == null) {
                    return;
                }
                owner.resetCaptureState(false, false);
            }
        });
    }
}
