package com.draralix.CameraApp.cameralib.ui;

import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TabHost;

import com.draralix.CameraApp.cameralib.BaseCameraActivity;
import com.draralix.CameraApp.cameralib.CameraController;
import com.draralix.android.MysticCamera.R;

/**
 * Base of the screen's controls: follows the device orientation and shows or hides the popup,
 * the overlays and the settings tab.
 */
public class BaseCameraUi {
    protected final BaseCameraActivity app;
    /** Device orientation in degrees, 0, 90, 180 or 270. */
    public int orientation = 0;
    final OrientationEventListener orientationListener;

    public BaseCameraUi(BaseCameraActivity app) {
        this.app = app;
        orientationListener = new OrientationEventListener(app) {
            @Override
            public void onOrientationChanged(int degrees) {
                onDeviceOrientation(degrees);
            }
        };
    }

    /** Rounds the sensor angle to the nearest quarter turn and lays out again when it changed. */
    public void onDeviceOrientation(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;
        int rounded = ((degrees + 45) / 90 * 90) % 360;
        if (rounded != orientation) {
            orientation = rounded;
            updateLayout();
        }
    }

    public void onResume() {
        if (orientationListener.canDetectOrientation())
            orientationListener.enable();
    }

    public void onPause() {
        orientationListener.disable();
    }

    public void updateLayout() {
    }

    public void onLayoutUpdated() {
        if (((CameraController) app).preview != null)
            ((CameraController) app).preview.handleUpdate();
    }

    public void setViewRotation(View view, int rotation) {
        if (view != null)
            view.setRotation(rotation);
    }

    public int getUIRotation() {
        return ((CameraController) app).preview.uiRotation;
    }

    public boolean isPopupOpen() {
        return app.findViewById(R.id.popup_container).getVisibility() == View.VISIBLE;
    }

    public void hidePopup() {
        app.findViewById(R.id.popup_container).setVisibility(View.GONE);
    }

    public void closePopup() {
        hidePopup();
    }

    /** Hides what is drawn over the preview: the popup and the compass. */
    public void hideOverlays() {
        hidePopup();
        app.findViewById(R.id.CompassView).setVisibility(View.GONE);
    }

    /** Shows the in-screen settings tab (its tag is its label: "image" in mode 0). */
    public void openSettings() {
        TabHost tabHost = app.findViewById(R.id.tabs_container);
        app.findViewById(R.id.sliders_container).setVisibility(View.VISIBLE);
        tabHost.setCurrentTabByTag(app.getString(((CameraController) app).mode == 0 ? R.string.image : R.string.Camera_Settings_tab));
    }
}
