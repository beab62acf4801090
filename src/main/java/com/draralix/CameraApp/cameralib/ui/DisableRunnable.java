/*
 * Posted action that turns the owner's UI off, and does nothing if the owner has no camera
 * controller when it runs.
 */
package com.draralix.CameraApp.cameralib.ui;

class DisableRunnable implements Runnable {
    final CameraManager2 owner;

    DisableRunnable(CameraManager2 cameraManager2) {
        this.owner = cameraManager2;
    }

    @Override
    public void run() {
        if( owner.cameraController != null )
            CameraManager2.setUiEnabled(owner,false);
    }
}
