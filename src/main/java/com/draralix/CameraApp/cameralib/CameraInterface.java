package com.draralix.CameraApp.cameralib;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The camera settings of the screen, read from the default preferences, and the manager's
 * callbacks into it.
 */
@SuppressWarnings("deprecation")
public class CameraInterface implements CameraAppInterface {
    private final CameraController activity;

    public CameraInterface(CameraController activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** "auto" means no manual ISO. */
    public String getIsoPref() {
        return prefs().getString("preference_iso", "auto");
    }

    /** "manual" means a manual white balance temperature. */
    public String getWhiteBalancePref() {
        return prefs().getString("preference_white_balance", "auto");
    }

    @Override
    public void onCountdownTick(long remainingMs) {
        activity.preview.showMessage(String.valueOf(remainingMs / 1000));
    }
}
