/*
 * Builds the GPU buffers for one section's campfires. A zero-filled vertex buffer is sized for
 * eight vertices per campfire and created with vertex and copy-destination usage. A separate input
 * buffer packs 14 floats per campfire, with positions made relative to the section's block origin.
 * The mesh owns both buffers and close releases them. refreshInput swaps only the input buffer and
 * keeps the vertex buffer, count and origin.
 */
package net.nortemex.immersivewind.swayingblocks.campfire;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.nortemex.immersivewind.swayingblocks.grass.GrassVertexFormat;

import org.lwjgl.system.MemoryUtil;

/**
 * Section-local campfire mesh: a zeroed vertex buffer plus a per-campfire input buffer
 * holding positions relative to the section origin.
 */
public final class CampfireSectionMesh implements AutoCloseable {

    /**
     * Two quads per campfire give 8 vertices and 12 indices, with 6 indices for each quad's two
     * triangles.
     */
    public static final int QUADS_PER_CAMPFIRE = 2;
    public static final int VERTS_PER_CAMPFIRE = QUADS_PER_CAMPFIRE * 4;
    public static final int INDICES_PER_CAMPFIRE = QUADS_PER_CAMPFIRE * 6;
    /** Floats per campfire in the input buffer, one per CampfireInstanceData component. */
    public static final int INPUT_FLOATS_PER_CAMPFIRE = 14;

    private final GpuBuffer buffer;
    /**
     * Not final because refreshInput replaces it.
     */
    private GpuBuffer input;
    private final int count;
    private final int indexCount;
    /**
     * The section's block origin, always a multiple of 16, stored as float.
     */
    private final float originX;
    private final float originY;
    private final float originZ;

    private CampfireSectionMesh(GpuBuffer buffer, GpuBuffer input, int count, int indexCount,
                                float originX, float originY, float originZ) {
        this.buffer = buffer;
        this.input = input;
        this.count = count;
        this.indexCount = indexCount;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    public GpuBuffer buffer() { return buffer; }
    public GpuBuffer input() { return input; }
    public int count() { return count; }
    public int indexCount() { return indexCount; }
    public float originX() { return originX; }
    public float originY() { return originY; }
    public float originZ() { return originZ; }

    /**
     * Returns null for an empty list, so callers must handle a missing mesh. Three campfires give
     * 24 zeroed vertices and 36 indices.
     */
    public static CampfireSectionMesh build(long sectionKey, List<CampfireRenderer.CampfireInstanceData> instances) {
        if (instances.isEmpty()) return null;
        int originX = SectionPos.x(sectionKey) << 4;
        int originY = SectionPos.y(sectionKey) << 4;
        int originZ = SectionPos.z(sectionKey) << 4;
        // memCalloc zero-fills the staging memory, and the finally block frees it whether buffer
        // creation succeeds or throws.
        ByteBuffer blank = MemoryUtil.memCalloc(instances.size() * VERTS_PER_CAMPFIRE * GrassVertexFormat.stride());
        try {
            GpuBuffer built = RenderSystem.getDevice().createBuffer(() -> "immersivewind:campfire_section", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, blank);
            GpuBuffer builtInput = buildInput(instances, originX, originY, originZ);
            return new CampfireSectionMesh(built, builtInput, instances.size(), instances.size() * INDICES_PER_CAMPFIRE,
                    originX, originY, originZ);
        } finally {
            MemoryUtil.memFree(blank);
        }
    }

    private static GpuBuffer buildInput(List<CampfireRenderer.CampfireInstanceData> instances, int originX, int originY, int originZ) {
        // memAlloc does not zero the memory, but the loop writes every byte: 14 floats of 4 bytes
        // each per instance.
        ByteBuffer data = MemoryUtil.memAlloc(instances.size() * INPUT_FLOATS_PER_CAMPFIRE * Float.BYTES);
        try {
            for (CampfireRenderer.CampfireInstanceData inst : instances) {
                // A campfire at x = 35 in section x 2 (origin 32) is stored as 3, which keeps the
                // stored values small.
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
                data.putFloat(inst.blockId());
            }
            // flip sets the limit to the bytes written and rewinds to position 0, so createBuffer
            // reads the data from its start.
            data.flip();
            return RenderSystem.getDevice().createBuffer(() -> "immersivewind:campfire_input", GpuBuffer.USAGE_COPY_DST, data);
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    /** Replaces the input buffer; the mesh buffer is kept. */
    public void refreshInput(List<CampfireRenderer.CampfireInstanceData> instances) {
        // Casting back to int is exact because the origins were stored from ints.
        GpuBuffer next = buildInput(instances, (int) originX, (int) originY, (int) originZ);
        // The new buffer is built before the old one is closed, so if building throws, the
        // previous input stays in place.
        if (input != null) input.close();
        input = next;
    }

    @Override
    public void close() {
        buffer.close();
        if (input != null) input.close();
    }
}
