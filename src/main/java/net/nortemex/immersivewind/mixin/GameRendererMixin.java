package net.nortemex.immersivewind.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;
import net.nortemex.immersivewind.swayingblocks.grass.ViewBobCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps each frame's view bobbing, which the swaying renderers apply themselves while a shader pack is in use. */
@Mixin(GameRenderer.class)
public class GameRendererMixin {
    @Inject(method = "bobView", at = @At("TAIL"))
    private void onBobView(PoseStack poseStack, float partialTick, CallbackInfo ci) {
        ViewBobCapture.set(poseStack.last().pose());
    }
}
