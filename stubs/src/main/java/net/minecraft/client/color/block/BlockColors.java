// Stand-in for Minecraft's block colours: the tint sources of tinted blocks; the grass-coloured plants take the
// biome's grass colour at the block.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    public static final ColorResolver GRASS_COLOR_RESOLVER = Biome::getGrassColor;

    private final Map<Block, BlockTintSource> layer0 = new HashMap<>();

    public BlockColors() {
        BlockTintSource grass = (state, level, pos) -> level.getBlockTint(pos, GRASS_COLOR_RESOLVER);
        for (Block block : List.of(Blocks.SHORT_GRASS, Blocks.FERN, Blocks.TALL_GRASS, Blocks.LARGE_FERN, Blocks.SUGAR_CANE, Blocks.BUSH)) {
            layer0.put(block, grass);
        }
    }

    /** The source of the given tint layer, or null when that layer is not tinted. */
    public BlockTintSource getTintSource(BlockState state, int layer) {
        return layer == 0 ? layer0.get(state.getBlock()) : null;
    }
}
