// Stand-in for blaze3d's GPU buffer: a buffer on the device, with its size; the usage flags say what it may be used for.
package com.mojang.blaze3d.buffers;

public abstract class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;

    private final long size;

    protected GpuBuffer(long size) {
        this.size = size;
    }

    public long size() { return size; }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size); }
    public GpuBufferSlice slice(long offset, long length) { return new GpuBufferSlice(this, offset, length); }

    @Override
    public abstract void close();
}
