/*
 * Checked exception with no message or data, declared by CameraController methods.
 */
package com.draralix.CameraApp.cameralib.video;

public class CameraException extends Exception {
}
