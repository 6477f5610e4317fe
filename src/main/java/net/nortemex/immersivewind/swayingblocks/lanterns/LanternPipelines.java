/*
 * Registers the lantern pipeline with the renderer at most once. On that first call it also asks
 * the Iris compatibility layer to map the pipeline onto the terrain cutout and shadow terrain
 * cutout programs, and logs whether each mapping was made.
 */
package net.nortemex.immersivewind.swayingblocks.lanterns;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.swayingblocks.grass.GrassVertexFormat;
import net.nortemex.immersivewind.wind.WindMod;

/**
 * Render pipeline for the lantern mesh, built on the block snippet with the
 * grass vertex format.
 */
public final class LanternPipelines {
    public static final RenderPipeline LANTERN = RenderPipeline.builder(RenderPipelines.BLOCK_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("immersivewind", "pipeline/lantern"))
            .withVertexFormat(GrassVertexFormat.get(), VertexFormat.Mode.QUADS)
            .withShaderDefine("ALPHA_CUTOUT", 0.1f)
            .build();

    private static boolean registered;

    private LanternPipelines() {
    }

    public static void register() {
        // The flag makes repeated calls do nothing, so registration and the Iris handoff happen
        // only on the first call. Because the flag is set before the calls below, a call that
        // fails is never retried.
        if (registered) {
            return;
        }
        registered = true;
        RenderPipelines.register(LANTERN);
        boolean assigned = IrisCompat.assignProgram(LANTERN, "TERRAIN_CUTOUT");
        boolean shadowAssigned = IrisCompat.assignShadowProgram(LANTERN, "SHADOW_TERRAIN_CUTOUT");
        WindMod.LOGGER.info("Lantern pipeline registered (iris handoff={}, shadow handoff={})",
                assigned, shadowAssigned);
    }
}
