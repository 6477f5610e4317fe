/*
 * Particle options for a trail particle, carrying a packed ARGB color, current and previous
 * roll/yaw/pitch angles, current and previous positions, and an index. Two serial forms are
 * offered: a map codec keyed by field names and a stream codec writing fixed-order primitives.
 * Neither form stores the particle type, so both factories take the type and attach it to every
 * decoded instance. create builds an instance from float color channels and separate angle floats.
 */
package net.nortemex.immersivewind.particle.windwisps;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ARGB;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.phys.Vec3;

public record TrailParticleEffect(ParticleType<TrailParticleEffect> type, int color, Vec3 RYP, Vec3 prev_RYP,
                                  Vec3 pos, Vec3 prev_pos, int index) implements ParticleOptions {

    /**
     * The network form: writeToNetwork writes the bytes and readFromBuf reads them back, with the type
     * passed in as for the codec.
     */
    public static StreamCodec<RegistryFriendlyByteBuf, TrailParticleEffect> createStreamCodec(ParticleType<TrailParticleEffect> type) {
        return StreamCodec.ofMember(TrailParticleEffect::writeToNetwork, buf -> TrailParticleEffect.readFromBuf(type, buf));
    }

    /**
     * Decoding fails when "index" is not a positive int, since it is read through
     * ExtraCodecs.POSITIVE_INT; the other fields accept any value their codecs allow.
     */
    public static MapCodec<TrailParticleEffect> createCodec(ParticleType<TrailParticleEffect> type) {
        return RecordCodecBuilder.mapCodec((instance) -> {
            return instance.group(Codec.INT.fieldOf("color").forGetter(TrailParticleEffect::color),
                            Vec3.CODEC.fieldOf("roll_yaw_pitch").forGetter(TrailParticleEffect::RYP),
                    Vec3.CODEC.fieldOf("previous_roll_yaw_pitch").forGetter(TrailParticleEffect::prev_RYP),
                    Vec3.CODEC.fieldOf("pos").forGetter(TrailParticleEffect::pos),
                    Vec3.CODEC.fieldOf("previous_pos").forGetter(TrailParticleEffect::prev_pos),
                    ExtraCodecs.POSITIVE_INT.fieldOf("index").forGetter(TrailParticleEffect::index))
                    .apply(instance, (color, RYP, prev_RYP, pos, prev_pos, index) -> new TrailParticleEffect(type, color, RYP, prev_RYP, pos, prev_pos, index));
        });
    }

    /**
     * Layout is one int color, twelve doubles (RYP, prev_RYP, pos, prev_pos, each as x, y, z),
     * then one int index: 4 + 96 + 4 = 104 bytes. readFromBuf must consume exactly this order.
     */
    private void writeToBuf(ByteBuf buf) {
        buf.writeInt(this.color);
        buf.writeDouble(this.RYP.x);
        buf.writeDouble(this.RYP.y);
        buf.writeDouble(this.RYP.z);
        buf.writeDouble(this.prev_RYP.x);
        buf.writeDouble(this.prev_RYP.y);
        buf.writeDouble(this.prev_RYP.z);
        buf.writeDouble(this.pos.x);
        buf.writeDouble(this.pos.y);
        buf.writeDouble(this.pos.z);
        buf.writeDouble(this.prev_pos.x);
        buf.writeDouble(this.prev_pos.y);
        buf.writeDouble(this.prev_pos.z);
        buf.writeInt(this.index);
    }

    /**
     * Java evaluates constructor arguments left to right, so the nested readDouble calls consume
     * bytes in the same order writeToBuf wrote them.
     */
    private static TrailParticleEffect readFromBuf(ParticleType<TrailParticleEffect> type, ByteBuf buf) {
        return new TrailParticleEffect(type, buf.readInt(), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readInt());
    }

    public static TrailParticleEffect create(ParticleType<TrailParticleEffect> type, float r, float g, float b, float roll, float yaw, float pitch, float previousRoll, float previousYaw, float previousPitch, Vec3 pos, Vec3 prev_pos, int index) {
        // Channels are expected in 0 to 1 and truncated by the int cast; for example r=1.0, g=0.5,
        // b=0 gives red 255, green 127, blue 0, with alpha always 255.
        int color = ARGB.color(255, (int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F));
        // Angles are packed as x=roll, y=yaw, z=pitch, matching the RYP name.
        return new TrailParticleEffect(type, color, new Vec3(roll, yaw, pitch), new Vec3(previousRoll, previousYaw, previousPitch), pos, prev_pos, index);
    }

    @Override
    public ParticleType<TrailParticleEffect> getType() { return this.type; }

    public void writeToNetwork(FriendlyByteBuf buf) { this.writeToBuf(buf); }

    /**
     * Throws NullPointerException when the type has no key in the particle type registry.
     */
    public String writeToString() { return Objects.requireNonNull(BuiltInRegistries.PARTICLE_TYPE.getKey(this.type)).toString(); }
}
