/*
 * Gathers ribbon vertices on the client and draws them as a single particle group. Callers push
 * vertices with addVertex into two parallel arrays, one of floats and one of ints, and can reset
 * them with clear, which keeps the arrays for reuse. submit queues the group only when it holds
 * vertices. prepare turns whole groups of four vertices into a QUADS mesh, writes that mesh into
 * the shared particle buffer cache and returns the index count with the transform uniforms. render
 * then reads that cache and the prepared result, binds the pipeline and atlas texture, and issues
 * one indexed draw.
 */
package net.nortemex.immersivewind.particle.windwisps;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collections;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ParticleFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * A simplified particle group renderer that draws pre-built ribbon quads.
 * Accumulates flat vertex data, builds a BufferBuilder in prepare(),
 * and issues a single bindTexture + drawIndexed.
 */
@Environment(EnvType.CLIENT)
public class TrailParticleSubmittable implements SubmitNodeCollector.ParticleGroupRenderer, ParticleGroupRenderState {

    /**
     * Each vertex stores x, y, z, u and v as floats, plus a packed ARGB colour and a light value
     * as ints.
     */
    private static final int FLOATS_PER_VERTEX = 5;
    private static final int INTS_PER_VERTEX = 2;

    private final RenderPipeline pipeline;
    private final Identifier textureAtlas;
    private final boolean translucent;

    /**
     * Vertex i starts at i*5 in floatBuf and at i*2 in intBuf; both arrays grow together and never
     * shrink.
     */
    private float[] floatBuf;
    private int[] intBuf;
    private int vertexCount;

    public TrailParticleSubmittable(RenderPipeline pipeline, Identifier textureAtlas, boolean translucent) {
        this.floatBuf = new float[256 * FLOATS_PER_VERTEX];
        this.intBuf = new int[256 * INTS_PER_VERTEX];
        this.pipeline = pipeline;
        this.textureAtlas = textureAtlas;
        this.translucent = translucent;
    }

    public void addVertex(float x, float y, float z, float u, float v,
                           float r, float g, float b, float a, int light) {
        ensureCapacity(vertexCount + 1);
        int fi = vertexCount * FLOATS_PER_VERTEX;
        floatBuf[fi]     = x;
        floatBuf[fi + 1] = y;
        floatBuf[fi + 2] = z;
        floatBuf[fi + 3] = u;
        floatBuf[fi + 4] = v;
        int ii = vertexCount * INTS_PER_VERTEX;
        intBuf[ii]     = packColor(r, g, b, a);
        intBuf[ii + 1] = light;
        vertexCount++;
    }

    private void ensureCapacity(int requiredVertices) {
        if (requiredVertices * FLOATS_PER_VERTEX > floatBuf.length) {
            // Capacity at least doubles, so a 256-vertex buffer that receives its 257th vertex
            // grows to max(257, 512) = 512 vertices; only the first vertexCount vertices are
            // copied across.
            int newCap = Math.max(requiredVertices, floatBuf.length / FLOATS_PER_VERTEX * 2);
            float[] nf = new float[newCap * FLOATS_PER_VERTEX];
            int[] ni = new int[newCap * INTS_PER_VERTEX];
            System.arraycopy(floatBuf, 0, nf, 0, vertexCount * FLOATS_PER_VERTEX);
            System.arraycopy(intBuf, 0, ni, 0, vertexCount * INTS_PER_VERTEX);
            floatBuf = nf;
            intBuf = ni;
        }
    }

    /**
     * Each channel is scaled to 0..255, truncated and clamped, so 0.5 becomes 127 and 1.2 (306)
     * becomes 255.
     */
    private static int packColor(float r, float g, float b, float a) {
        int ri = clamp255((int)(r * 255));
        int gi = clamp255((int)(g * 255));
        int bi = clamp255((int)(b * 255));
        int ai = clamp255((int)(a * 255));
        return (ai << 24) | (ri << 16) | (gi << 8) | bi; // ARGB order, as setColor(int) takes it
    }

    private static int clamp255(int v) {
        return Math.clamp(v, 0, 255);
    }

