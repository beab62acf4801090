/*
 * Uploads an image resource once as a GL texture and, each frame, places it as a blended quad in
 * the bottom-right corner of the viewport as the viewer sees it. The constructor makes GL calls
 * and needs a current GL context. render fills mvp and draw only reads it, so render must run
 * before draw and again after a size or orientation change.
 */
package com.draralix.CameraApp.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

/**
 * Draws the watermark image in the bottom-right corner of the frame, blended over it.
 */
public class WatermarkRenderer {
    /** Watermark width per image pixel, in halves of the frame's shorter side. */
    public float watermarkScale = 0.007f;

    private final ShapeMesh mesh;
    private final float[] mvp = new float[16];
    private final int textureId;
    private final int imageWidth, imageHeight;

    public WatermarkRenderer(CameraRenderer renderer, ShapeMesh mesh, Context context, int drawableRes) {
        this.mesh = mesh;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        GlHelper.logStep("watermark texture");
    }

    /**
     * Places the watermark for a width x height viewport whose content is turned by orientation
     * degrees, so it sits in the bottom-right corner as the user sees it.
     */
    public void render(int orientation, int width, int height, int mode) {
        if (width <= 0 || height <= 0) {
            return;
        }
        boolean turned = orientation == 90 || orientation == 270;
        float seenW = turned ? height : width;
        float seenH = turned ? width : height;
        // Example: a 1080x1920 viewport, scale 0.007 and a 200-pixel-wide image give 1080 * 0.5 *
        // 0.007 * 200 / 2 = 378, so the quad is 756 pixels wide. halfH keeps the image's aspect
        // ratio, and the margin is a quarter of the quad's height.
        float halfW = Math.min(width, height) * 0.5f * watermarkScale * imageWidth / 2f;
        float halfH = halfW * imageHeight / imageWidth;
        float margin = halfH / 2f;
        float[] projection = new float[16];
        Matrix.orthoM(projection, 0, -width / 2f, width / 2f, -height / 2f, height / 2f, -1f, 1f);
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        // rotateM, translateM and scaleM each post-multiply, so a vertex is scaled first, then
        // moved to the corner in the unturned frame, then turned. That is why the corner uses
        // seenW and seenH, which swap for 90 and 270.
        Matrix.rotateM(model, 0, -orientation, 0f, 0f, 1f);
        Matrix.translateM(model, 0, seenW / 2f - margin - halfW, -seenH / 2f + margin + halfH, 0f);
        Matrix.scaleM(model, 0, halfW, halfH, 1f);
        Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
    }

    public void draw(TextureHandle handle, float[] texMatrix) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        handle.draw(textureId, mesh, mvp, texMatrix);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
