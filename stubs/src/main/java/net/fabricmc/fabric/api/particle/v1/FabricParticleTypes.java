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
        return new SimpleParticleType();
    }

    /**
     * A type whose options carry data, sent by the stream codec that the getter makes for the type; the saved form
     * (commands, data), which the map codec's getter makes, is asked for nowhere here.
     */
    public static <T extends ParticleOptions> ParticleType<T> complex(boolean alwaysSpawn, Function<ParticleType<T>, MapCodec<T>> codecGetter,
                                                                      Function<ParticleType<T>, StreamCodec<? super RegistryFriendlyByteBuf, T>> streamCodecGetter) {
        return new ParticleType<>() {
            private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec = streamCodecGetter.apply(this);

            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
        };
    }
}
