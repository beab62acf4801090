/*
 * Holds a full-screen quad as direct float buffers in native byte order, the form
 * glVertexAttribPointer reads. The constructor builds this rectangle whatever type it is given.
 */
package com.draralix.CameraApp.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a shape, drawn as a triangle strip.
 */
public class ShapeMesh {
    public enum ShapeType { FULL_RECTANGLE }

    /**
     * Bottom-left, bottom-right, top-left, top-right: this order forms two triangles as a strip.
     */
    private static final float[] RECTANGLE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * v is flipped, so bottom vertices get v=1 and the texture's first row appears at the top.
     */
    private static final float[] RECTANGLE_TEX = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    final FloatBuffer vertices;
    final FloatBuffer texCoords;
    final int vertexCount;

    public ShapeMesh(ShapeType type) {
        vertices = asBuffer(RECTANGLE);
        texCoords = asBuffer(RECTANGLE_TEX);
        vertexCount = RECTANGLE.length / 2;
    }

    private static FloatBuffer asBuffer(float[] values) {
        // 4 bytes per float; position goes back to 0 so GL reads from the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }
}
