// Stand-in for Minecraft's section compiler: builds a section's static block geometry from the blocks whose render
// shape is a model. The stand-in tesselates nothing; it counts the blocks it would, by block id.
package net.minecraft.client.renderer.chunk;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class SectionCompiler {
    public Map<String, Integer> compile(SectionPos sectionPos, BlockGetter region) {
        Map<String, Integer> blocks = new TreeMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 4096; i++) {
            pos.set(sectionPos.minBlockX() + (i & 15), sectionPos.minBlockY() + (i >> 8), sectionPos.minBlockZ() + (i >> 4 & 15));
            BlockState state = region.getBlockState(pos);
            if (state.getRenderShape() == RenderShape.MODEL) blocks.merge(state.getBlock().toString(), 1, Integer::sum);
        }
        return blocks;
    }
}
