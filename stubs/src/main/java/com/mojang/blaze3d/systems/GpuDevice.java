// Stand-in for blaze3d's GPU device: makes buffers, which are real GL buffers, and the command encoder.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlBuffer;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GlBuffer(data.remaining(), data);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GlBuffer(size, null);
    }

    public CommandEncoder createCommandEncoder() { return encoder; }
}
