/*
 * Completion callback run by RewardedAdHelper after an interstitial closes or is skipped.
 */
package com.draralix.CameraApp.store;

public class AdCallback {
    public void onDone() {
        throw new NullPointerException();
    }
}
