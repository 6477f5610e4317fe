// Stand-in for Minecraft's dust particle options: an RGB colour and a scale.
package net.minecraft.core.particles;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

public class DustParticleOptions implements ParticleOptions {
    public static final StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> STREAM_CODEC = StreamCodec.ofMember(
            (options, buf) -> buf.writeInt(options.color).writeFloat(options.scale), buf -> new DustParticleOptions(buf.readInt(), buf.readFloat()));

    private final int color;
    private final float scale;

    /** The scale is kept within 0.01 to 4. */
    public DustParticleOptions(int color, float scale) {
        this.color = color;
        this.scale = Mth.clamp(scale, 0.01f, 4.0f);
    }

    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
