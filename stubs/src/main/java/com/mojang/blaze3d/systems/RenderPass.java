// Stand-in for blaze3d's render pass: takes a pipeline, textures, uniforms and buffers; its draws are counted, not
// rasterised, and the host's summary records the pass under its label and pipeline when it closes.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.main.HostSummary;

public class RenderPass implements AutoCloseable {
    private final String label;
    private RenderPipeline pipeline;
    private int draws;

    public RenderPass(String label) {
        this.label = label;
    }

    public void setPipeline(RenderPipeline pipeline) { this.pipeline = pipeline; }
    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {}
    public void setUniform(String name, GpuBufferSlice slice) {}
    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {}
    public void setVertexBuffer(int slot, GpuBuffer buffer) {}
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) { draws++; }

    @Override
    public void close() {
        HostSummary.renderPass(label + " on " + (pipeline == null ? "none" : pipeline.getLocation().toString()), draws);
    }
}
