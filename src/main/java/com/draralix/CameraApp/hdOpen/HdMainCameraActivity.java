/*
 * Camera activity that builds on the shared base activity by setting up crash reporting, a session
 * tracker and a camera controller, then passing lifecycle events to them. onCreate creates the
 * tracker and the delegate before calling super, and creates the controller after it. Capture taps
 * send an analytics event before the base class handles them, and pause taps keep the video
 * recorder's paused-time bookkeeping up to date. The lifecycle callbacks attach and detach the
 * camera store, save and restore tracker and controller state, and in image mode finish the
 * activity when no bitmap is held.
 */
package com.draralix.CameraApp.hdOpen;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;

import com.crashlytics.android.a.u;
import com.draralix.CameraApp.CameraController;
import com.draralix.CameraApp.AppConfig;
import com.draralix.CameraApp.AppInfo;
import com.draralix.CameraApp.CrashReporter;
import com.draralix.CameraApp.SessionTracker;
import com.draralix.CameraApp.activity.ActivityDelegate;
import com.draralix.CameraApp.activity.BaseCameraActivity;
import com.draralix.CameraApp.activity.OverlayFragment;
import com.draralix.CameraApp.video.VideoRecorder;
import com.draralix.CameraApp.store.CameraStore;
import com.draralix.CameraApp.store.PurchaseManager;
import com.draralix.android.MysticCamera.R;

public class HdMainCameraActivity extends BaseCameraActivity
{
	public CameraController cameraController;
	public VideoRecorder videoRecorder;
	public Surface previewSurface;
	public Bitmap lastBitmap = null;
	public int lastMode = 0;
	public SessionTracker sessionTracker;
	/**
	 * Zero-based count of captures, reported in the capture event as captureCount + 1.
	 */
	int captureCount = 0;




	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		CrashReporter.init(this);

		AppInfo.appName = getResources().getString(R.string.app_name);

		CrashReporter.start(this);

		sessionTracker = new SessionTracker(this);

		// The tracker and delegate are assigned before super.onCreate, so both are already set
		// while the base class runs its creation.
		delegate = new ActivityDelegate(this, savedInstanceState);

		super.onCreate(savedInstanceState);


		// The controller is created once super.onCreate has run; loadState receives the saved
		// bundle, which is null on a fresh start.
		cameraController = new CameraController(this);
		cameraController.loadState(savedInstanceState);

