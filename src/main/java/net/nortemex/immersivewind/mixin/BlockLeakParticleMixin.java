/*
 * Hooks the start of createParticle in the hanging and falling water drip providers. When
 * RainParticle has a sprite set, it answers with a dripping RainParticle at the requested position
 * instead of the vanilla particle. The velocity arguments and the particle type are not passed on.
 * The sprite is drawn from the shared sprite set with the supplied random source.
 */
package net.nortemex.immersivewind.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.DripParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.nortemex.immersivewind.particle.custom.RainParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the vanilla water drip particles with RainParticle. Both providers name their method
 * createParticle, so each handler is applied to both, and the first that sets a particle wins.
 */
@Mixin({DripParticle.WaterHangProvider.class, DripParticle.WaterFallProvider.class})
public class BlockLeakParticleMixin {
    @Inject(
        method = "createParticle",
        at = @At("HEAD"),
        cancellable = true
    )
    private void replaceDrippingWater(
        SimpleParticleType parameters,
        ClientLevel world,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        RandomSource random,
        CallbackInfoReturnable<Particle> cir
    ) {
        // A null sprite set leaves the callback untouched, so the vanilla provider builds its own
        // particle as usual.
        SpriteSet spriteProvider = RainParticle.getStaticSpriteProvider();
        
        if (spriteProvider != null) {
            RainParticle particle = RainParticle.createDripping(
                world, x, y, z, spriteProvider, spriteProvider.get(random)
            );
            
            // Setting a return value on a cancellable callback cancels the original method, so no
            // vanilla drip is created alongside this one.
            cir.setReturnValue(particle);
        }
    }
    
    @Inject(
        method = "createParticle",
        at = @At("HEAD"),
        cancellable = true
    )
    private void replaceFallingWater(
        SimpleParticleType parameters,
        ClientLevel world,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        RandomSource random,
        CallbackInfoReturnable<Particle> cir
    ) {
        // Same as the dripping case; both make a dripping drop.
        SpriteSet spriteProvider = RainParticle.getStaticSpriteProvider();
        
        if (spriteProvider != null) {
            // The velocity arguments are dropped here, so the drop's motion is decided inside
            // RainParticle.createDripping.
            RainParticle particle = RainParticle.createDripping(
                world, x, y, z, spriteProvider, spriteProvider.get(random)
            );
            
            cir.setReturnValue(particle);
        }
    }
}
