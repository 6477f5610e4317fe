// Stand-in for Minecraft's particle types: the vanilla ones the mod spawns or replaces.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType DRIPPING_WATER = register("dripping_water");
    public static final SimpleParticleType FALLING_WATER = register("falling_water");
    public static final SimpleParticleType SPLASH = register("splash");
    public static final SimpleParticleType RAIN = register("rain");
    public static final ParticleType<DustParticleOptions> DUST = register("dust", DustParticleOptions.STREAM_CODEC);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke");
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = register("campfire_signal_smoke");
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter");
    public static final SimpleParticleType GUST_EMITTER_LARGE = register("gust_emitter_large");
    public static final SimpleParticleType GUST_EMITTER_SMALL = register("gust_emitter_small");

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType());
    }

    /**
     * These types carry only the stream codec, whereas the game's types also take a limiter flag
     * and a map codec.
     */
    private static <T extends ParticleOptions> ParticleType<T> register(String name, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new ParticleType<T>() {
            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
        });
    }
}
