// Stand-in for Minecraft's render pipelines: the block snippet, and the registry of pipelines to compile.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    private static final List<RenderPipeline> REGISTERED = new ArrayList<>();

    /** Block geometry: the block vertex format as quads, culled. */
    public static final RenderPipeline.Snippet BLOCK_SNIPPET = RenderPipeline.builder()
            .withVertexFormat(DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS)
            .buildSnippet();

    /** Particles: the particle vertex format as quads. */
    public static final RenderPipeline.Snippet PARTICLE_SNIPPET = RenderPipeline.builder()
            .withVertexFormat(DefaultVertexFormat.PARTICLE, VertexFormat.Mode.QUADS)
            .buildSnippet();

    public static RenderPipeline register(RenderPipeline pipeline) {
        REGISTERED.add(pipeline);
        return pipeline;
    }

    /** GUI quads textured from an atlas sprite. */
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/gui_textured"))
            .build();
}
