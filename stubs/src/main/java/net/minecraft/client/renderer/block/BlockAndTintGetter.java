// Stand-in for Minecraft's block and tint getter: blocks, light, and the biome colour a resolver gives at a block.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.ColorResolver;

public interface BlockAndTintGetter extends BlockAndLightGetter {
    int getBlockTint(BlockPos pos, ColorResolver resolver);
}
