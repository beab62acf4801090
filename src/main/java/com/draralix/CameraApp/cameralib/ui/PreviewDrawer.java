package com.draralix.CameraApp.cameralib.ui;

import android.graphics.Canvas;

import com.draralix.CameraApp.cameralib.CameraController;
import com.draralix.CameraApp.cameralib.TextDrawer;

import java.text.DecimalFormat;

/**
 * Draws over the preview; the camera manager's overlay view calls onDraw on every refresh.
 */
public class PreviewDrawer {
    public static DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    protected final CameraController cameraController;
    protected final TextDrawer drawer;
    public String infoText = "";
    public long lastFreeMemoryCheck = 0;
    public float freeMemoryGb = -1.0f;

    public PreviewDrawer(CameraController cameraController, TextDrawer textDrawer) {
        this.cameraController = cameraController;
        this.drawer = textDrawer;
    }

    public void onDraw(Canvas canvas) {
    }

    /** Asks for a redraw after the layout changed. */
    public void update() {
        if (cameraController.preview != null) {
            cameraController.preview.handleUpdate();
        }
    }
}
