// Stand-in for Minecraft's particle feature renderer: draws the submitted particle groups, the opaque pass first, each
// group from its own vertex buffer cache in a render pass on the main target.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureManager;

public class ParticleFeatureRenderer {
    private final Map<SubmitNodeCollector.ParticleGroupRenderer, ParticleBufferCache> caches = new IdentityHashMap<>();

    public void render(List<SubmitNodeCollector.ParticleGroupRenderer> groups, TextureManager textureManager) {
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        for (boolean translucent : new boolean[] {false, true}) {
            for (SubmitNodeCollector.ParticleGroupRenderer group : groups) {
                ParticleBufferCache cache = caches.computeIfAbsent(group, g -> new ParticleBufferCache());
                QuadParticleRenderState.PreparedBuffers prepared = group.prepare(cache, translucent);
                if (prepared == null) continue;
                try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Particles",
                        target.getColorTextureView(), OptionalInt.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
                    RenderSystem.bindDefaultUniforms(pass);
                    group.render(prepared, cache, pass, textureManager);
                }
                // Reports the group's quad count to the host, at six indices per quad (120 indices
                // give 20). Minecraft's particle renderer makes no such report.
                HostSummary.particleGroupDrawn(prepared.indexCount() / 6);
            }
        }
    }

    /** A group's vertex buffer, made larger when the vertices written do not fit. */
    public static class ParticleBufferCache {
        private GpuBuffer buffer;

        public void write(ByteBuffer vertices) {
            if (buffer == null || buffer.size() < vertices.remaining()) {
                if (buffer != null) buffer.close();
                buffer = RenderSystem.getDevice().createBuffer(() -> "Particle vertices", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                        vertices.remaining());
            }
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(0, vertices.remaining()), vertices);
        }

        public GpuBuffer get() { return buffer; }
    }
}
