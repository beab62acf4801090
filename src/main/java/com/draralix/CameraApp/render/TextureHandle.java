/*
 * Compiles one program that samples a 2D texture and caches its uniform and attribute locations.
 * The constructor must run with a GL context current. draw saves the program in use, binds the
 * texture on unit 0, uploads both matrices and the mesh's attributes, and draws the strip. It then
 * unbinds the texture, restores the saved program and logs any GL error.
 */
package com.draralix.CameraApp.render;

import android.opengl.GLES20;

/**
 * Program that draws one texture of the given target type over a mesh.
 */
public class TextureHandle {
    public enum TextureTargetType { TEXTURE_2D }

    private static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int program;
    private final int mvpLoc, texMatrixLoc, positionLoc, texCoordLoc, samplerLoc;

    /**
     * type is ignored: the constructor always uses the 2D fragment shader.
     */
    public TextureHandle(TextureTargetType type) {
        program = GlHelper.createProgram(VERTEX, FRAGMENT_2D, "Texture 2D");
        mvpLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        samplerLoc = GLES20.glGetUniformLocation(program, "sTexture");
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    /**
     * Draws textureId on unit 0 over mesh, placed by mvp; the caller's program is in use again
     * afterwards.
     */
    public void draw(int textureId, ShapeMesh mesh, float[] mvp, float[] texMatrix) {
        int[] previous = new int[1];
        // The program in use is saved here so it can be restored at the end of draw.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, previous, 0);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(samplerLoc, 0);
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // Stride 8 is two floats of 4 bytes each, the packing ShapeMesh uses.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, mesh.vertices);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mesh.texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.vertexCount);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        // Unit 0 is left with no 2D texture bound, so a caller that needs a texture on it must
        // bind it again.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(previous[0]);
        // Because glGetError is not read between steps, this reports an error raised anywhere in
        // draw, or left pending before it.
        GlHelper.logStep("draw texture");
    }
}
