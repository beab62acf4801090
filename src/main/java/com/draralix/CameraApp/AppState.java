/*
 * Process-wide static state shared between activities: the source, scaled and editable bitmaps,
 * the loading flag, version name, store text and billing client.
 */
package com.draralix.CameraApp;

import android.graphics.Bitmap;

import com.draralix.CameraApp.store.BillingClient;

public class AppState {
    public static Bitmap scaledBitmap;
    public static Bitmap sourceBitmap;
    public static Bitmap editableBitmap;
    public static boolean vrMode = false;
    public static boolean loading = false;
    public static String versionName = "";
    public static String storeIntro;
    public static BillingClient billingClient;
}
