/*
 * Builds one particle render pipeline, TRAIL, and registers it. It starts from the game's particle
 * snippet and adds translucent blending, quads in the PARTICLE vertex format and no face culling.
 * register() adds it to RenderPipelines and passes it to IrisCompat.assignProgram under the
 * PARTICLES_TRANSLUCENT name.
 */
package net.nortemex.immersivewind.particle.windwisps;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Optional;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.nortemex.immersivewind.compat.IrisCompat;

public class CustomRenderPipelines {
    public static final RenderPipeline TRAIL = RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("immersivewind", "trail"))
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT), 15))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withCull(false)
            .withVertexFormat(DefaultVertexFormat.PARTICLE, VertexFormat.Mode.QUADS)
            .build();

    public static void register() {
        RenderPipelines.register(TRAIL);
        IrisCompat.assignProgram(TRAIL, "PARTICLES_TRANSLUCENT");
    }
}
