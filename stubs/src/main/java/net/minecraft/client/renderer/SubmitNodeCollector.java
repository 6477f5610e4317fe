// Stand-in for Minecraft's submit node collector: takes what a frame's render states submit to be drawn; here the
// particle groups, which the particle feature renderer prepares and draws.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderPass;

import net.minecraft.client.renderer.feature.ParticleFeatureRenderer;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureManager;

import org.jetbrains.annotations.Nullable;

public interface SubmitNodeCollector {
    void submitParticleGroup(ParticleGroupRenderer renderer);

    interface ParticleGroupRenderer {
        /** Writes the vertices for the opaque or the translucent pass into the cache; null when it draws nothing there. */
        @Nullable QuadParticleRenderState.PreparedBuffers prepare(ParticleFeatureRenderer.ParticleBufferCache cache, boolean translucent);

        void render(QuadParticleRenderState.PreparedBuffers prepared, ParticleFeatureRenderer.ParticleBufferCache cache, RenderPass pass,
                    TextureManager textureManager);
    }
}
