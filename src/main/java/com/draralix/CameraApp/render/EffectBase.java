package com.draralix.CameraApp.render;

import android.opengl.GLES20;
import android.os.Bundle;

import com.draralix.CameraApp.CameraScreenController;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.CameraApp.overlay.CameraActivity;

import java.io.IOException;

/**
 * A shader effect: its GL program, its panel of controls in the effect tab and the uniforms it
 * sends each frame.
 */
public abstract class EffectBase {

    /** Programs used by the render thread: mainProgram for the preview, effectProgram off-screen. */
    public static class Shader {
        public int mainProgram, effectProgram;
    }

    public final CameraActivity activity;
    public final Shader shader = new Shader();
    public int program;
    private final String name;

    public EffectBase(CameraActivity activity, String name, int iconId) {
        this.activity = activity;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Builds the effect's controls into the screen's effect tab. */
    public abstract void createView(CameraScreenController screen);

    /** Sets {@link #program}; runs on the render thread. */
    public abstract void loadShaders();

    /** Sends the effect's uniforms to program before each draw. */
    public abstract void applyUniforms(int program);

    /** Builds the controls; the screen then loads their saved values into the effect. */
    public void attach(CameraScreenController screen) {
        createView(screen);
    }

    public void init() {
        loadShaders();
        shader.mainProgram = shader.effectProgram = program;
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
        program = shader.mainProgram = shader.effectProgram = 0;
    }

    protected int loadProgram(String fragmentAsset, String vertexAsset) {
        try {
            return GlHelper.createProgram(ScreenUtils.readAssetText(activity, vertexAsset),
                    ScreenUtils.readAssetText(activity, fragmentAsset), name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The controls keep their own values in the preferences, so nothing else is saved. */
    public void save(Bundle outState) {
    }

    public void restoreState(Bundle inState) {
    }

    public void lockCapture() {
    }
}
