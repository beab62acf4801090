/*
 * Render-thread GL helpers. logStep reads one pending GL error, counts it in errorCount and logs
 * it with label and the step name as a prefix. createProgram compiles the vertex shader, then the
 * fragment shader, links both and returns the program id. It throws with the GL info log on any
 * failure.
 */
package com.draralix.CameraApp.render;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL helpers of the render thread: error checks after each draw step and program building.
 */
public class GlHelper {
    private static final String TAG = "GlHelper";
    public static CameraRenderer currentRenderer;
    public static int errorCount;
    public static String label = "";

    /** Logs a pending GL error, naming the step that raised it. */
    public static void logStep(String step) {
        // glGetError returns one error flag per call, so any further pending errors surface at
        // later calls.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            errorCount++;
            Log.w(TAG, label + step + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Same as logStep; the message serves as the step name.
     */
    public static void log(String message) {
        logStep(message);
    }

    /**
     * Compiles both shaders and links them; throws with the GL info log when either fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource, String name) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource, name);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource, name);
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            throw new RuntimeException(name + ": glCreateProgram failed");
        }
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Shader objects are deleted once linking is done, whether it succeeded or not; while
        // still attached they are freed together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] != GLES20.GL_TRUE) {
            String info = GLES20.glGetProgramInfoLog(program);
            // The failed program is deleted before throwing, so no id is handed back.
            GLES20.glDeleteProgram(program);
            throw new RuntimeException(name + ": link failed: " + info);
        }
        return program;
    }

    private static int compile(int type, String source, String name) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new RuntimeException(name + ": glCreateShader failed");
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 is GL_FALSE; the info log is read before the shader is deleted.
        if (status[0] == 0) {
            String info = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException(name + ": compile failed: " + info);
        }
        return shader;
    }
}
