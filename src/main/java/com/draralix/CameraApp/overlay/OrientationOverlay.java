/*
 * Draws the live-camera orientation aids over the preview on each frame: a pitch ladder, a level
 * indicator, and either a compass tape or a CompassView heading. These are drawn on a canvas
 * rotated against the device roll. It also builds a multi-line info string (pitch, angle,
 * direction, zoom, free memory) and shows it in info_Text. Sensor angles come from the owning
 * CameraActivity's preview, and the default SharedPreferences choose which aids appear, all three
 * only in mode 1. Geometry fields are recomputed at the start of each draw and then read by
 * drawPitchLine and drawVerticalMark, which share one Paint and one RectF.
 */
package com.draralix.CameraApp.overlay;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.cameralib.CameraController;
import com.draralix.CameraApp.cameralib.TextDrawer;
import com.draralix.CameraApp.cameralib.ui.CameraManager2;
import com.draralix.CameraApp.cameralib.ui.PreviewDrawer;
import com.draralix.CameraApp.widget.CompassView;
import com.draralix.android.MysticCamera.R;

public class OrientationOverlay extends PreviewDrawer {
    /**
     * Reused by every draw. Each helper leaves the paint white at alpha 200, and text drawn in the
     * pitch loop takes that colour.
     */
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private int viewWidth = 0;
    private int viewHeight = 0;
    CameraActivity activity;

