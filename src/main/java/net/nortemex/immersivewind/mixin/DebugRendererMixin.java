package net.nortemex.immersivewind.mixin;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_863;
import net.nortemex.immersivewind.util.WindRaycastDebugRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_863.class)
public class DebugRendererMixin
{
    /**
     * Runs at RETURN, after the target method's own drawing. The parameter list must match the
     * descriptor exactly, including the unused frustum and lateDebug.
     */
    @Inject(method = "method_23099(Lnet/minecraft/class_4587;Lnet/minecraft/class_4604;Lnet/minecraft/class_4597$class_4598;DDDZ)V",
            at = @At("RETURN"))
    private void onRenderLate(class_4587 matrices, class_4604 frustum, class_4597.class_4598 vertexConsumers, double cameraX, double cameraY, double cameraZ, boolean lateDebug, CallbackInfo ci)
    {
        WindRaycastDebugRenderer.render(matrices, vertexConsumers, cameraX, cameraY, cameraZ);
    }
}
