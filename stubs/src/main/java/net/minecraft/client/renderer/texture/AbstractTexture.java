// Stand-in for Minecraft's texture: what a render pass binds, its view and its sampler.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture {
    public abstract GpuTextureView getTextureView();

    public abstract GpuSampler getSampler();
}
