/*
 * Turns the lanterns of one section into GPU buffers for a merged mesh. build fetches each
 * lantern's baked model quads and writes one 16-float record per vertex, with positions relative
 * to the section's minimum corner. It also allocates a zero-filled output vertex buffer sized by
 * the grass vertex stride and creates the params buffer that updateSway fills with five floats per
 * lantern. Each vertex record stores its instance's position in the list as the lantern index, so
 * updateSway must get the instances in the same order as build. close releases all three buffers.
 */
package net.nortemex.immersivewind.swayingblocks.lanterns;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.swayingblocks.grass.GrassVertexFormat;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.lwjgl.system.MemoryUtil;

/**
 * Merged lantern mesh buffers for one section. This snapshots the lantern
 * model's baked quads (4 vertices each).
 *
 * Three buffers per section:
 * - Output vertex buffer, zero-filled, sized for the grass vertex format.
 * - Input buffer: static per-vertex records (pos, uv, sprite center uv,
 *        normal, tint, packed light, blockId, lantern index).
 * - Lantern params buffer: per-lantern sway parameters.
 */
public final class LanternSectionMesh implements AutoCloseable {

    /** Floats per input vertex record. */
    public static final int INPUT_FLOATS_PER_VERTEX = 16;

    /** Per-lantern params (local position xyz, swayTicks, posHash). */
    public static final int LANTERN_FLOATS = 5;

    /**
     * Output vertex buffer, zero-filled at creation and sized vertexCount times the grass vertex
     * stride; it is the only buffer created with vertex usage.
     */
    private final GpuBuffer buffer;
    private final GpuBuffer input;
    private final GpuBuffer lanterns;
    /**
     * Four vertices per quad, while indexCount holds six per quad for two triangles.
     */
    private final int vertexCount;
    private final int indexCount;
    private final int lanternCount;
    /**
     * Minimum block corner of the section; every stored position is relative to it.
     */
    private final float originX;
    private final float originY;
    private final float originZ;

