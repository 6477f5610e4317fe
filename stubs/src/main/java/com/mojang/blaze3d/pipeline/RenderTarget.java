// Stand-in for blaze3d's render target: the colour and depth textures a pass draws into.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView color;
    private final GpuTextureView depth;

    public RenderTarget(String label) {
        color = new GpuTextureView(label + " / color");
        depth = new GpuTextureView(label + " / depth");
    }

    public GpuTextureView getColorTextureView() { return color; }
    public GpuTextureView getDepthTextureView() { return depth; }
}
