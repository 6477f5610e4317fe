/*
 * Creates the mod's particle types and registers each under the immersivewind namespace in the
 * built-in particle registry. The six simple types carry only position and velocity, while TRAIL
 * carries a TrailParticleEffect. None of them can be found by id until registerParticleTypes has
 * run.
 */
package net.nortemex.immersivewind.particle;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.nortemex.immersivewind.particle.windwisps.TrailParticleEffect;

public class ParticleRegistry {
    // Simple particle types
    public static SimpleParticleType WINDWISP_PARTICLE = FabricParticleTypes.simple();
    /**
     * simple() with no argument leaves Fabric's alwaysSpawn flag off, unlike TRAIL.
     */
    public static SimpleParticleType SNOW_FLAKE = FabricParticleTypes.simple();
    public static SimpleParticleType RAIN_PARTICLE = FabricParticleTypes.simple();
    public static SimpleParticleType WATER_RIPPLE = FabricParticleTypes.simple();
    public static SimpleParticleType GROUND_RIPPLE = FabricParticleTypes.simple();
    public static SimpleParticleType IW_FOG = FabricParticleTypes.simple();

        /**
         * Unlike the simple types, TRAIL carries a TrailParticleEffect, saved and sent by the codecs
         * TrailParticleEffect makes for it. The true argument is Fabric's alwaysSpawn flag.
         */
        public static final ParticleType<TrailParticleEffect> TRAIL = FabricParticleTypes.complex(true, TrailParticleEffect::createCodec, TrailParticleEffect::createStreamCodec);



    /**
     * The type objects already exist from static initialisation; this method only attaches an id
     * to each, so anything looking a type up by id needs it to have run first.
     */
    public static void registerParticleTypes() {
        // Register the particle types
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("immersivewind", "windwisp"), WINDWISP_PARTICLE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("immersivewind", "snow_flake"), SNOW_FLAKE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("immersivewind", "rain_particle"), RAIN_PARTICLE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("immersivewind", "water_ripple"), WATER_RIPPLE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("immersivewind", "ground_ripple"), GROUND_RIPPLE);
        // The registry path need not match the field name: IW_FOG is registered as
        // immersivewind:fog.
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("immersivewind", "fog"), IW_FOG);
        // TRAIL goes into the same registry as the simple types, under immersivewind:trail.
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("immersivewind", "trail"), TRAIL);
    }
}