    public OrientationOverlay(CameraController cameraController, TextDrawer textDrawer) {
        super(cameraController, textDrawer);
        // The controller must be a CameraActivity, otherwise this cast throws ClassCastException.
        this.activity = (CameraActivity) cameraController;
        this.textDrawer = textDrawer;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // While AppState.vrMode is set (by the VR-mode click in CameraActivity), nothing is drawn
        // and the info text stays hidden.
        if (AppState.vrMode) {
            this.activity.findViewById(R.id.info_Text).setVisibility(View.GONE);
            return;
        }
        // The info string is rebuilt from empty on every frame.
        infoText = "";
        CameraManager2 camera = this.activity.preview;
        // With no camera controller or a paused preview, the text is hidden and the method returns
        // before updateLayout.
        if (camera.getCameraController() == null || camera.isPreviewPaused()) {
            this.activity.findViewById(R.id.info_Text).setVisibility(View.GONE);
            return;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // All three overlays require mode 1, the value CameraActivity logs as "Camera".
        boolean showAngleLine = (defaultSharedPreferences.getBoolean("preference_show_angle_line", true)
                && camera.hasLevelAngle()) && this.activity.mode == 1;
        boolean showPitchLines = defaultSharedPreferences.getBoolean("preference_show_pitch_lines", true)
                && this.activity.mode == 1;
        boolean showGeoDirectionLines = defaultSharedPreferences.getBoolean("preference_show_geo_direction_lines", true)
                && this.activity.mode == 1;

        // When geo lines are on, the compass visibility is decided later, in the geo-direction
        // block.
        if (!showGeoDirectionLines) {
            this.activity.findViewById(R.id.CompassView).setVisibility(View.GONE);
        }

        if (showAngleLine || showPitchLines || showGeoDirectionLines) {
            this.viewWidth = canvas.getWidth();
            this.viewHeight = canvas.getHeight();
            this.density = this.activity.getResources().getDisplayMetrics().density;

            // The top limit is the ad view height plus 30 dp, but at least a quarter of the
            // height. For example, with height 2000, an ad 150 px high and density 3: 150 + 90 =
            // 240, raised to 500, so the bottom limit is 1500.
            this.topLimit = this.activity.findViewById(R.id.cameraAdView).getHeight() + (int) (this.density * 30.0f);
            this.topLimit = Math.max(this.topLimit, this.viewHeight / 4);

            this.bottomLimit = this.viewHeight - this.topLimit;
            this.centerX = this.viewWidth / 2;
            this.centerY = this.viewHeight / 2;
            // Pinhole focal length in pixels, width / (2·tan(fov/2)). For width 1080 and a 60°
            // view angle: tan 30° ≈ 0.577, doubled ≈ 1.155, so focalX ≈ 935.
            double tan = Math.tan(Math.toRadians(camera.getViewAngleX() / 2.0d)) * 2.0d;
            this.focalX = (float) (this.viewWidth / tan);
            double tan2 = Math.tan(Math.toRadians(camera.getViewAngleY() / 2.0d)) * 2.0d;
            this.focalY = (float) (this.viewHeight / tan2);
            // The label offset is 20 dp rounded to the nearest pixel, and pitch lines start at two
            // thirds of the width.
            this.labelOffset = (int) ((this.density * 20.0f) + 0.5f);
            this.pitchLineX = (this.viewWidth * 2) / 3;

            // compass bearing in radians, advanced by 10 degrees per tick
            double compassAngle = 0.0d;

            this.degreeStep = (float) (Math.tan(Math.toRadians(0.0d)) - Math.tan(Math.toRadians(1.0d)));

            double levelAngle = camera.getLevelAngle();
            boolean hasPitchAngle = camera.hasPitchAngle();
            double pitchAngle = camera.getPitchAngle();
            // The canvas is turned against the device rotation, with a further −90° in the two
            // landscape display rotations.
            double degrees = -camera.getRotationAngle();
            int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                degrees -= 90.0d;
            }
            // Within ±1° of level, the level indicator is drawn 1.2 times larger.
            boolean isLevel = Math.abs(levelAngle) <= 1.0d;
            canvas.save();
            // Everything up to the restore near the end of this block is drawn in the rotated
            // frame.
            canvas.rotate((float) degrees, this.centerX, this.centerY);
            float lineWidth = (this.density * 0.5f) + 0.5f;
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTextSize((this.density * 14.0f) + 0.5f);
            if (hasPitchAngle && showPitchLines) {
                this.paint.setColor(Color.WHITE);
                if (!infoText.isEmpty()) {
                    infoText = infoText + "\n";
                }
                infoText = infoText + this.activity.getResources().getString(R.string.pitch_direction)
                        + ": " +
                    PreviewDrawer.decimalFormat.format(pitchAngle) + "°";
                // The diagonal focal length, scaled by zoom, converts angles to pixels along the
                // ladder.
                this.focalLength = (float) Math.sqrt((this.focalY * this.focalY) + (this.focalX * this.focalX));
                this.focalLength = camera.getZoomRatio() * this.focalLength;
                int nearestDegree = (int) Math.round(pitchAngle);
                // The sub-degree part shifts the whole ladder. For pitch 12.3° the nearest degree
                // is 12, and with focalLength 1300 the offset is 1300·(0 − tan 0.3°) ≈ −6.8 px.
                float pitchOffset = this.focalLength * (float) (Math.tan(Math.toRadians(0.0d))
                        - Math.tan(Math.toRadians(pitchAngle - nearestDegree)));
                // Pixels per degree of pitch. degreeStep is tan 0° − tan 1° ≈ −0.01746, so the
                // step is negative and each loop pass moves the line up. With focalLength 1300, the step
                // is about −22.7 px.
                float step = this.focalLength * this.degreeStep;
                // Starts 11 steps from centre. The first pass adds one step, so degree
                // nearestDegree−10 sits 10 steps from centre, and 21 lines follow. Lines outside
                // topLimit..bottomLimit are skipped.
                float lineY = this.centerY - 11.0f * step - pitchOffset;
                for (int degree = nearestDegree - 10; degree <= nearestDegree + 10; degree += 1) {
                    lineY += step;
                    if (!(lineY < this.topLimit) && !(lineY > this.bottomLimit)) {
                        // Multiples of 10, negative ones included since Java's % gives 0 for them,
                        // get a label and a full-length shadowed line. Multiples of 5 get 70%
                        // length, and all others 30%.
                        if (degree % 10 == 0) {
                            this.textDrawer.drawTextWithBackground(canvas, this.paint, degree + "°", this.paint.getColor(), Color.BLACK, this.labelOffset + this.pitchLineX, (int) (lineY - (lineWidth * 2.0f)), TextDrawer.Alignment.ALIGNMENT_CENTRE);
                            drawPitchLine(this.pitchLineX, lineY, this.labelOffset, lineWidth, canvas, true);
                        } else if (degree % 5 == 0) {
                            drawPitchLine(this.pitchLineX, lineY, this.labelOffset * 0.7f, lineWidth, canvas, false);
                        } else {
                            drawPitchLine(this.pitchLineX, lineY, this.labelOffset * 0.3f, lineWidth, canvas, false);
                        }
                    }
                }
            }

            if (showAngleLine) {
                // The base width is a fifteenth of the canvas. For 1080 px: 72, or 86 when level,
                // and then outerWidth = 111.
                int width = (int) (canvas.getWidth() / 15.0f);
                if (isLevel) {
                    width = (int) (width * 1.2d);
                }
                int outerWidth = (int) (width * 1.3d);
                float leftX = this.centerX - (outerWidth * 1.4f);
                float lineY = this.centerY;
                float lineLength = width * 1.4f;
                drawPitchLine(leftX, lineY, lineLength, lineWidth, canvas, true);
                // The second horizontal bar mirrors the first on the right of centre. The two
                // vertical marks then sit above and below centre.
                drawPitchLine(((outerWidth - width) * 1.4f) + this.centerX, this.centerY, lineLength, lineWidth, canvas, true);
                drawVerticalMark(this.centerX, (this.centerY + outerWidth) - width, width, lineWidth, canvas);
                drawVerticalMark(this.centerX, this.centerY - outerWidth, width, lineWidth, canvas);
                // Strips the minus sign from a negative zero such as "-0" or "-0.0", so a level
                // reading never shows as minus zero.
                String levelText = PreviewDrawer.decimalFormat.format(levelAngle).replaceAll("^-(?=0(.0*)?$)", "");
                if (!infoText.isEmpty()) {
                    infoText = infoText + "\n";
                }
                infoText = infoText + this.activity.getResources().getString(R.string.angle) + ": " + levelText + "°";
            }
            // The geo aids need both a direction and a pitch angle, as well as the preference.
            if (camera.hasGeoDirection() && hasPitchAngle) {
                if (showGeoDirectionLines) {
                    double geoDirection = camera.getGeoDirection();
                    CompassView compassView = this.activity.findViewById(R.id.CompassView);
                    double headingDegrees = Math.toDegrees(geoDirection);
                    if (headingDegrees < 0.0d) {
                        headingDegrees += 360.0d;
                    }
                    // This ignores the angle-line preference. A device with a level angle in mode
                    // 1 gets the drawn tape, and any other gets the CompassView and a "Direction"
                    // line.
                    boolean drawsAngleLine = camera.hasLevelAngle() && this.activity.mode == 1;
                    if (!drawsAngleLine) {
                        float heading = camera.getCompassHeading();
                        compassView.setVisibility(View.VISIBLE);
                        compassView.setHeading(heading);
                        if (!infoText.isEmpty()) {
                            infoText = infoText + "\n";
                        }
                        infoText = infoText + this.activity.getResources().getString(R.string.direction) + ": " + Math.round(headingDegrees) + "°";
                    } else {
                        compassView.setVisibility(View.GONE);
                        int markLength = (int) ((this.density * 15.0f) + 0.5f);
                        // 36 ticks, one per 10°, with compassAngle tracking the tick's bearing in
                        // radians.
                        for (int bearing = 0; bearing < 360; bearing += 10) {
                            // The angle from the current heading is folded so values above π
                            // become negative. Only ticks within ±90° are drawn, shifted by
                            // width/8·sin. For example, heading 0.35 rad and bearing 30° give
                            // 0.174 rad, about 23 px right of centre on a 1080 px canvas.
                            double relativeAngle = compassAngle - geoDirection;
                            while (relativeAngle >= 2 * Math.PI) {
                                relativeAngle -= 2 * Math.PI;
                            }
                            while (relativeAngle < -2 * Math.PI) {
                                relativeAngle += 2 * Math.PI;
                            }
                            if (relativeAngle > Math.PI) {
                                relativeAngle = -(2 * Math.PI - relativeAngle);
                            }
                            if (Math.abs(relativeAngle) < Math.PI / 2) {
                                float offsetX = (float) (canvas.getWidth() / 8) * (float) Math.sin(relativeAngle);
                                this.paint.setColor(Color.WHITE);
                                this.paint.setAlpha(200);
                                int tickLength;
                                // Every 30° gets a full-length tick, but only 0, 90, 180 and 270
                                // get the letters N, E, S and W. Other ticks are two thirds as
                                // long.
                                if (bearing % 30 == 0) {
                                    String str;
                                    if (bearing == 0) {
                                        str = "N";
                                    } else if (bearing == 90) {
                                        str = "E";
                                    } else if (bearing == 180) {
                                        str = "S";
                                    } else if (bearing == 270) {
                                        str = "W";
                                    } else {
                                        str = "";
                                    }
                                    if (!str.isEmpty()) {
                                        this.textDrawer.drawTextWithBackground(canvas, this.paint, str, this.paint.getColor(), Color.BLACK, (int) (this.centerX + offsetX), this.topLimit + markLength, TextDrawer.Alignment.ALIGNMENT_TOP);
                                    }
                                    tickLength = markLength;
                                } else {
                                    tickLength = markLength * 2 / 3;
                                }
                                drawVerticalMark(this.centerX + offsetX, this.topLimit, tickLength, lineWidth, canvas);
                            }
                            compassAngle += 0.17453292519943295d;
                        }
                        // The heading above the tape is truncated, while the info text rounds. For
                        // 359.7° the tape shows 359 and the info text shows 360.
                        this.textDrawer.drawTextWithBackground(canvas, this.paint, "" + (int) headingDegrees + "°", this.paint.getColor(), Color.BLACK, this.centerX, (int) (this.topLimit - (lineWidth * 4.0f)), TextDrawer.Alignment.ALIGNMENT_BOTTOM);
                        this.paint.setAlpha(200);
                        this.paint.setColor(Color.YELLOW);
                        float markX = this.centerX;
                        // The yellow centre marker shows the current heading against the tape.
                        this.rect.set(markX - lineWidth, this.topLimit - 4, markX + lineWidth, this.topLimit + markLength);
                        canvas.drawRoundRect(this.rect, lineWidth, lineWidth, this.paint);
                    }
                }
            }

            // Alpha is reset so later uses of the paint start fully opaque.
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.restore();
        }
        if (camera.supportsZoom()) {
            float zoomRatio = camera.getZoomRatio();
            // Zoom is listed only when the ratio is above 1, with a small tolerance for float
            // error.
            if (zoomRatio > 1.0000100f) {
                if (!infoText.isEmpty()) {
                    infoText = infoText + "\n";
                }
                infoText = infoText + this.activity.getResources().getString(R.string.zoom) + ": " + zoomRatio + "x";
            }
        }
        if (defaultSharedPreferences.getBoolean("preference_free_memory", true)) {
            long currentTimeMillis = System.currentTimeMillis();
            // Free memory is queried on the first frame and then at most once every 30 s. A
            // negative result keeps the previous value, and the result divided by 1024 is shown
            // with the GB unit.
            if (this.lastFreeMemoryCheck == 0 || currentTimeMillis > this.lastFreeMemoryCheck + 30000) {
                long freeMemory = this.activity.getFreeMemory();
                if (freeMemory >= 0) {
                    this.freeMemoryGb = ((float) freeMemory) / 1024.0f;
                }
                this.lastFreeMemoryCheck = currentTimeMillis;
            }
            if (this.freeMemoryGb >= 0.0f) {
                if (!infoText.isEmpty()) {
                    infoText = infoText + "\n";
                }
                infoText = infoText + this.activity.getResources().getString(R.string.free_memory) + ": " + PreviewDrawer.decimalFormat.format(this.freeMemoryGb) + this.activity.getResources().getString(R.string.gb_abbreviation);
            }
        }
        // vrMode is checked again here before the text is shown.
        if (!infoText.isEmpty() && !AppState.vrMode) {
            TextView textView = this.activity.findViewById(R.id.info_Text);
            textView.setVisibility(View.VISIBLE);
            textView.setText(infoText);
        } else {
            this.activity.findViewById(R.id.info_Text).setVisibility(View.GONE);
        }
        this.activity.mainUI.updateLayout();
    }

