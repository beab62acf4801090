/*
 * Media activity for type 0; it logs and finishes when the launch has no extras or PaletteConfig
 * lacks either bitmap.
 */
package com.draralix.flavors;

import android.os.Bundle;

import debug.DebugLog;

import media.MediaActivityBase;

import helpers.MediaActivityHelper;

import common.PaletteConfig;

public class ImageActivity extends MediaActivityBase {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		helper=new MediaActivityHelper(this);
		mediaType=0;
		Bundle b=getIntent().getExtras();
		if (b!=null) {
			if (PaletteConfig.backgroundBitmap==null||PaletteConfig.imageBitmap==null) {
				DebugLog.logException(new NullPointerException("Background bitmap is null "));
				finish();
			}
		} else {
			DebugLog.logException(new NullPointerException("Bundle is null "));
			finish();
		}
        // Runs even on the failure paths, because finish() does not stop this method.
        super.onCreate(savedInstanceState);
	}
}
