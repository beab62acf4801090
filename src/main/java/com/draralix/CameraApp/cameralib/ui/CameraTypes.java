/*
 * Groups small shared types: a checked controller exception, a mutable active-plus-timestamp
 * status, and two raw-capture preferences.
 */
package com.draralix.CameraApp.cameralib.ui;

public interface CameraTypes {

    static class ControllerException extends Exception {}

    static class Status {
        public boolean active;
        public long timestamp;
    }

    enum RawPreference {
        RAWPREF_JPEG_ONLY,
        RAWPREF_JPEG_DNG
    }
}
