/*
 * Static wrapper around Firebase Analytics events and Crashlytics logging. initAnalytics must run
 * first: it initializes the Firebase app and stores the shared analytics instance that every event
 * method reads. The event methods pack string values into a Bundle and send one named event. The
 * Crashlytics methods set custom keys, add log lines or record exceptions. Every method except
 * initAnalytics catches and drops its own exceptions, so a logging failure does not reach the
 * caller, including a call made before initialization while analytics is still null.
 */
package com.draralix.CameraApp;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsLogger {
    /**
     * Null until initAnalytics runs; until then the event methods fail inside their try blocks and
     * send nothing.
     */
    private static FirebaseAnalytics analytics;

    public static void initAnalytics(Context applicationContext) {
        com.google.firebase.FirebaseApp.initializeApp(applicationContext);
        analytics = FirebaseAnalytics.getInstance(applicationContext);
    }

    /**
     * Sends one "Capture" event. sequence is reported one-based, so 0 becomes "1", and mode is
     * sent as its decimal string. Front and Filter are added only for non-empty names. A null name
     * throws inside the try, so no event is sent at all.
     */
    public static void logCapture(String type, int sequence, String effectName, String frontName, int mode) {
        try {
            Bundle params = new Bundle();
            params.putString("Event", type);
            params.putString("Usage", Integer.toString(sequence + 1));
            params.putString("State", Integer.toString(mode));
            if (frontName.length() != 0) {
                params.putString("Front", frontName);
            }
            if (effectName.length() != 0) {
                params.putString("Filter", effectName);
            }
            analytics.logEvent("Capture",params);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the named event with an empty parameter Bundle.
     */
    public static void logEvent(String str) {
        try {
            analytics.logEvent(str, new Bundle());
        } catch (Exception ignore) {
        }
    }

    public static void logEventParam(String name, String key, String val) {
        try {
            Bundle param = new Bundle();
            param.putString(key, val);
            analytics.logEvent(name, param);
        } catch (Exception ignore) {
        }
    }

    /**
     * Logs an event with two parameters.
     */
    public static void logEventParams(String name, String key, String val, String key2, String val2) {
        try {
            Bundle param = new Bundle();
            param.putString(key, val);
            param.putString(key2, val2);
            analytics.logEvent(name, param);
        } catch (Exception ignore) {}
    }

    /**
     * Records a non-fatal exception in Crashlytics; any failure while recording is dropped.
     */
    public static void recordException(Exception e) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ignore) { }
    }

    /**
     * Logs a log and exception.
     */
    public static void logException(Exception e, String str) {
        // Two separate try blocks, so the exception is still recorded even if adding the log line
        // fails.
        try {
            FirebaseCrashlytics.getInstance().log(str);
        } catch (Exception ignore) { }
        try {
            recordException(e);
        }  catch (Exception ignore) { }
    }

    /**
     * Logs an interstitial event.
     */
    public static void logInterstitial(String show_activity_code) {
        try {
            Bundle params = new Bundle();
            params.putString("Place", show_activity_code);
            analytics.logEvent("Inter_ad",params);
        } catch (Exception ignore) {
        }
    }

    /**
     * The three setCustom methods differ only in value type; each attaches a key and value to
     * Crashlytics reports.
     */
    public static void setCustomBoolean(String key, boolean val) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, val);
        } catch (Exception ignore) { }
    }

    public static void setCustomInt(String key, int val) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, val);
        } catch (Exception ignore) { }
    }

    public static void setCustomString(String key, String val) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, val);
        } catch (Exception ignore) { }
    }
}
