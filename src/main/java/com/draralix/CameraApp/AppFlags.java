/*
 * Process-wide static switches and app name, readable and writable from anywhere.
 */
package com.draralix.CameraApp;

//runtime flags. on/off
public class AppFlags  {
    public static boolean debugMode = false;
    public static boolean autoLoad = true;

    public static String appName;
}
