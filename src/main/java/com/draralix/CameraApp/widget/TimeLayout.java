/*
 * Keeps an animation clock that counts only active time. release folds the current run into
 * elapsedBefore and stops it, and loadFromPrefs or refresh restarts it. All state is guarded by
 * the object's lock, since the render thread reads it.
 */
package com.draralix.CameraApp.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draralix.CameraApp.Preferences.PreferenceItem;

/**
 * Clock of the effect's animation: it runs while the screen is active and stops while paused.
 * Read from the render thread.
 */
public class TimeLayout extends LinearLayout implements PreferenceItem {
    private long startedAt = SystemClock.elapsedRealtime();
    private long elapsedBefore;
    private boolean running = true;

    public TimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Running seconds. */
    public synchronized double getElapsed() {
        // Example: 3000 ms from earlier runs plus a run started 1500 ms ago gives 4.5 seconds.
        long ms = elapsedBefore + (running ? SystemClock.elapsedRealtime() - startedAt : 0);
        return ms / 1000.0;
    }

    private synchronized void resume() {
        // Only a paused clock restarts, so repeated refreshes do not lose the running time.
        if (!running) {
            startedAt = SystemClock.elapsedRealtime();
            running = true;
        }
    }

    @Override
    public void loadFromPrefs() {
        resume();
    }

    @Override
    public void refresh() {
        resume();
    }

    @Override
    public synchronized void release() {
        if (running) {
            elapsedBefore += SystemClock.elapsedRealtime() - startedAt;
            running = false;
        }
    }

    @Override
    public synchronized void resetToDefault() {
        elapsedBefore = 0;
        startedAt = SystemClock.elapsedRealtime();
    }
}
