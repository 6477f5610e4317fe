// Stand-in for Minecraft's model manager: the baked model of each block state. No block models are baked yet, so
// every state's model has no parts.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() { return blockStateModels; }

    public static class BlockStateModelSet {
        public BlockStateModel get(BlockState state) {
            return (random, parts) -> {};
        }
    }
}
