// Stand-in for blaze3d's render pipeline: its location, vertex format and mode, shader defines and culling, built
// from snippets that share settings.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final VertexFormat vertexFormat;
    private final VertexFormat.Mode mode;
    private final Map<String, Float> defines;
    private final boolean cull;
    private final ColorTargetState colorTargetState;
    private final DepthStencilState depthStencilState;

    private RenderPipeline(Builder b) {
        location = b.location;
        vertexFormat = b.vertexFormat;
        mode = b.mode;
        defines = Map.copyOf(b.defines);
        cull = b.cull;
        colorTargetState = b.colorTargetState;
        depthStencilState = b.depthStencilState;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet s : snippets) {
            RenderPipeline p = s.settings();
            if (p.location != null) builder.location = p.location;
            if (p.vertexFormat != null) builder.withVertexFormat(p.vertexFormat, p.mode);
            builder.defines.putAll(p.defines);
            builder.cull = p.cull;
        }
        return builder;
    }

    public Identifier getLocation() { return location; }

    /** Settings shared by the pipelines built from it. */
    public record Snippet(RenderPipeline settings) {}

    public static class Builder {
        private Identifier location;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode mode;
        private final Map<String, Float> defines = new LinkedHashMap<>();
        private boolean cull = true;
        private ColorTargetState colorTargetState;
        private DepthStencilState depthStencilState;

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) { vertexFormat = format; this.mode = mode; return this; }
        public Builder withShaderDefine(String name, float value) { defines.put(name, value); return this; }
        public Builder withCull(boolean cull) { this.cull = cull; return this; }
        public Builder withColorTargetState(ColorTargetState state) { colorTargetState = state; return this; }
        public Builder withDepthStencilState(DepthStencilState state) { depthStencilState = state; return this; }
        public RenderPipeline build() { return new RenderPipeline(this); }
        public Snippet buildSnippet() { return new Snippet(new RenderPipeline(this)); }
    }
}
