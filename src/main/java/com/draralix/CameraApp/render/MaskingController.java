package com.draralix.CameraApp.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.EffectModel.ScreenTouchEvent;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.cameralib.video.CameraController;
import com.draralix.CameraApp.cameralib.video.VideoPlaybackCamera;
import com.draralix.CameraApp.overlay.CameraActivity;
import com.draralix.CameraApp.widget.CircleDrawingView;
import com.draralix.android.MysticCamera.R;

/**
 * Holds the state and UI wiring of the masking screen: the mask bitmap and
 * its {@link Canvas}, the brush paints, the mask colour / intensity / fading
 * values and the listeners of the masking buttons and sliders.
 */
public class MaskingController {

    /** 0 = inactive, 1 = color pick, 2 = add mask, 3 = remove mask. */
    static int maskMode;

    /**
     * Host activity; every view lookup and runOnUiThread call goes through it.
     */
    final CameraActivity activity;

    /** Selected mask colour as (r, g, b, a) floats, uploaded as two vec4 uniforms. */
    public float[] selectedColors = new float[8];

    /**
     * Opaque mid-grey until restoreState or a colour pick replaces it.
     */
    int maskColor = 0xff808080;
    private float maskIntensity;
    private float maskFading;

    private int maskTextureId;
    private Paint addPaint;
    private Paint erasePaint;
    private float brushSize;
    /**
     * Set whenever the bitmap changes; applyUniforms uploads the texture only while it is true.
     */
    private boolean maskDirty;
    /**
     * Stays null until restoreState runs, so clearMask is a no-op and add/erase touches are not
     * consumed before that.
     */
    private Bitmap maskBitmap = null;
    private Canvas maskCanvas = null;
    /** Set by a touch in color-pick mode; when true, the frame handler
     * samples the touched pixel. */
    boolean pendingTouch = false;
    /** Last touch event recorded in color-pick mode, read by the frame handler. */
    ScreenTouchEvent lastTouch;
    /** Preview frame size, set by {@link #registerFrameListener}. */
    CameraController.CameraSize frameSize;

    public final CircleDrawingView circleView;

