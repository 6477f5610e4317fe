// Stand-in for Minecraft's dynamic uniforms: each draw's transform block written into a GL uniform buffer, one block
// after the other, wrapping round when it is full.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlBuffer;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;
import org.lwjgl.system.MemoryUtil;

public class DynamicUniforms {
    /** ModelViewMat, ColorModulator, ModelOffset (a vec3 padded to 16 bytes), TextureMat. */
    private static final int BLOCK_BYTES = 64 + 16 + 16 + 64;
    private static final int BLOCKS = 4096;

    private final GlBuffer buffer = new GlBuffer((long) BLOCK_BYTES * BLOCKS, null);
    private int next;

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset, Matrix4fc textureMatrix) {
        ByteBuffer data = MemoryUtil.memCalloc(BLOCK_BYTES);
        modelView.get(0, data);
        colorModulator.get(64, data);
        modelOffset.get(80, data);
        textureMatrix.get(96, data);
        long offset = (long) next * BLOCK_BYTES;
        buffer.write(offset, data);
        MemoryUtil.memFree(data);
        next = (next + 1) % BLOCKS;
        return buffer.slice(offset, BLOCK_BYTES);
    }
}
