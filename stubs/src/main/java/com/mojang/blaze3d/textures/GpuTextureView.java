// Stand-in for blaze3d's texture view: names a texture a render pass reads or draws into.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private final String label;

    public GpuTextureView(String label) {
        this.label = label;
    }

    @Override public String toString() { return label; }
}
