/*
 * Runnable that reads aloud a fixed message through accessibility, using the view reached via the
 * owning EnableRunnable's manager.
 */
package com.draralix.CameraApp.cameralib.ui;

class AnnounceRunnable implements Runnable {
    final EnableRunnable owner;
    final String message;

    AnnounceRunnable(EnableRunnable enableRunnable, String message) {
        this.owner = enableRunnable;
        this.message = message;
    }

    @Override
    public void run() {
        owner.owner.getView().announceForAccessibility(message);
    }
}
