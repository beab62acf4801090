/*
 * Defers a runtime permission request until a dialog closes: it keeps the activity, permission
 * list and request code given at construction and passes them to ActivityCompat.requestPermissions
 * on dismissal, however the dialog was closed.
 */
package com.draralix.CameraApp;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class PermissionDismissListener implements DialogInterface.OnDismissListener {

        private final Activity activity;
        private final String[] permissions;
        private final int requestCode;

        PermissionDismissListener(Activity activity, String[] permissions, int requestCode){
            this.activity = activity;
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void onDismiss(final DialogInterface d) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
}
