/*
 * Timer task that reports the remaining time to the app interface, then subtracts 1000 ms on every
 * run.
 */
package com.draralix.CameraApp.cameralib.ui;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    long remainingMs;
    final long durationMs;
    final CameraManager2 owner;

    CountdownTask(CameraManager2 cameraManager2, long ms) {
        this.owner = cameraManager2;
        durationMs = ms;
        remainingMs = ms;
    }

    @Override
    public void run() {
        // Runs at zero or below report nothing but keep decrementing; e.g. 3000 ms yields ticks of
        // 3000, 2000 and 1000.
        if (remainingMs > 0) {
            owner.appInterface.onCountdownTick(remainingMs);
        }
        remainingMs -= 1000;
    }
}
