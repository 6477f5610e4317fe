// Stand-in for blaze3d's buffer builder: writes each vertex's elements in the order they are set (which must be the
// format's order) and builds the mesh of the vertices written.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;

public class BufferBuilder {
    private final ByteBuffer buffer;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder builder, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = builder.buffer;
        this.mode = mode;
        this.format = format;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        checkVertexComplete();
        vertices++;
        buffer.putFloat(x).putFloat(y).putFloat(z);
        return this;
    }

    public BufferBuilder setUv(float u, float v) {
        buffer.putFloat(u).putFloat(v);
        return this;
    }

    /** ARGB, stored as the bytes red, green, blue, alpha. */
    public BufferBuilder setColor(int argb) {
        buffer.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
        return this;
    }

    /** Packed light: block light in the low short, sky light in the high one. */
    public BufferBuilder setLight(int packedLight) {
        buffer.putShort((short) packedLight).putShort((short) (packedLight >>> 16));
        return this;
    }

    private void checkVertexComplete() {
        if (buffer.position() != vertices * format.getVertexSize()) throw new IllegalStateException("Missing elements in vertex");
    }

    /** The mesh of the vertices written, or null when there are none. */
    public @Nullable MeshData build() {
        checkVertexComplete();
        if (vertices == 0) return null;
        int indexCount = mode == VertexFormat.Mode.QUADS ? vertices / 4 * 6 : vertices;
        return new MeshData(buffer.slice(0, buffer.position()), new MeshData.DrawState(format, vertices, indexCount, mode));
    }
}
