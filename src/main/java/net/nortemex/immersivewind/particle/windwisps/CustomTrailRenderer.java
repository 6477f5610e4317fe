package net.nortemex.immersivewind.particle.windwisps;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11938;
import net.minecraft.class_11942;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_702;

@Environment(EnvType.CLIENT)
public class CustomTrailRenderer extends class_11938<ProjectileTrailParticle> {
    private final TrailParticleSubmittable submittable;

    public CustomTrailRenderer(class_702 particleManager, RenderPipeline pipeline, boolean translucent) {
        super(particleManager);
        this.submittable = new TrailParticleSubmittable(pipeline, translucent);
    }

    @Override
    public class_11942 method_74276(class_4604 frustum, class_4184 camera, float tickProgress) {
        // The submittable is reused every frame, so it is emptied first; otherwise trails from the
        // previous frame would be submitted again.
        submittable.clear();

        if (field_62620.isEmpty()) {
            // With no particles, a no-op lambda is returned instead of the shared submittable.
            return (queue, cameraState) -> {};
        }

        for (ProjectileTrailParticle particle : field_62620) {
            if (particle.method_3086()
                    && frustum.method_23093(particle.method_3064())) {
                particle.render(submittable, camera, tickProgress);
            }
        }

        return submittable;
    }
}
