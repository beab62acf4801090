/*
 * Adapter that passes each onUpdate callback straight to the owning CameraManager2's handleUpdate
 * method.
 */
package com.draralix.CameraApp.cameralib.ui;

class CallbackForwarder implements CameraManager2.UpdateListener {
    final CameraManager2 owner;

    CallbackForwarder(CameraManager2 cameraManager2) {
        this.owner = cameraManager2;
    }

    @Override
    public void onUpdate() {
        owner.handleUpdate();
    }
}