		sessionTracker.restoreState();
		findViewById(R.id.userInfo).setVisibility(View.GONE);
		findViewById(R.id.userInfo).bringToFront();
        // A confirmed purchase writes true to the watermark preference and sets the global premium
        // flag; without a purchase, neither is changed.
        if(PurchaseManager.getInstance().isPurchased(AppConfig.premiumItem))
		{
			CrashReporter.putBoolean(this, R.string.pref_show_watermark_key, true);
			AppInfo.premiumUnlocked = true;
		}
	}


	/**
	 * The preview is always refreshed, but the mode only reaches the recorder when one exists.
	 */
	public final void updateRecorder(int mode)
	{
		preview.updatePreview();
		if (videoRecorder != null) {
			videoRecorder.setMode(mode);
		}
	}



	public void clickedGalleryHd(View view)
	{
		CameraStore.execute(new GalleryTask(this, this, view));
	}


	public void togglePopup(View view)
	{
		View sliderContainer = findViewById(R.id.sliders_container);
		// Only VISIBLE counts as shown, so an INVISIBLE container is switched to VISIBLE.
		boolean slidersVisible = (sliderContainer.getVisibility() == View.VISIBLE);
		if (!slidersVisible)
			sliderContainer.setVisibility(View.VISIBLE);
		else
			sliderContainer.setVisibility(View.GONE);

	}

	@Override
	public void clickedPauseVideo(View view)
	{
		if (preview.isVideoMode()) {
			// The paused flag is read before super handles the tap, so it still holds the state
			// from before this press. For example, pausing at 10000 ms and resuming at 13500 ms
			// adds 3500 ms to pausedDuration.
			if (preview.videoPaused) {
				// add the time spent paused
				videoRecorder.pausedDuration += System.currentTimeMillis() - videoRecorder.pauseStartTime;
				videoRecorder.resumed = true;
			} else {
				videoRecorder.pauseStartTime = System.currentTimeMillis();
				videoRecorder.pause();
			}
		}
		super.clickedPauseVideo(view);
	}

	@Override
	public void clickedTakePhoto(View view)
	{
		// Capture is disabled first, whether or not the analytics event is sent.
		setCaptureEnabled(false);
		if (!AppConfig.analyticsDisabled) {
			// Any exception while building or sending the event is swallowed, so the capture still
			// reaches super.
			try {
				String info;
				boolean frontCam = false;

				String cameraSide = "";
				String mode = preview.isVideoMode() ? "Video" : "Photo";
				if (AppConfig.imageMode)
					info = "Image ";
				else
					info = "Camera ";
				// The event label joins source and mode, for example "Camera Video" or "Image
				// Photo".
				info += mode;
				String filterName;
				if (cameraController.currentFilter == null)
					filterName = "";
				else
					filterName = cameraController.currentFilter.name;

				// Camera side is only known outside image mode with an open camera. Empty strings
				// leave the Front and Filter attributes out.
				if (!AppConfig.imageMode
						&& (preview.getCamera() != null)) {
					frontCam = preview.getCamera().isFrontFacing();
					if (frontCam)
						cameraSide = "Yes";
					else
						cameraSide = "No";
				}
				com.crashlytics.android.a.d ci = new u("Capture").a("Event", info);

				ci.c.a("Usage", Integer.valueOf(captureCount + 1));

				u ciBase = (u) ci;
				if (cameraSide.length() != 0)
					ciBase.a("Front", cameraSide);
				if (filterName.length() != 0)
					ciBase.a("Filter", filterName);
				com.crashlytics.android.a.b_2.c()
						.a(ciBase);
			} catch (Exception e) {
			}
		}
		super.clickedTakePhoto(view);
	}

	@Override
	public final void setBusy(boolean isBusy)
	{
		// Posting to the UI thread lets callers on any thread change the busy state.
		runOnUiThread(new BusyStateTask(this, isBusy));
	}


	@Override
	public void onBackPressed()
	{
		// Back is handled in this order: close the sliders, else close an open options menu
		// (nonzero openDepth), else refresh the tracker if the share or settings page is showing,
		// reload the watermark setting and let super handle the press.
		if (sliderHelper.activity.findViewById(R.id.sliders_container).getVisibility()
				== View.VISIBLE)
			sliderHelper.hide();
		else if
				(!(cameraController != null && cameraController.optionsMenu != null && cameraController.optionsMenu
				.openDepth != 0)) {
			OverlayFragment shareOverlayFrag = getOverlayFragment();
			CameraPreferencesFragment settingsFrag =
					(CameraPreferencesFragment) getFragmentManager()
							.findFragmentByTag("Camera_preferences");
			if ((shareOverlayFrag != null) || (settingsFrag != null)) // if in share/settings page
			{
				{
					sessionTracker.refresh();
				}
			}

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			// The watermark preference defaults to true when it has never been written.
			videoRecorder
					.showWatermark =
					prefs.getBoolean(getString(R.string.pref_show_watermark_key),
							true);
			super.onBackPressed();
		}
		else
			// an open menu consumes the back press
			cameraController.optionsMenu.close();
	}



	@Override
	public void onPause()
		{

		super.onPause();
		// Detaching here pairs with the attach in onResume.
		CameraStore.detach();
		}

	@Override
	public void onResume()
		{

		super.onResume();

		CameraStore.attach(this);
		// Image mode needs lastBitmap. finish() does not return early, so the controller resume
		// and tracker refresh below still run.
		if (AppConfig.imageMode)
			{
			if (lastBitmap == null)
				{
				CrashReporter
						.logException(new NullPointerException(
								"On resume with null bitmap"),
								"On resume with null bitmap");
				finish();
				}
			}
		// The preview's skipResume flag can stop the controller from being resumed.
		if (!preview.skipResume) {
			if (cameraController != null)
				cameraController.resume();
		}

		sessionTracker.refresh();

		}

	@Override
	protected void onRestart()
		{
		super.onRestart();
		if (AppConfig.imageMode)
			{
			if (lastBitmap == null)
				{
				CrashReporter.logException(
						new NullPointerException("onRestart with null bitmap"),
						"onRestart with null bitmap");
				finish();
				}
			}

		}

	@Override
	protected void onStop()
		{

		// State is saved before the tracker is stopped, while it is still active.
		sessionTracker.saveState();
		sessionTracker.stop();
		super.onStop();
		}

	@Override
	public void onDestroy()
		{
		// The shared source bitmap is recycled and any recording is stopped before the base class
		// tears down.
		if (AppConfig.sourceBitmap != null)
			AppConfig.sourceBitmap.recycle();
		stopRecording();

		super.onDestroy();
		}

	@Override
	public void onSaveInstanceState(Bundle outState)
		{

		super.onSaveInstanceState(outState);

		sessionTracker.saveState();

		}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
		super.onRestoreInstanceState(savedInstanceState);
		if (cameraController != null)
			cameraController.loadState(savedInstanceState);

		sessionTracker.restoreState();
		}

	/**
	 * The encoder is released only when a recorder and an encoder both exist and isAlive reports
	 * true.
	 */
	public final void stopRecording()
		{
		if(videoRecorder == null)
			return;

		if (videoRecorder.encoder == null)
		{
			return;
		}
		if (videoRecorder.isAlive())
			{
			videoRecorder.encoder.release();
			}

		}

	/**
	 * This handler and the ones after it pass the click straight to the base class.
	 */
	@Override
	public void clickedSwitchCamera(View view) {

		super.clickedSwitchCamera(view);
	}

	@Override
	public void clickedSwitchVideo(View view) {

		super.clickedSwitchVideo(view);
	}

	@Override
	public void clickedTakePhotoVideoSnapshot(View view) {

		super.clickedTakePhotoVideoSnapshot(view);
	}

	@Override
	public void clickedSettings(View view) {

		super.clickedSettings(view);
	}

	@Override
	public void clickedExposure(View view) {

		super.clickedExposure(view);
	}

	@Override
	public void clickedTrash(View view) {

		super.clickedTrash(view);
	}

	@Override
	public void clickedShare(View view) {

		super.clickedShare(view);
	}

	@Override
	public void clickedExposureLock(View view) {

		super.clickedExposureLock(view);
	}
}
