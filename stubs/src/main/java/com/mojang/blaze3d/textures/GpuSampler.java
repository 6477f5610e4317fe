// Stand-in for blaze3d's sampler: how a texture is filtered.
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {
}
