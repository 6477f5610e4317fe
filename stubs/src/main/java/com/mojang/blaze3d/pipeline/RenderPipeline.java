// Stand-in for blaze3d's render pipeline: its location, which render passes name it by, and the builder the mods set
// its vertex format, shader defines, culling and targets through (the stand-in draws nothing with them), built from
// snippets whose location it takes.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;

    private RenderPipeline(Builder b) {
        location = b.location;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet s : snippets) {
            if (s.settings().location != null) builder.location = s.settings().location;
        }
        return builder;
    }

    public Identifier getLocation() { return location; }

    /** Settings shared by the pipelines built from it. */
    public record Snippet(RenderPipeline settings) {}

    public static class Builder {
        private Identifier location;

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) { return this; }
        public Builder withShaderDefine(String name, float value) { return this; }
        public Builder withCull(boolean cull) { return this; }
        public Builder withColorTargetState(ColorTargetState state) { return this; }
        public Builder withDepthStencilState(DepthStencilState state) { return this; }
        public RenderPipeline build() { return new RenderPipeline(this); }
        public Snippet buildSnippet() { return new Snippet(new RenderPipeline(this)); }
    }
}
