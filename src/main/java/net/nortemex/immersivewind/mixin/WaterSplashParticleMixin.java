package net.nortemex.immersivewind.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_740;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.ParticleRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extends class_703 only so its fields can be used here; the constructor just satisfies that
 * superclass.
 */
@Mixin(class_740.class)
abstract class WaterSplashParticleMixin extends class_703 {
    
    protected WaterSplashParticleMixin(class_638 clientWorld, double x, double y, double z) {
        super(clientWorld, x, y, z);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        // Check if feature is enabled
        if (!ModConfig.getEnableDripSplashParticles()) return;
        
        // Runs at the end of every tick while field_3843 is set, so a particle may be spawned on
        // each such tick.
        if (field_3843) {
            class_2338 pos = new class_2338((int) field_3874, (int) field_3854, (int) field_3871);
            class_2680 blockState = field_3851.method_8320(pos);
            class_3610 fluidState = field_3851.method_8316(pos);
            
            // Lava and the excluded block are tested first, so they get the plain splash even when
            // water is also present.
            if (fluidState.method_15767(class_3486.field_15518) || blockState.method_27852(class_2246.field_10092)) {
                // Lava fluid or the excluded block - use normal splash
                field_3851.method_8406(class_2398.field_11251, field_3874, field_3854, field_3871, 0, 0.1, 0);
            } else if (fluidState.method_15767(class_3486.field_15517)) {
                // Water - use water ripple
                field_3851.method_8406(ParticleRegistry.WATER_RIPPLE, field_3874, field_3854, field_3871, 0, 0, 0);
            } else {
                // Anywhere else - use tiny water ripple
                field_3851.method_8406(ParticleRegistry.TINY_WATER_RIPPLE, field_3874, field_3854, field_3871, 0, 0, 0);
            }
        }
    }
}
