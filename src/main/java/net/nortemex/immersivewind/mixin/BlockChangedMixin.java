package net.nortemex.immersivewind.mixin;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.swayingblocks.grass.GrassRenderingIntegration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The level renderer hears of every block change of the client level, placed or broken, by anyone,
 * with the old state and the state now in the world; the swaying renderers hear of it too.
 */
@Mixin(LevelRenderer.class)
public class BlockChangedMixin {
    @Inject(method = "blockChanged", at = @At("HEAD"))
    private void onBlockChanged(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState,
                                int flags, CallbackInfo ci) {
        if (level instanceof Level world) {
            GrassRenderingIntegration.onBlockChanged(world, pos, oldState, newState);
        }
    }
}
