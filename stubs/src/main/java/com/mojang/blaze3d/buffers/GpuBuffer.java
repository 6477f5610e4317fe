// Stand-in for blaze3d's GPU buffer: a buffer on the device, with its size and what it may be used for.
package com.mojang.blaze3d.buffers;

public abstract class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;

    private final int usage;
    private final long size;

    protected GpuBuffer(int usage, long size) {
        this.usage = usage;
        this.size = size;
    }

    public int usage() { return usage; }
    public long size() { return size; }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size); }
    public GpuBufferSlice slice(long offset, long length) { return new GpuBufferSlice(this, offset, length); }

    public abstract boolean isClosed();

    @Override
    public abstract void close();
}