    /**
     * Only the counter is reset; the arrays keep their old contents and the next addVertex calls
     * overwrite them.
     */
    public void clear() {
        vertexCount = 0;
    }

    public boolean isEmpty() {
        return vertexCount == 0;
    }

    @Override
    public void submit(@NotNull SubmitNodeCollector queue, @NotNull CameraRenderState cameraRenderState) {
        // An empty group is never queued, so prepare and render are not reached for it.
        if (vertexCount > 0) {
            queue.submitParticleGroup(this);
        }
    }

    @Nullable
    @Override
    public QuadParticleRenderState.PreparedBuffers prepare(
            @NotNull ParticleFeatureRenderer.ParticleBufferCache cachedBuffer, boolean wantTranslucent) {
        // A group takes part only in the pass whose translucency matches its own flag; it returns
        // null in the other pass.
        if (vertexCount == 0 || wantTranslucent != translucent) return null;

        // Any trailing partial quad is dropped: 10 vertices give 8 (two quads), while 3 vertices
        // give 0 and the method returns null.
        int quadVertexCount = (vertexCount / 4) * 4;
        if (quadVertexCount == 0) return null;

        // The byte buffer is sized to exactly the vertices written, and try-with-resources closes
        // it once the mesh has been copied into the cache.
        try (ByteBufferBuilder builder = ByteBufferBuilder.exactlySized(quadVertexCount * DefaultVertexFormat.PARTICLE.getVertexSize())) {
            BufferBuilder bufferBuilder = new BufferBuilder(builder, VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            for (int i = 0; i < quadVertexCount; i++) {
                int fi = i * FLOATS_PER_VERTEX;
                int ii = i * INTS_PER_VERTEX;
                bufferBuilder.addVertex(floatBuf[fi], floatBuf[fi + 1], floatBuf[fi + 2])
                        .setUv(floatBuf[fi + 3], floatBuf[fi + 4])
                        .setColor(intBuf[ii])
                        .setLight(intBuf[ii + 1]);
            }
            try (MeshData mesh = bufferBuilder.build()) {
                if (mesh == null) return null;
                cachedBuffer.write(mesh.vertexBuffer());
                int indexCount = mesh.drawState().indexCount();
                RenderSystem.AutoStorageIndexBuffer autoIndices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
                // Requests the shared sequential quad index buffer for this index count here in
                // prepare, ahead of render asking for it again.
                autoIndices.getBuffer(indexCount);
                // The transform uses the current model-view matrix, a white colour modulator, a
                // zero offset and an identity texture matrix, so vertex colours and positions pass
                // through unchanged.
                GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
                        RenderSystem.getModelViewMatrix(),
                        new Vector4f(1.0F, 1.0F, 1.0F, 1.0F),
                        new Vector3f(),
                        new Matrix4f()
                );

                return new QuadParticleRenderState.PreparedBuffers(indexCount, dynamicTransforms, Collections.emptyMap());
            }
        }
    }

    @Override
    public void render(QuadParticleRenderState.@NotNull PreparedBuffers prepared,
                        ParticleFeatureRenderer.@NotNull ParticleBufferCache bufferCache,
                        @NotNull RenderPass renderPass, @NotNull TextureManager textureManager) {
        RenderSystem.AutoStorageIndexBuffer autoIndices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // Relies on prepare having already written this group's vertices into the same buffer
        // cache.
        renderPass.setVertexBuffer(0, bufferCache.get());
        // The sequential index buffer must cover prepared.indexCount, the same count that prepare
        // read from the mesh.
        renderPass.setIndexBuffer(autoIndices.getBuffer(prepared.indexCount()), autoIndices.type());
        renderPass.setUniform("DynamicTransforms", prepared.dynamicTransforms());
        renderPass.setPipeline(this.pipeline);
        // The atlas texture is looked up by identifier on every render, and its view and sampler
        // are bound to Sampler0.
        AbstractTexture texture = textureManager.getTexture(this.textureAtlas);
        renderPass.bindTexture("Sampler0", texture.getTextureView(), texture.getSampler());
        // Draws every prepared index from offset 0 as a single instance.
        renderPass.drawIndexed(0, 0, prepared.indexCount(), 1);
    }
}
