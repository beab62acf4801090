/*
 * Answers camera count and facing queries through the camera2 CameraManager, treating each integer
 * index as a position in getCameraIdList. Every query fetches the manager again from the context.
 * Any thrown error becomes a default of zero or false instead of reaching the caller.
 */
package com.draralix.CameraApp.cameralib.video;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;

public class Camera2Provider extends CameraProvider {
    private final Context context;

    public Camera2Provider(Context context) {
        this.context = context;
    }


    @Override
    public int getCameraCount() {
        // Any failure listing the ids, such as a CameraAccessException, makes the count zero
        // rather than propagating.
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            return cm.getCameraIdList().length;
        }
        catch(Throwable thr) {
            return 0;
        }
    }


    @Override
    public boolean isFrontFacing(int id) {
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // An id outside the list throws ArrayIndexOutOfBoundsException, and a null LENS_FACING
            // throws when unboxed for the comparison; both end in the false below.
            CameraCharacteristics cc = cm.getCameraCharacteristics(cm.getCameraIdList()[id]);
            return cc.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT;
        }
        catch(Throwable thr) {
            return false;
        }
    }

    public boolean isHardwareLevelSupported(int id) {
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics cc = cm.getCameraCharacteristics(cm.getCameraIdList()[id]);
            int level = cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // Legacy devices only count when they match the required level exactly
            if(level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                return level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
            else return level >= CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
        } catch (Throwable ignored) {}
        // Reached after any thrown error, including an out-of-range id or a null level that fails
        // unboxing at the int assignment.
        return false;
    }
}
