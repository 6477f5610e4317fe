package net.nortemex.immersivewind.swayingblocks.grass;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.wind.WindMod;

/**
 * The grass section render pipeline: block-snippet quads in {@link GrassVertexFormat} with alpha
 * cutout, handed to the shaderpack's terrain cutout and shadow terrain cutout programs when Iris
 * accepts them.
 */
public final class GrassPipelines {
    /**
     * Static holder; not instantiable.
     */
    private GrassPipelines() {}

    /** Built when this class is initialised; registered by {@link #register}. */
    public static final RenderPipeline GRASS = RenderPipeline.builder(RenderPipelines.BLOCK_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("immersivewind", "pipeline/grass"))
            .withVertexFormat(GrassVertexFormat.get(), VertexFormat.Mode.QUADS)
            .withShaderDefine("ALPHA_CUTOUT", 0.1f)
            .build();

    /**
     * register() may be called more than once; the pipeline must be registered only once.
     */
    private static boolean registered;

    /** Registers the pipeline. Idempotent. */
    public static void register() {
        if (registered) return;
        // Set before registering, so a failure below is not retried by later calls.
        registered = true;

        RenderPipelines.register(GRASS);
        // Hand the pipeline to the shaderpack's cutout terrain program (grass is alpha-cutout).
        boolean irisHandled = IrisCompat.assignProgram(GRASS, "TERRAIN_CUTOUT");
        // And to the cutout terrain shadow program for the shadow pass.
        boolean shadowHandled = IrisCompat.assignShadowProgram(GRASS, "SHADOW_TERRAIN_CUTOUT");
        // Each flag reports whether the shader pack took the pipeline for that program.
        WindMod.LOGGER.info("Grass pipeline registered (iris handoff={}, shadow handoff={})",
                irisHandled, shadowHandled);
    }
}
