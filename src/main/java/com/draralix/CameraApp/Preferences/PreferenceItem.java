package com.draralix.CameraApp.Preferences;

/**
 * A control whose value lives in the preferences; PreferenceBinder drives it through the
 * activity's lifecycle.
 */
public interface PreferenceItem {
    void loadFromPrefs();

    void release();

    void refresh();

    void resetToDefault();
}
