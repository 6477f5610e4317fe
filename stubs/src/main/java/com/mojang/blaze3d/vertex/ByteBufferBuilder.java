// Stand-in for blaze3d's byte buffer builder: native memory that vertices are written into, freed on close.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

public class ByteBufferBuilder implements AutoCloseable {
    final ByteBuffer buffer;

    private ByteBufferBuilder(int capacity) {
        buffer = MemoryUtil.memAlloc(capacity);
    }

    public static ByteBufferBuilder exactlySized(int capacity) {
        return new ByteBufferBuilder(capacity);
    }

    @Override
    public void close() {
        MemoryUtil.memFree(buffer);
    }
}
