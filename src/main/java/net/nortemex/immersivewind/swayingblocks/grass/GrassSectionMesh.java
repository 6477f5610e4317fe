/*
 * Holds the GPU buffers for one 16-block section of grass: a zero-filled vertex buffer with 16
 * vertices per blade, an input buffer of 17 floats per blade with positions relative to the
 * section origin, and a state buffer of two 4-byte values per blade. build works out the origin
 * from the section key and creates all three buffers. When a previous mesh has the same blade
 * count, build takes over that mesh's state buffer, so its contents carry over. refreshInput
 * replaces only the input buffer, and close releases the buffers this instance owns.
 */
package net.nortemex.immersivewind.swayingblocks.grass;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.core.SectionPos;

import org.lwjgl.system.MemoryUtil;

public final class GrassSectionMesh implements AutoCloseable {
    /**
     * Blade sizing constants; INPUT_FLOATS_PER_BLADE must equal the number of putFloat calls per
     * instance in buildInput (17).
     */
    public static final int VERTS_PER_BLADE = 16;
    public static final int INDICES_PER_BLADE = 24;
    public static final int INPUT_FLOATS_PER_BLADE = 17;

    private final GpuBuffer buffer;

    private final GpuBuffer state;

    /**
     * Cleared when a newer mesh takes over the state buffer, so that close on this instance leaves
     * the shared buffer alive.
     */
    private boolean ownsState = true;

    private GpuBuffer input;
    private final int bladeCount;
    private final int vertexBytes;
    private final int indexCount;
    private final float originX;
    private final float originY;
    private final float originZ;

    private GrassSectionMesh(GpuBuffer buffer, GpuBuffer input, GpuBuffer state, int bladeCount, int vertexBytes,
                             int indexCount, float originX, float originY, float originZ) {
        this.buffer = buffer;
        this.state = state;
        this.input = input;
        this.bladeCount = bladeCount;
        this.vertexBytes = vertexBytes;
        this.indexCount = indexCount;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    public static int vertexStride() {
        return GrassVertexFormat.stride();
    }

    public GpuBuffer buffer() {
        return buffer;
    }

    public GpuBuffer input() {
        return input;
    }

    public GpuBuffer state() {
        return state;
    }

    /**
     * Builds the new input buffer before closing the old one, so input is never left pointing at a
     * closed buffer. The float origins hold whole section coordinates, so the int casts lose
     * nothing.
     */
    public void refreshInput(List<GrassRenderer.GrassInstanceData> instances) {
        GpuBuffer next = buildInput(instances, (int) originX, (int) originY, (int) originZ);
        if (input != null) input.close();
        input = next;
    }

    public int bladeCount() {
        return bladeCount;
    }

    public int indexCount() {
        return indexCount;
    }

    public float originX() {
        return originX;
    }

    public float originY() {
        return originY;
    }

    public float originZ() {
        return originZ;
    }

    public static GrassSectionMesh build(long sectionKey, List<GrassRenderer.GrassInstanceData> instances) {
        return build(sectionKey, instances, null);
    }

    /**
     * Returns null for an empty list. previous must still be open, because its state buffer may be
     * taken over and its ownsState flag is cleared.
     */
    public static GrassSectionMesh build(long sectionKey, List<GrassRenderer.GrassInstanceData> instances, GrassSectionMesh previous) {
        if (instances.isEmpty()) return null;

        // Shifting left by 4 turns a section coordinate into the block coordinate of its minimum
        // corner; for example, section x 3 gives origin 48 and section x -1 gives -16.
        int originX = SectionPos.x(sectionKey) << 4;
        int originY = SectionPos.y(sectionKey) << 4;
        int originZ = SectionPos.z(sectionKey) << 4;

        // For example, 10 blades give 160 vertices and 160 * stride bytes; with a 28-byte stride
        // that is 4480 bytes.
        int vertexCount = instances.size() * VERTS_PER_BLADE;
        int bytes = vertexCount * vertexStride();
        // memCalloc zero-fills the buffer, so the vertex buffer starts out all zeros. Nothing in
        // this class writes vertex data into it afterwards.
        ByteBuffer blank = MemoryUtil.memCalloc(bytes);
        GpuBuffer buffer;
        try {
            buffer = RenderSystem.getDevice().createBuffer(() -> "immersivewind:grass_section",
                    GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, blank);
        } finally {
            // The native staging memory is freed whether or not createBuffer throws.
            MemoryUtil.memFree(blank);
        }

        GpuBuffer input = buildInput(instances, originX, originY, originZ);

        // Reuse the previous sway state when the blade layout is unchanged
        GpuBuffer state;
        // Only the blade count is compared, so a layout with the same number of blades in a
        // different order still reuses the old state.
        if (previous != null && previous.state != null && previous.bladeCount == instances.size()) {
            state = previous.state;
            previous.ownsState = false;
        } else {
            state = buildState(instances.size());
        }

        return new GrassSectionMesh(buffer, input, state, instances.size(), bytes,
                instances.size() * INDICES_PER_BLADE, originX, originY, originZ);
    }

    private static GpuBuffer buildState(int bladeCount) {
        // Two 4-byte values per blade, so 10 blades need 80 zeroed bytes.
        ByteBuffer zeroed = MemoryUtil.memCalloc(bladeCount * 2 * 4);
        try {
            return RenderSystem.getDevice().createBuffer(() -> "immersivewind:grass_state",
                    GpuBuffer.USAGE_COPY_DST, zeroed);
        } finally {
            MemoryUtil.memFree(zeroed);
        }
    }

    private static GpuBuffer buildInput(List<GrassRenderer.GrassInstanceData> instances, int originX, int originY, int originZ) {
        // 68 bytes per blade (17 floats * 4 bytes).
        ByteBuffer data = MemoryUtil.memAlloc(instances.size() * INPUT_FLOATS_PER_BLADE * Float.BYTES);
        try {
            for (GrassRenderer.GrassInstanceData inst : instances) {
                // The +0.5 on x and z centres the blade in its block column before the position is
                // made relative to the section origin; y gets no such offset.
                data.putFloat(inst.x() + inst.offsetX() + 0.5f - originX);
                data.putFloat(inst.y() + inst.offsetY() - originY);
                data.putFloat(inst.z() + inst.offsetZ() + 0.5f - originZ);
                data.putFloat(inst.minU());
                data.putFloat(inst.maxU());
                data.putFloat(inst.minV());
                data.putFloat(inst.maxV());
                data.putFloat(inst.r());
                data.putFloat(inst.g());
                data.putFloat(inst.b());
                data.putFloat(inst.strengthMult());
                data.putFloat(inst.posHash());
                data.putFloat(inst.baseBend());
                data.putFloat(inst.light());
                data.putFloat(inst.blockId());
                data.putFloat(inst.vineSegment());
                data.putFloat(inst.plantSpan());
            }
            // flip sets the limit to the bytes written, so createBuffer uploads exactly
            // instances.size() * 68 bytes.
            data.flip();
            return RenderSystem.getDevice().createBuffer(() -> "immersivewind:grass_input",
                    GpuBuffer.USAGE_COPY_DST, data);
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    @Override
    public void close() {
        buffer.close();
        if (input != null) input.close();
        // The state buffer is skipped when a later build took it over, which avoids closing it
        // twice.
        if (state != null && ownsState) state.close();
    }
}
