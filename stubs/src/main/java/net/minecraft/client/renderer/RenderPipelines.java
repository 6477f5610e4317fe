// Stand-in for Minecraft's render pipelines: the snippets pipelines are built from, and their registration (the
// stand-in compiles nothing ahead, so registering hands the pipeline back).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    /** Block geometry: the block vertex format as quads. */
    public static final RenderPipeline.Snippet BLOCK_SNIPPET = RenderPipeline.builder()
            .withVertexFormat(DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS)
            .buildSnippet();

    /** Particles: the particle vertex format as quads. */
    public static final RenderPipeline.Snippet PARTICLE_SNIPPET = RenderPipeline.builder()
            .withVertexFormat(DefaultVertexFormat.PARTICLE, VertexFormat.Mode.QUADS)
            .buildSnippet();

    public static RenderPipeline register(RenderPipeline pipeline) {
        return pipeline;
    }

    /** GUI quads textured from an atlas sprite. */
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/gui_textured"))
            .build();
}
