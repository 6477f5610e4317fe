/*
 * Holds the GPU buffers for one section's fire: a zero-filled vertex buffer sized for eight quads
 * per fire, and an input buffer of per-fire floats whose positions are relative to the section
 * origin. build creates both from a FireRenderer instance list, refreshInput replaces the input
 * buffer, and close releases them.
 */
package net.nortemex.immersivewind.swayingblocks.fire;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.nortemex.immersivewind.swayingblocks.grass.GrassVertexFormat;

import org.lwjgl.system.MemoryUtil;

public final class FireSectionMesh implements AutoCloseable {
    /**
     * Eight quads give 32 vertices per fire and, at six indices per quad, 48 indices.
     */
    public static final int QUADS_PER_FIRE = 8;
    public static final int VERTS_PER_FIRE = QUADS_PER_FIRE * 4;
    public static final int INDICES_PER_FIRE = QUADS_PER_FIRE * 6;
    /**
     * One float per FireInstanceData component.
     */
    public static final int INPUT_FLOATS_PER_FIRE = 15;

    private final GpuBuffer buffer;
    /**
     * Not final because refreshInput replaces it.
     */
    private GpuBuffer input;
    private final int fireCount;
    private final int indexCount;
    private final float originX;
    private final float originY;
    private final float originZ;

    private FireSectionMesh(GpuBuffer buffer, GpuBuffer input, int fireCount, int indexCount,
                            float originX, float originY, float originZ) {
        this.buffer = buffer;
        this.input = input;
        this.fireCount = fireCount;
        this.indexCount = indexCount;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    public GpuBuffer buffer()  { return buffer; }
    public GpuBuffer input()   { return input; }
    public int fireCount()     { return fireCount; }
    public int indexCount()    { return indexCount; }
    public float originX()     { return originX; }
    public float originY()     { return originY; }
    public float originZ()     { return originZ; }

    /**
     * Returns null for an empty list, so a caller has to read null as no mesh. Otherwise it makes
     * a zeroed vertex buffer of 32 vertices of GrassVertexFormat.stride() bytes per fire, usable
     * as a vertex source and copy target, together with the input buffer.
     */
    public static FireSectionMesh build(long sectionKey, List<FireRenderer.FireInstanceData> instances) {
        if (instances.isEmpty()) return null;

        int originX = SectionPos.x(sectionKey) << 4;
        int originY = SectionPos.y(sectionKey) << 4;
        int originZ = SectionPos.z(sectionKey) << 4;

        int bytes = instances.size() * VERTS_PER_FIRE * GrassVertexFormat.stride();
        // Zeroed native memory serves only as the starting contents and is freed in finally,
        // whether or not buffer creation throws.
        ByteBuffer blank = MemoryUtil.memCalloc(bytes);
        try {
            GpuBuffer buffer = RenderSystem.getDevice().createBuffer(
                    () -> "immersivewind:fire_section",
                    GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                    blank);
            GpuBuffer input = buildInput(instances, originX, originY, originZ);
            return new FireSectionMesh(buffer, input, instances.size(), instances.size() * INDICES_PER_FIRE,
                    originX, originY, originZ);
        } finally {
            MemoryUtil.memFree(blank);
        }
    }

    private static GpuBuffer buildInput(List<FireRenderer.FireInstanceData> instances,
                                         int originX, int originY, int originZ) {
        // Positions are stored relative to the section's lowest corner: a fire at block x 50 in
        // section 3 (origin 48) stores 2.
        java.nio.ByteBuffer data = MemoryUtil.memAlloc(instances.size() * INPUT_FLOATS_PER_FIRE * Float.BYTES);
        try {
            for (FireRenderer.FireInstanceData inst : instances) {
                data.putFloat(inst.x() - originX);
                data.putFloat(inst.y() - originY);
                data.putFloat(inst.z() - originZ);
                data.putFloat(inst.minU());
                data.putFloat(inst.maxU());
                data.putFloat(inst.minV());
                data.putFloat(inst.maxV());
                data.putFloat(inst.r());
                data.putFloat(inst.g());
                data.putFloat(inst.b());
                data.putFloat(inst.strengthMult());
                data.putFloat(inst.posHash());
                data.putFloat(inst.light());
                data.putFloat(inst.faceMask());
                data.putFloat(inst.blockId());
            }
            // flip sets the limit to the bytes written, so only the filled part is handed to
            // createBuffer.
            data.flip();
            return RenderSystem.getDevice().createBuffer(
                    () -> "immersivewind:fire_input",
                    GpuBuffer.USAGE_COPY_DST,
                    data);
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    public void refreshInput(List<FireRenderer.FireInstanceData> instances) {
        // The new buffer is built before the old one is closed, so a failure leaves the current
        // input in place. The origin casts back to int exactly because it was built from ints. The
        // vertex buffer and counts stay as they were built.
        GpuBuffer next = buildInput(instances, (int) originX, (int) originY, (int) originZ);
        if (this.input != null) this.input.close();
        this.input = next;
    }

    @Override
    public void close() {
        // Frees both GPU buffers; the mesh must not be used after this.
        buffer.close();
        if (input != null) input.close();
    }
}
