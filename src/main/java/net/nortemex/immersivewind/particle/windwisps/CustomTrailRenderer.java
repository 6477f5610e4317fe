/*
 * Gathers the trail particles that are alive and inside the view frustum into one reused
 * TrailParticleSubmittable and returns that object as the group's render state for the frame. Each
 * extraction clears the submittable before filling it, so only the current frame's particles are
 * submitted.
 */
package net.nortemex.immersivewind.particle.windwisps;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.texture.TextureAtlas;

@Environment(EnvType.CLIENT)
public class CustomTrailRenderer extends ParticleGroup<ProjectileTrailParticle> {
    /**
     * One instance is created per group and refilled on every extractRenderState call, so its
     * contents are only valid until the next call.
     */
    private final TrailParticleSubmittable submittable;

    public CustomTrailRenderer(ParticleEngine particleManager, RenderPipeline pipeline, boolean translucent) {
        super(particleManager);
        this.submittable = new TrailParticleSubmittable(pipeline, TextureAtlas.LOCATION_PARTICLES, translucent);
    }

    @Override
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float tickProgress) {
        submittable.clear();

        if (particles.isEmpty()) {
            // With no particles, a no-op render state is returned instead of the submittable.
            return (queue, cameraState) -> {};
        }

        for (ProjectileTrailParticle particle : particles) {
            // A dead particle or one whose bounding box lies outside the frustum adds nothing to
            // the submittable.
            if (particle.isAlive()
                    && frustum.isVisible(particle.getBoundingBox())) {
                particle.render(submittable, camera, tickProgress);
            }
        }

        return submittable;
    }
}
