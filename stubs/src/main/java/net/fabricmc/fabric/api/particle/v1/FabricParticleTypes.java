// Stand-in for Fabric API's particle type factory.
package net.fabricmc.fabric.api.particle.v1;

import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class FabricParticleTypes {
    public static SimpleParticleType simple() {
        return new SimpleParticleType(false);
    }

    /** A type whose options carry data, saved and sent by the codecs that the getters make for the type. */
    public static <T extends ParticleOptions> ParticleType<T> complex(boolean alwaysSpawn, Function<ParticleType<T>, MapCodec<T>> codecGetter,
                                                                      Function<ParticleType<T>, StreamCodec<? super RegistryFriendlyByteBuf, T>> streamCodecGetter) {
        return new ParticleType<>(alwaysSpawn) {
            private final MapCodec<T> codec = codecGetter.apply(this);
            private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec = streamCodecGetter.apply(this);

            @Override public MapCodec<T> codec() { return codec; }
            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
        };
    }
}
