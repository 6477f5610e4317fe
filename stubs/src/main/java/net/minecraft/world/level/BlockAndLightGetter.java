// Stand-in for Minecraft's block and light getter: blocks, and the light of each light layer at a block.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndLightGetter extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);
}
