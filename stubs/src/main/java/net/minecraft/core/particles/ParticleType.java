// Stand-in for Minecraft's particle type.
package net.minecraft.core.particles;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public abstract class ParticleType<T extends ParticleOptions> {
    /** The options' network form, which the particle packet carries after the type. */
    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
