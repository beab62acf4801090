/*
 * Handles a tap on the vignette slider's lock button by showing the unlock dialog for the
 * "advanced.camera.options" key. When the reward is granted, it hides that slider's lock through
 * the owning controller.
 */
package com.draralix.CameraApp;

import android.view.View;

import com.draralix.CameraApp.store.RewardedAdHelper;

class AdvancedOptionsListener implements View.OnClickListener {
    final CameraScreenController owner;
    AdvancedOptionsListener( CameraScreenController owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        RewardedAdHelper.showUnlockDialog(owner.activity, "advanced.camera.options", new RewardedAdHelper.RewardListener() {
            @Override
            public void onRewardGranted() {

                //they have been rewarded, remove the lock
                owner.vignetteBar.setLockVisible(false);
            }

            @Override
            public void onNavigate() {

            }
        });
    }
}
