/*
 * Runnable that, when run, calls CameraManager2.runScheduledAction with its owner manager.
 */
package com.draralix.CameraApp.cameralib.ui;

class TaskRunnable implements Runnable {
    final CameraManager2 owner;

    TaskRunnable(CameraManager2 cameraManager2) {
        this.owner = cameraManager2;
    }

    @Override
    public void run() {
        CameraManager2.runScheduledAction(owner);
    }
}
