/*
 * Media activity for type 2 that, after the base setup, marks playback as started and builds a
 * MediaPlayer for the URI in the "videoUri" extra.
 */
package com.draralix.flavors;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import debug.DebugLog;

import media.MediaActivityBase;

import helpers.MediaActivityHelper;

import common.PlaybackState;

public class VideoActivity extends MediaActivityBase {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		helper=new MediaActivityHelper(this);
    	mediaType=2;
        super.onCreate(savedInstanceState);
		PlaybackState.started = true;

		Bundle b= getIntent().getExtras();
		if (b!=null) {
			if (b.getString("videoUri") != null)
				videoUri = Uri.parse(b.getString("videoUri"));

			// If the extra is absent, videoUri keeps its prior value; the return keeps
			// MediaPlayer.create from getting a null URI.
			if (videoUri==null) {
				DebugLog.logException(new NullPointerException("videoUri is null "));
				finish();
				return;
			}
			mediaPlayer = MediaPlayer.create(this, videoUri);
		} else {
			DebugLog.logException(new NullPointerException("Bundle is null "));
			finish();
		}
	}

}