    public MaskingController(CameraActivity host) {
        this.activity = host;
        // Starts dirty so the first applyUniforms after a bitmap exists uploads it.
        this.maskDirty = true;
        this.addPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // MULTIPLY scales the existing mask alpha by the paint alpha instead of replacing it, so
        // erase strokes weaken the mask gradually.
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // Fills selectedColors before any frame reads them.
        setMaskColor(maskColor);

        maskMode = 0;
        host.findViewById(R.id.masking_layout).setVisibility(View.GONE);

        // Sliders.
        host.preferenceBinder.bindActivitySeekbar(host, R.id.maskIntensity, R.string.maskIntensityL, 75, 0, 100, "",
                new Preference_Seekbar.ValueListener() {
                    @Override
                    public void onValueChanged(float newValue) {
                        // Slider 0..100 maps to 0..1; the default 75 gives 0.75.
                        maskIntensity = newValue / 100f;
                    }
                });
        host.preferenceBinder.bindActivitySeekbar(host, R.id.maskFading, R.string.maskFadingL, 40, 0, 100, "",
                new Preference_Seekbar.ValueListener() {
                    @Override
                    public void onValueChanged(float newValue) {
                        // Slider 0..100 maps to 0..1; the default 40 gives 0.4.
                        maskFading = newValue / 100f;
                    }
                });

        host.findViewById(R.id.selectColorBtn)
                .setOnClickListener(v -> {
                    AnalyticsLogger.setCustomString("LastClick", "selectColorBtn");
                    postShowUi();
                    maskMode = 1;
                    // Drops any touch recorded earlier so only a touch made after entering pick
                    // mode is sampled.
                    pendingTouch = false;
                });

        host.findViewById(R.id.addMaskBtn)
                .setOnClickListener(v -> {
                    AnalyticsLogger.setCustomString("LastClick", "addMaskBtn");
                    postShowUi();
                    ((TextView) host.findViewById(R.id.masking_Text)).setText("Add mask");
                    ((TextView) host.findViewById(R.id.screen_instructions)).setText("Drag to add area\nfor the effect");
                    maskMode = 2;
                });

        host.findViewById(R.id.removeMaskBtn)
                .setOnClickListener(v -> {
                    AnalyticsLogger.setCustomString("LastClick", "removeMaskBtn");
                    postShowUi();
                    ((TextView) host.findViewById(R.id.masking_Text)).setText("Erase mask");
                    ((TextView) host.findViewById(R.id.screen_instructions))
                            .setText("Drag to erase area\nof the effect");
                    maskMode = 3;
                });

        host.findViewById(R.id.clearMaskBtn)
                .setOnClickListener(v -> {
                    AnalyticsLogger.setCustomString("LastClick", "clearMaskBtn");
                    clearMask();
                });

        host.findViewById(R.id.maskDoneBtn)
                .setOnClickListener(v -> {
                    AnalyticsLogger.setCustomString("LastClick", "maskDoneBtn");
                    exitMasking();
                });

        // Brush-drawing circle view.
        circleView = (CircleDrawingView) host.findViewById(R.id.circleView);
        circleView.init();
        brushSize = circleView.getBrushSize();
        int opacity = circleView.getOpacity();
        // Half the opacity is copied into all four bytes, e.g. opacity 200 gives 100 (0x64) and
        // colour 0x64646464.
        int color = opacity / 2;
        color = (color << 8) | color | (color << 16) | (color << 24);
        addPaint.setColor(color);
        addPaint.setMaskFilter(new BlurMaskFilter(circleView.getFeather(), BlurMaskFilter.Blur.NORMAL));
        // Bitwise NOT inverts every byte, e.g. 0x64646464 becomes 0x9B9B9B9B, so erase alpha is
        // 255 minus the add alpha.
        erasePaint.setColor(~color);
        erasePaint.setMaskFilter(new BlurMaskFilter(circleView.getFeather(), BlurMaskFilter.Blur.NORMAL));

        SeekBar seekSize = (SeekBar) host.findViewById(R.id.seekSize);
        SeekBar seekFeather = (SeekBar) host.findViewById(R.id.seekFeather);
        SeekBar seekOpacity = (SeekBar) host.findViewById(R.id.seekOpacity);
        // Slider progress is opacity minus 55; the listener adds 55 back, so both offsets must
        // stay equal.
        seekOpacity.setProgress(circleView.getOpacity() - 55);
        // Slider progress is brush size minus 4; the listener adds 4 back.
        seekSize.setProgress((int) circleView.getBrushSize() - 4);
        seekFeather.setProgress(circleView.getFeather());

        seekSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circleView.setBrushSize(progress + 4);
                brushSize = circleView.getBrushSize();
            }
        });
        seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circleView.setOpacity(progress + 55);
                int o = circleView.getOpacity() / 2;
                o = (o << 8) | o | (o << 16) | (o << 24);
                addPaint.setColor(o);
                erasePaint.setColor(~o);
            }
        });
        seekFeather.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // BlurMaskFilter cannot be changed in place, so both paints get a new filter on
                // each change.
                circleView.setFeather(progress);
                addPaint.setMaskFilter(new BlurMaskFilter(circleView.getFeather(), BlurMaskFilter.Blur.NORMAL));
                erasePaint.setMaskFilter(new BlurMaskFilter(circleView.getFeather(), BlurMaskFilter.Blur.NORMAL));
            }
        });
    }

    // -------------------------------------------------------------------
    //  Public API
    // -------------------------------------------------------------------

    /**
     * Creates the texture named "maskTexture" from the mask bitmap.
     */
    public void loadMaskTexture(CameraRenderer renderer) {
        try {
            // Reads maskBitmap, so it must run after restoreState has created it.
            maskTextureId = renderer.addTexture(maskBitmap, "maskTexture", false, false);
        } catch (Exception e) {
            // On failure maskTextureId keeps its previous value.
            AnalyticsLogger.recordException(e);
        }
    }

    /** Fills the mask with half alpha so the user can paint a fresh mask
     *  from scratch. */
    public void clearMask() {
        if (maskBitmap == null) return;
        // On the ALPHA_8 mask only the alpha byte 0x80 counts, about half strength.
        maskBitmap.eraseColor(0x80808080);
        maskDirty = true;
    }

    /**
     * Leaves mask-editing mode: hides the masking overlay, shows the host
     * activity's controls again and re-shows the slider container.
     */
    public void exitMasking() {
        maskMode = 0;
        activity.findViewById(R.id.userInfo).setVisibility(View.GONE);
        activity.findViewById(R.id.masking_layout).setVisibility(View.GONE);
        activity.setControlsVisible(true);
        activity.findViewById(R.id.sliders_container).setVisibility(View.VISIBLE);
    }

    /**
     * Handles touches while in mask-edit mode.
     *
     * @return true when the event was consumed.
     */
    public boolean onTouch(final ScreenTouchEvent e) {
        // Mode 1 needs no bitmap; only modes 2 and 3 draw into it.
        if (maskMode == 0) {
            return false;
        } else if (maskMode == 1) {
            // Color-pick mode — the actual pixel read is deferred to the
            // frame handler.
            lastTouch = e;
            pendingTouch = true;
            return true;
        } else if (maskBitmap == null) {
            return false;
        } else if (maskMode == 2 || maskMode == 3) {
            final Paint p = maskMode == 2 ? addPaint : erasePaint;
            // Maps the touch into the 480x480 mask space regardless of image size.
            float x = 480f * e.x / e.imageWidth;
            float y = 480f * e.y / e.imageHeight;
            // Scaling by the shorter side keeps the brush circular on screen after the square mask
            // is stretched; for a 1080x1920 image and brush 40, w = 40 and h = 22.5.
            float w = Math.min(e.imageWidth, e.imageHeight)
                    * brushSize / e.imageWidth;
            float h = Math.min(e.imageWidth, e.imageHeight)
                    * brushSize / e.imageHeight;

            // In mode 2 the touch is rotated by the video rotation; at 90 and 270 the
            // ellipse axes are swapped too.
            if (activity.mode == 2) {
                VideoPlaybackCamera cam;
                try {
                    cam = (VideoPlaybackCamera) activity.preview.getCameraController();
                } catch (Exception ex) {
                    AnalyticsLogger.recordException(ex);
                    // The touch is still reported as consumed even though nothing is drawn.
                    return true;
                }
                switch (cam.rotation) {
                    case 90:
                        float t = x;
                        x = y;
                        y = 480 - t;
                        t = w; w = h; h = t;
                        break;
                    case 180:
                        x = 480 - x;
                        y = 480 - y;
                        break;
                    case 270:
                        float a = x;
                        x = 480 - y;
                        y = a;
                        t = w; w = h; h = t;
                        break;
                    default:
                        break;
                }
            }
            // Locks the bitmap so applyUniforms never uploads it halfway through a stroke.
            synchronized (maskBitmap) {
                maskCanvas.drawArc(x - w / 2, y - h / 2,
                        x + w / 2, y + h / 2, 0, 360, true, p);
                maskDirty = true;
            }
            return true;
        }
        return false;
    }

    /** Exits mask mode if active, swallowing the back press. */
    public boolean handleBack() {
        if (maskMode != 0) {
            exitMasking();
            return true;
        }
        return false;
    }

    /** Restores mask colour + bitmap from bundle (or initialises fresh
     *  if absent/corrupt). */
    public void restoreState(Bundle settings) {
        // The colour is stored as a decimal string; an absent, blank or unparsable value keeps the
        // mid-grey default.
        int color = 0xff808080;
        try {
            String s = settings.getString("maskColor");
            if (s != null && s.trim().length() > 0) {
                color = Integer.parseInt(s);
            }
        } catch (Exception ignored) {
        }
        maskColor = color;
        setMaskColor(maskColor);

        try {
            // A missing array or bundle throws here and falls through to a fresh mask.
            byte[] b = settings.getByteArray("mask");
            // A decoded bitmap is immutable; the mask is drawn on, so it is kept as a mutable
            // ALPHA_8 copy like a fresh one.
            maskBitmap = BitmapFactory.decodeByteArray(b, 0, b.length).copy(Bitmap.Config.ALPHA_8, true);
            maskCanvas = new Canvas(maskBitmap);
        } catch (Exception ex) {
            // Frees a bitmap decoded before the failure so only one mask bitmap is kept.
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            // 480x480 matches the coordinate space onTouch draws in.
            maskBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ALPHA_8);
            maskBitmap.eraseColor(0x80808080);
            maskCanvas = new Canvas(maskBitmap);
        }
    }

    /** Re-applies the mask colour, refreshing both the in-memory
     *  {@link #selectedColors} float array and the host activity's
     *  visible UI hints ("Select color, #RRGGBB"). */
    public void setMaskColor(final int color) {
        // The int is read as ARGB: blue in the low byte, alpha in the top byte.
        final float b = (color & 0xff) / 255f;
        final float g = ((color >> 8) & 0xff) / 255f;
        final float r = ((color >> 16) & 0xff) / 255f;
        final float a = ((color >> 24) & 0xff) / 255f;
        // Only the first vec4 is set here; entries 4..7 are never written in this class.
        this.selectedColors[0] = r;
        this.selectedColors[1] = g;
        this.selectedColors[2] = b;
        this.selectedColors[3] = a;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.masking_layout).setBackgroundColor(color);
                TextView t = (TextView) activity.findViewById(R.id.masking_Text);
                // Only the low 24 bits are shown, so the alpha byte is dropped.
                t.setText(String.format("Select color\n(Code #%06X)",
                        color & 0xFFFFFF));
                // Black text on light colours: the channel sum must exceed 2 of a maximum 3;
                // mid-grey (about 1.5) gets white.
                if (b + g + r > 2)
                    t.setTextColor(Color.BLACK);
                else
                    t.setTextColor(Color.WHITE);
                ((TextView) activity.findViewById(R.id.screen_instructions))
                        .setText("Touch screen to\nselect masking color");
            }
        });
    }

    /** Per-frame: applies the mask-mode shader uniforms, and uploads
     *  the mask bitmap to the GL texture if it was touched since the
     *  previous frame. */
    public void applyUniforms(int program, CameraRenderer renderer) {
        int selectedColorsI = GLES20.glGetUniformLocation(program, "selectedColors");
        // Count 2 reads all eight floats of selectedColors.
        GLES20.glUniform4fv(selectedColorsI, 2, this.selectedColors, 0);
        int maskIntensityI = GLES20.glGetUniformLocation(program, "maskIntensity");
        GLES20.glUniform1f(maskIntensityI, maskIntensity);
        int maskFadingI = GLES20.glGetUniformLocation(program, "maskFading");
        GLES20.glUniform1f(maskFadingI, maskFading);
        // restoreState may recycle the bitmap, and a recycled bitmap cannot be uploaded.
        if (maskBitmap != null && maskDirty && !maskBitmap.isRecycled()) {
            synchronized (maskBitmap) {
                // Cleared inside the lock, so a stroke drawn after the upload marks it dirty
                // again.
                maskDirty = false;
                renderer.updateTexture(maskTextureId, maskBitmap, false);
            }
        }
    }

    /** Registers the frame handler that drives color-pick mode and keeps
     *  the preview frame size it returns, used to map touch coordinates
     *  onto the frame. */
    public void registerFrameListener(CameraController camera) {
        // frameSize stays null until this runs; the frame handler reads it when sampling.
        frameSize = camera.getPreviewSizeFor(new MaskFrameHandler(this));
    }

    /** Shows the masking UI and hides the host activity's controls. */
    private void postShowUi() {
        activity.runOnUiThread(new RestoreUiTask(this));
    }

    // -------------------------------------------------------------------
    //  Interfaces used for camera frame sampling
    // -------------------------------------------------------------------

    /**
     * Callback passed to the pixel read in color-pick mode.
     */
    public interface ColorPickCallback {
        void onPicked(int pickedColor);

        void onCancelled();
    }

}
