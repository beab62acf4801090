/*
 * View that hands its drawing and measuring to CameraManager2 and runs a self-rescheduling
 * invalidate loop. refreshNow invalidates at once and starts the loop. The loop repeats every 16
 * ms on API 24 and later, or else every 500 or 100 ms depending on the owner's low-refresh-rate
 * flag. stopRefresh removes the pending post, which ends the loop.
 */
package com.draralix.CameraApp.cameralib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.view.View;

/** View whose drawing and measuring are delegated to its owner; it keeps redrawing itself while refreshing.
 */
public class OverlayView extends View {
    private final Handler handler = new Handler();
    private final Runnable refreshTask;
    private final CameraManager2 owner;

    OverlayView(Context context, final CameraManager2 cameraManager2) {
        super(context);
        this.owner = cameraManager2;

        refreshTask = new Runnable() {
            @Override
            public void run() {
                invalidate();
                handler.postDelayed(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 16 : owner.isLowRefreshRate() ? 500 : 100);
            }
        };
    }

    void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    void refreshNow() {
        // Calling this again while a post is pending starts a second chain of posts, because
        // nothing is removed first.
        refreshTask.run();
    }

    @Override
    public void onDraw(Canvas canvas) {
        owner.drawOverlay(canvas);
    }

    /**
     * Reused two-element array that the owner fills with the width and height specs passed to the
     * superclass.
     */
    private final int [] measureSpec = new int[2];

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        owner.computeMeasureSpec(measureSpec, widthSpec, heightSpec);
        super.onMeasure(measureSpec[0], measureSpec[1]);
    }
}
