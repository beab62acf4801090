package com.draralix.CameraApp.cameralib.ui;

/**
 * Announces the message through accessibility on the owner's view.
 */
class AnnounceRunnable implements Runnable {
    final EnableRunnable owner;
    final String message;

    AnnounceRunnable(EnableRunnable enableRunnable, String val) {
        this.owner = enableRunnable;
        this.message = val;
    }

    @Override
    public void run() {
        owner.owner.getView().announceForAccessibility(message);
    }
}
