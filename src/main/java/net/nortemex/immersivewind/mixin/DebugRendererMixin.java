package net.nortemex.immersivewind.mixin;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.nortemex.immersivewind.util.WindRaycastDebugRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DebugRenderer.class)
public class DebugRendererMixin
{
    /**
     * Runs at RETURN, after the target method's own drawing. The parameter list must match the
     * descriptor exactly, including the unused frustum and partialTick.
     */
    @Inject(method = "emitGizmos(Lnet/minecraft/client/renderer/culling/Frustum;DDDF)V",
            at = @At("RETURN"))
    private void onRenderLate(Frustum frustum, double cameraX, double cameraY, double cameraZ, float partialTick, CallbackInfo ci)
    {
        WindRaycastDebugRenderer.render(cameraX, cameraY, cameraZ);
    }
}
