// Stand-in for Minecraft's particle type.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean getOverrideLimiter() { return overrideLimiter; }

    /** The options' saved form (commands, data). */
    public abstract MapCodec<T> codec();

    /** The options' network form, which the particle packet carries after the type. */
    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