    private LanternSectionMesh(GpuBuffer buffer, GpuBuffer input, GpuBuffer lanterns, int vertexCount, int indexCount, int lanternCount, float originX, float originY, float originZ) {
        this.buffer = buffer;
        this.input = input;
        this.lanterns = lanterns;
        this.vertexCount = vertexCount;
        this.indexCount = indexCount;
        this.lanternCount = lanternCount;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    public GpuBuffer buffer() {
        return buffer;
    }

    public GpuBuffer input() {
        return input;
    }

    public GpuBuffer lanterns() {
        return lanterns;
    }

    public int vertexCount() {
        return vertexCount;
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

    /** Gathers the baked quads for one lantern instance (cull-face + null faces). */
    private static List<BakedQuad> collectQuads(LanternRenderer.LanternInstanceData inst) {
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(inst.state);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // Seeding with the lantern's packed position makes the random part selection repeatable
        // for the same block.
        model.collectParts(RandomSource.create(inst.posKey()), parts);

        List<BakedQuad> quads = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            // Faces for all six cull directions plus the unculled list are gathered without any
            // culling, so hidden faces are included too.
            for (Direction dir : Direction.values()) {
                quads.addAll(part.getQuads(dir));
            }
            quads.addAll(part.getQuads(null));
        }
        return quads;
    }

    /**
     * Builds the merged mesh for the given lanterns (all in one section). Returns
     * null when there is nothing to render. Each vertex carries its lantern's
     * packed light, its sprite's center uv, the block id and the lantern index.
     */
    public static LanternSectionMesh build(long sectionKey, List<LanternRenderer.LanternInstanceData> instances) {
        if (instances.isEmpty()) {
            return null;
        }

        int originX = SectionPos.x(sectionKey) << 4;
        int originY = SectionPos.y(sectionKey) << 4;
        int originZ = SectionPos.z(sectionKey) << 4;

        List<List<BakedQuad>> perLantern = new ArrayList<>(instances.size());
        int vertexCount = 0;
        for (LanternRenderer.LanternInstanceData inst : instances) {
            List<BakedQuad> quads = collectQuads(inst);
            perLantern.add(quads);
            vertexCount += quads.size() * 4;
        }
        // Models that yield no quads leave nothing to draw, and returning null here avoids
        // creating zero-sized buffers.
        if (vertexCount == 0) {
            return null;
        }

        // Each quad draws as two triangles: 2 lanterns with 10 quads each give 80 vertices and 120
        // indices.
        int indexCount = vertexCount / 4 * 6;

        // 16 floats of 4 bytes make 64 bytes per vertex, so the 80-vertex example needs 5120
        // bytes.
        ByteBuffer data = MemoryUtil.memAlloc(vertexCount * INPUT_FLOATS_PER_VERTEX * Float.BYTES);
        try {
            for (int i = 0; i < instances.size(); i++) {
                LanternRenderer.LanternInstanceData inst = instances.get(i);
                // The lantern's offset from the section corner, added to each model-space vertex
                // position.
                float baseX = inst.x - originX;
                float baseY = inst.y - originY;
                float baseZ = inst.z - originZ;
                float blockId = IrisCompat.blockIdFor(inst.state);

                for (BakedQuad quad : perLantern.get(i)) {
                    TextureAtlasSprite sprite = quad.materialInfo().sprite();
                    // Centre of the quad's sprite in atlas coordinates, repeated on all four
                    // vertices of the quad.
                    float midU = (sprite.getU0() + sprite.getU1()) * 0.5f;
                    float midV = (sprite.getV0() + sprite.getV1()) * 0.5f;
                    Vector3f normal = geometricNormal(quad);

                    for (int v = 0; v < 4; v++) {
                        Vector3fc pos = quad.position(v);
                        long packedUv = quad.packedUV(v);
                        // Record order must match INPUT_FLOATS_PER_VERTEX: position 3, uv 2,
                        // sprite centre 2, normal 3, tint 3 fixed at white, then light, block id
                        // and lantern index, for 16 in all.
                        data.putFloat(baseX + pos.x());
                        data.putFloat(baseY + pos.y());
                        data.putFloat(baseZ + pos.z());
                        data.putFloat(UVPair.unpackU(packedUv));
                        data.putFloat(UVPair.unpackV(packedUv));
                        data.putFloat(midU);
                        data.putFloat(midV);
                        data.putFloat(normal.x());
                        data.putFloat(normal.y());
                        data.putFloat(normal.z());
                        data.putFloat(1.0f);
                        data.putFloat(1.0f);
                        data.putFloat(1.0f);
                        data.putFloat(inst.light);
                        data.putFloat(blockId);
                        data.putFloat(i);
                    }
                }
            }
            // flip sets the limit to the bytes written, so the upload covers exactly the records.
            data.flip();

            GpuBuffer input = RenderSystem.getDevice().createBuffer(
                    () -> "immersivewind:lantern_input",
                    GpuBuffer.USAGE_COPY_DST,
                    data
            );

            // memCalloc zero-fills the output buffer's starting contents, and the host copy is
            // freed as soon as the GPU buffer exists.
            ByteBuffer blank = MemoryUtil.memCalloc(vertexCount * GrassVertexFormat.stride());
            GpuBuffer buffer;
            try {
                buffer = RenderSystem.getDevice().createBuffer(
                        () -> "immersivewind:lantern_section",
                        GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                        blank
                );
            } finally {
                MemoryUtil.memFree(blank);
            }

            // Created empty with 5 floats per lantern, so 3 lanterns give 60 bytes; updateSway
            // below fills it.
            GpuBuffer lanterns = RenderSystem.getDevice().createBuffer(
                    () -> "immersivewind:lantern_params",
                    GpuBuffer.USAGE_COPY_DST,
                    (long) instances.size() * LANTERN_FLOATS * Float.BYTES
            );

            LanternSectionMesh mesh = new LanternSectionMesh(buffer, input, lanterns, vertexCount, indexCount, instances.size(), originX, originY, originZ);
            mesh.updateSway(instances);
            return mesh;
        } finally {
            // The host-side input records are freed on every path, whether the upload succeeded or
            // threw.
            MemoryUtil.memFree(data);
        }
    }

    /** Geometric face normal from the first triangle. */
    private static Vector3f geometricNormal(BakedQuad quad) {
        Vector3fc p0 = quad.position(0);
        Vector3fc p1 = quad.position(1);
        Vector3fc p2 = quad.position(2);

        Vector3f edge1 = new Vector3f(p1.x() - p0.x(), p1.y() - p0.y(), p1.z() - p0.z());
        Vector3f edge2 = new Vector3f(p2.x() - p0.x(), p2.y() - p0.y(), p2.z() - p0.z());
        // For example, p0 (0,0,0), p1 (1,0,0) and p2 (1,0,1) give edges (1,0,0) and (1,0,1) and
        // the cross product (0,-1,0), so the vertex winding sets the sign.
        Vector3f cross = edge1.cross(edge2);
        // A near-zero cross product means a degenerate triangle, so up is returned instead of
        // normalizing a zero vector.
        if (cross.lengthSquared() < 1.0E-9f) {
            return new Vector3f(0.0f, 1.0f, 0.0f);
        }
        return cross.normalize();
    }

    /**
     * Re-uploads the per-lantern params (local position, swayTicks, posHash);
     * the input records stay static.
     */
    public void updateSway(List<LanternRenderer.LanternInstanceData> instances) {
        // The count is clamped to the buffer's lantern count so a longer list cannot overrun it;
        // with a shorter list, the remaining slots keep the zeros from memCalloc.
        int count = Math.min(lanternCount, instances.size());
        ByteBuffer data = MemoryUtil.memCalloc(lanternCount * LANTERN_FLOATS * Float.BYTES);
        try {
            for (int i = 0; i < count; i++) {
                LanternRenderer.LanternInstanceData inst = instances.get(i);
                data.putFloat(inst.x - originX);
                data.putFloat(inst.y - originY);
                data.putFloat(inst.z - originZ);
                data.putFloat(inst.swayTicks);
                data.putFloat(inst.posHash);
            }
            // The limit is the full buffer size rather than the bytes written, so the zeroed tail
            // is uploaded too: lanternCount 3 with 2 instances writes 40 bytes and uploads 60.
            data.position(0).limit(lanternCount * LANTERN_FLOATS * Float.BYTES);
            // Writes into the existing params buffer through a command encoder; the buffer is not
            // reallocated.
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(lanterns.slice(), data);
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    @Override
    public void close() {
        // Closes all three GPU buffers, after which the mesh's buffers must not be used.
        buffer.close();
        if (input != null) {
            input.close();
        }
        if (lanterns != null) {
            lanterns.close();
        }
    }
}
