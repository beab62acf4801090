/*
 * Runnable posted to the UI thread when a masking button is pressed; shows the user-info and
 * masking overlays and hides the host activity's controls.
 */
package com.draralix.CameraApp.render;

import android.view.View;

import com.draralix.android.MysticCamera.R;

class RestoreUiTask implements Runnable {

    final MaskingController owner;

    RestoreUiTask(MaskingController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.findViewById(R.id.userInfo).setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.masking_layout).setVisibility(View.VISIBLE);
        owner.activity.setControlsVisible(false);
    }
}
