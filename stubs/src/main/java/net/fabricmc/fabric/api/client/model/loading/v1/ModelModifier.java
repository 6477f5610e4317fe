// Stand-in for Fabric API's model modifiers: a block state's model handed back, possibly replaced, once it is baked.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelModifier {
    @FunctionalInterface
    public interface AfterBakeBlock {
        BlockStateModel modifyModelAfterBake(BlockStateModel model, Context context);

        @FunctionalInterface
        interface Context {
            BlockState state();
        }
    }
}