    /**
     * Draws a horizontal bar from x to x+length, 2·thickness tall and centred on y. The optional
     * shadow extends thickness past each end and is twice as tall.
     */
    public void drawPitchLine(float x, float y, float length, float thickness, Canvas canvas, boolean withShadow) {
        if (withShadow) {
            this.paint.setColor(Color.BLACK);
            this.paint.setAlpha(150);
            this.rect.set(x - thickness, y - (thickness * 2.0f), x + length + thickness, y + (2.0f * thickness));
            canvas.drawRoundRect(this.rect, 2.0f * thickness, 2.0f * thickness, this.paint);
        }
        this.paint.setColor(Color.WHITE);
        this.paint.setAlpha(200);
        this.rect.set(x, y - thickness, x + length, y + thickness);
        canvas.drawRoundRect(this.rect, 2.0f * thickness, 2.0f * thickness, this.paint);
    }

    /**
     * Draws a vertical bar from y down by length, always over a shadow twice as wide.
     */
    public void drawVerticalMark(float x, float y, float length, float thickness, Canvas canvas) {
        this.paint.setColor(Color.BLACK);
        this.paint.setAlpha(150);
        this.rect.set(x - (2.0f * thickness), y - thickness, x + (2.0f * thickness), y + length + thickness);
        canvas.drawRoundRect(this.rect, 2.0f * thickness, 2.0f * thickness, this.paint);
        this.paint.setColor(Color.WHITE);
        this.paint.setAlpha(200);
        this.rect.set(x - thickness, y, x + thickness, y + length);
        canvas.drawRoundRect(this.rect, 2.0f * thickness, 2.0f * thickness, this.paint);
    }

    private final TextDrawer textDrawer;
    private int centerX;
    private int centerY;
    private float focalX;
    private float focalY;
    private float density;
    /**
     * Package-visible and overwritten on every draw.
     */
    float degreeStep;
    private float focalLength;
    private int topLimit;
    private int bottomLimit;
    private int labelOffset;
    private int pitchLineX;
}
