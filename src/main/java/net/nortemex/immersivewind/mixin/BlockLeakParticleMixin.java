package net.nortemex.immersivewind.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.DripParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.nortemex.immersivewind.particle.custom.RainParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the vanilla water drip particles with RainParticle.
 */
@Mixin(DripParticle.class)
public class BlockLeakParticleMixin {
    @Inject(
        method = "m_272020_",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void replaceDrippingWater(
        SimpleParticleType parameters,
        ClientLevel world,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        CallbackInfoReturnable<Particle> cir
    ) {
        // If the static sprite provider is still null, the callback leaves the return value alone
        // and vanilla builds its own particle.
        SpriteSet spriteProvider = RainParticle.getStaticSpriteProvider();
        
        if (spriteProvider != null) {
            RainParticle particle = new RainParticle(
                world, x, y, z, spriteProvider,
                velocityX, velocityY, velocityZ, true
            );
            
            // Setting a return value on a cancellable HEAD inject skips the rest of the vanilla
            // method.
            cir.setReturnValue(particle);
        }
    }
    
    @Inject(
        method = "m_271915_",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void replaceFallingWater(
        SimpleParticleType parameters,
        ClientLevel world,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        CallbackInfoReturnable<Particle> cir
    ) {
        // Same as the dripping case; both pass true as the last argument.
        SpriteSet spriteProvider = RainParticle.getStaticSpriteProvider();
        
        if (spriteProvider != null) {
            RainParticle particle = new RainParticle(
                world, x, y, z, spriteProvider,
                velocityX, velocityY, velocityZ, true
            );
            
            cir.setReturnValue(particle);
        }
    }
}
