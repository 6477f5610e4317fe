/*
 * Injected at the head of createDrippingWater. When the world's random float is below 0.9, the
 * call returns class_663.method_49316 with the same arguments and the original body is skipped;
 * otherwise the original runs unchanged.
 */
package net.nortemex.immersivewind.mixin;

import net.minecraft.class_2400;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_663;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_663.class)
public abstract class BlockLeakMixin {

    @Inject(method = "createDrippingWater", at = @At("HEAD"), cancellable = true)
    private static void modifyDrippingWaterChance(class_2400 type, class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ, CallbackInfoReturnable<class_4003> cir) {
        if (world.field_9229.method_43057() < 0.9f) {
            // Setting a return value on the cancellable callback is what stops the original
            // method.
            cir.setReturnValue(class_663.method_49316(type, world, x, y, z, velocityX, velocityY, velocityZ));
        }
    }
}
