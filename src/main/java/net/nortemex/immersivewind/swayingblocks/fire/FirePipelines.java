package net.nortemex.immersivewind.swayingblocks.fire;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.swayingblocks.grass.GrassVertexFormat;
import net.nortemex.immersivewind.wind.WindMod;

/**
 * Terrain-cutout pipeline for animated fire.
 *
 * <p>The pipeline is handed to Iris's {@code TERRAIN_CUTOUT} program and its
 * {@code SHADOW_TERRAIN_CUTOUT} shadow counterpart when registered.
 */
public final class FirePipelines {

    /**
     * The fire pipeline: block snippet with the grass vertex format as quads,
     * alpha cutout at 0.1 and culling off.
     */
    public static final RenderPipeline FIRE = RenderPipeline
            .builder(RenderPipelines.BLOCK_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("immersivewind", "pipeline/fire"))
            .withVertexFormat(GrassVertexFormat.get(), VertexFormat.Mode.QUADS)
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withCull(false)
            .build();

    /**
     * Static holder only.
     */
    private FirePipelines() {}

    /**
     * Registers the pipeline once and hands it to Iris's terrain-cutout
     * programs, logging whether each handoff succeeded.
     */
    public static void register() {
        // Registration and the Iris handoff run once; later calls are no-ops.
        if (registered) return;
        registered = true;
        RenderPipelines.register(FIRE);
        // Handoff results are only logged. A failed handoff does not stop the pipeline from being
        // registered.
        boolean opaque = IrisCompat.assignProgram(FIRE, "TERRAIN_CUTOUT");
        boolean shadow = IrisCompat.assignShadowProgram(FIRE, "SHADOW_TERRAIN_CUTOUT");
        WindMod.LOGGER.info("Fire pipeline registered (iris handoff={}, shadow handoff={})",
                opaque, shadow);
    }

    /**
     * Starts false, so the first register call proceeds.
     */
    private static boolean registered;
}
