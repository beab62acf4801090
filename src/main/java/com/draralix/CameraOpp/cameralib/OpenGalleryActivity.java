/*
 * Hands the URI in the launching intent's "uri" extra, with read permission granted, to whatever
 * app handles ACTION_VIEW, and closes once that app returns.
 */
package com.draralix.CameraOpp.cameralib;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.store.AdCallback;
import com.draralix.CameraApp.store.RewardedAdHelper;

public class OpenGalleryActivity extends AppCompatActivity {
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		RewardedAdHelper.showInterstitialIfReady("Gallery", new AdCallback() {
			@Override
			public void onDone() {
				// Finishing waits until the ad flow reports done, so this activity stays open
				// while any interstitial is showing; the request code is not checked, so both
				// launches end here.
				OpenGalleryActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b=getIntent().getExtras();
		Uri file=Uri.parse(b.getString("uri"));
		boolean started=false;
		try {
			Intent intent=new Intent(Intent.ACTION_VIEW, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent,1);
			started=true;
		} catch (Exception e) {}
		// Reached only when the first launch threw; resolving a handler first lets the no-app case
		// show a toast, and request code 2 marks this retry.
		if (!started) {
			Intent intent=new Intent(Intent.ACTION_VIEW, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ComponentName cn=null;
			try {
				cn=intent.resolveActivity(getPackageManager());
			} catch (Exception e) {
				AnalyticsLogger.recordException(e);
				finish();
			}
			if (cn==null) {
				Toast.makeText(this,"Can't find gallery app",Toast.LENGTH_LONG).show();
				finish();
			} else {
				try {
					startActivityForResult(intent,2);
				} catch (SecurityException e) {
					AnalyticsLogger.recordException(e);
					finish();
				}
			}
		}
	}
}
