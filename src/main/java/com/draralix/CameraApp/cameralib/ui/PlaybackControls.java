/*
 * A play/pause toggle for video playback. The playing flag records the state this object last
 * asked for, and setPlaying keeps the label and selected state in step with it, so the owner can
 * call it when playback changes elsewhere. Until setPlaying is first called, the button keeps its
 * label from the layout.
 */
package com.draralix.CameraApp.cameralib.ui;

import android.view.View;
import android.widget.Button;

import com.draralix.CameraApp.cameralib.video.VideoPlaybackCamera;
import com.draralix.android.MysticCamera.R;

/**
 * The play/pause button of the video screen.
 */
public class PlaybackControls implements View.OnClickListener {
    private final Button button;
    private final VideoPlaybackCamera video;
    private boolean playing = false;

    public PlaybackControls(Button button, VideoPlaybackCamera video) {
        this.button = button;
        this.video = video;
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        button.setText(playing ? R.string.pause : R.string.play);
        button.setSelected(playing);
    }

    @Override
    public void onClick(View v) {
        // The action is chosen from the flag, not by asking the player, and the flag flips right
        // after the call, so each click alternates pause and play.
        if (playing)
            video.pause();
        else
            video.play();
        setPlaying(!playing);
    }
}
