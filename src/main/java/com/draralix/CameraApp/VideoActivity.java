/*
 * Video screen: the shared overlay CameraActivity run in mode 2. It plays the video whose URI
 * string MainMenu passes in the "videoUri" extra. Missing extras or a missing URI are logged, and
 * the activity finishes.
 */
package com.draralix.CameraApp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import com.draralix.CameraApp.cameralib.ui.PlaybackControls;

public class VideoActivity extends com.draralix.CameraApp.overlay.CameraActivity {

    public MediaPlayer player ;
    public PlaybackControls playbackControls;

    /**
     * The URI of the selected video.
     */
    private Uri videoUri;

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Initialization of this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Mode values used by these subclasses: 0 image, 1 camera, 2 video. Unlike ImageActivity,
        // super.onCreate runs here before the extras are checked.
        mode = 2;
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.getString("videoUri") != null)
                videoUri = Uri.parse(extras.getString("videoUri"));
            if (videoUri == null) {
                AnalyticsLogger.recordException(new NullPointerException("videoUri is null "));
                // finish() does not return; no player is made for a missing address.
                finish();
                return;
            }

            // MediaPlayer.create returns null when the source cannot be prepared, so player may be
            // null after this line.
            player = MediaPlayer.create(this,this.videoUri);
        } else {
            AnalyticsLogger.recordException(new NullPointerException("Bundle is null "));
            finish();
        }
    }
}
