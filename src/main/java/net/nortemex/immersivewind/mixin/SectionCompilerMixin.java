package net.nortemex.immersivewind.mixin;

import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.swayingblocks.fire.FireRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The fire's counterpart of CampfireModelPlugin: while a fire block sways on the GPU, the game leaves it out of its
 * section's static block geometry, so it is not drawn twice.
 */
@Mixin(SectionCompiler.class)
public class SectionCompilerMixin {
    @Redirect(method = "compile", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;getRenderShape()Lnet/minecraft/world/level/block/RenderShape;"))
    private RenderShape modifyRenderShape(BlockState state) {
        return FireRenderer.shouldRenderCustomFire(state) ? RenderShape.INVISIBLE : state.getRenderShape();
    }
}
