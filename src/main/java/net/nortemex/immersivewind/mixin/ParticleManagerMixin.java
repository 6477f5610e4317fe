package net.nortemex.immersivewind.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.config.ParticleWhitelist;
import net.nortemex.immersivewind.network.ParticleMapping;
import net.nortemex.immersivewind.particle.custom.FogParticle;
import net.nortemex.immersivewind.particle.custom.RainParticle;
import net.nortemex.immersivewind.particle.custom.SnowFlakeParticle;
import net.nortemex.immersivewind.wind.WindMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ParticleEngine.class)
public class ParticleManagerMixin {
    /**
     * The engine drops the old level's particles without calling remove() on each, on disconnect and on a change of
     * level, so the rain, snow and fog counts start again from zero.
     */
    @Inject(method = "setLevel", at = @At("HEAD"))
    private void onSetLevel(ClientLevel level, CallbackInfo ci) {
        FogParticle.resetParticleCount();
        RainParticle.resetParticleCount();
        SnowFlakeParticle.resetParticleCount();
    }

    /**
     * Runs after createParticle returns, so only particles that were actually created get a registry
     * id recorded.
     */
    @Inject(method = "createParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)Lnet/minecraft/client/particle/Particle;",
            at = @At("RETURN"))
    private void onAddParticle(ParticleOptions parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ, CallbackInfoReturnable<Particle> cir) {
        Particle particle = cir.getReturnValue();
        if (particle == null) return;

        try {
            // Get the registry ID directly from the particle parameters
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(parameters.getType());
            if (id != null) {
                String registryId = id.toString();

                // Store the mapping
                ParticleMapping.PARTICLE_TO_REGISTRY_MAP.put(particle, registryId);

                if (ModConfig.getParticleDebugMode()) {
                    WindMod.LOGGER.info("[ParticleMixin] Mapped {} to {}", particle.getClass().getName(), registryId);
                }

                // Log whitelist status in debug mode
                if (ModConfig.getParticleDebugMode()) {
                    if (!ParticleWhitelist.isWhitelisted(registryId)) {
                        WindMod.LOGGER.info("[ParticleWhitelist] Particle {} not in whitelist: {}",
                                particle.getClass().getName(), registryId);
                    }
                }
            }
        } catch (Exception e) {
            // Failures here are swallowed so particle creation is never interrupted by this hook.
            // They are logged only in debug mode.
            if (ModConfig.getParticleDebugMode()) {
                WindMod.LOGGER.error("[ParticleMixin] Error mapping particle: {}", e.getMessage());
            }
        }
    }
}
