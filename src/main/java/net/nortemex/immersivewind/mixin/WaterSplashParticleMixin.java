package net.nortemex.immersivewind.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.WaterDropParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.ParticleRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extends Particle only so its fields can be used here; the constructor just satisfies that
 * superclass.
 */
@Mixin(WaterDropParticle.class)
abstract class WaterSplashParticleMixin extends Particle {
    
    protected WaterSplashParticleMixin(ClientLevel clientWorld, double x, double y, double z) {
        super(clientWorld, x, y, z);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        // Check if feature is enabled
        if (!ModConfig.getEnableDripSplashParticles()) return;
        
        // Runs at the end of every tick while removed is set, so a particle may be spawned on
        // each such tick.
        if (removed) {
            BlockPos pos = BlockPos.containing(x, y, z);
            BlockState blockState = level.getBlockState(pos);
            FluidState fluidState = level.getFluidState(pos);
            
            // Lava and the excluded block are tested first, so they get the plain splash even when
            // water is also present.
            if (fluidState.is(FluidTags.LAVA) || blockState.is(Blocks.MAGMA_BLOCK)) {
                // Lava fluid or the excluded block - use normal splash
                level.addParticle(ParticleTypes.SMOKE, x, y, z, 0, 0.1, 0);
            } else if (fluidState.is(FluidTags.WATER)) {
                // Water - use water ripple
                level.addParticle(ParticleRegistry.WATER_RIPPLE, x, y, z, 0, 0, 0);
            } else {
                // Anywhere else - use the ground ripple
                level.addParticle(ParticleRegistry.GROUND_RIPPLE, x, y, z, 0, 0, 0);
            }
        }
    }
}
