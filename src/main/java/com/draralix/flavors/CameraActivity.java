/*
 * Sets the helper and media type 1 before calling the base onCreate, so both are in place when it
 * runs.
 */
package com.draralix.flavors;

import android.os.Bundle;

import media.MediaActivityBase;

import helpers.MediaActivityHelper;

public class CameraActivity extends MediaActivityBase {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		helper=new MediaActivityHelper(this);
		mediaType=1;
        super.onCreate(savedInstanceState);
	}
}
