// Stand-in for blaze3d's OpenGL buffer: a real GL buffer object, whose name is held in handle.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL45C;

public class GlBuffer extends GpuBuffer {
    protected final int handle;
    private boolean closed;

    /** A buffer of size bytes, filled from data when given, else zeroed. */
    public GlBuffer(long size, ByteBuffer data) {
        super(size);
        handle = GL45C.glCreateBuffers();
        if (data != null) GL45C.glNamedBufferData(handle, data, GL15C.GL_DYNAMIC_DRAW);
        else GL45C.glNamedBufferData(handle, size, GL15C.GL_DYNAMIC_DRAW);
    }

    public void write(long offset, ByteBuffer data) {
        GL45C.glNamedBufferSubData(handle, offset, data);
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        GL15C.glDeleteBuffers(handle);
    }
}
