package net.nortemex.immersivewind.particle.windwisps;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.FastColor;
import net.minecraft.world.phys.Vec3;

/**
 * The type is never written by the codec or the buffer; whoever decodes passes it in.
 */
public record TrailParticleEffect(ParticleType<TrailParticleEffect> type, int color, Vec3 RYP, Vec3 prev_RYP,
                                  Vec3 pos, Vec3 prev_pos, int index) implements ParticleOptions {

    public static final Deserializer<TrailParticleEffect> FACTORY = new Deserializer<>() {
        @Override
        public TrailParticleEffect m_5739_(ParticleType<TrailParticleEffect> particleType, StringReader stringReader) throws CommandSyntaxException {
            // Exactly one space is required before the color value.
            stringReader.expect(' ');
            int color = stringReader.readInt();
            Vec3 RYP = new Vec3(stringReader.readDouble(), stringReader.readDouble(), stringReader.readDouble());
            Vec3 prev_RYP = new Vec3(stringReader.readDouble(), stringReader.readDouble(), stringReader.readDouble());
            Vec3 pos =  new Vec3(stringReader.readDouble(), stringReader.readDouble(), stringReader.readDouble());
            Vec3 prev_pos =  new Vec3(stringReader.readDouble(), stringReader.readDouble(), stringReader.readDouble());
            int index = stringReader.readInt();

            return new TrailParticleEffect(particleType, color, RYP, prev_RYP, pos, prev_pos, index);
        }

        @Override
        public TrailParticleEffect m_6507_(ParticleType<TrailParticleEffect> particleType, FriendlyByteBuf packetByteBuf) {
            return TrailParticleEffect.readFromBuf(particleType, packetByteBuf);
        }
    };

    /**
     * These key strings are the encoded form, so renaming one breaks data written with the old
     * name.
     */
    public static MapCodec<TrailParticleEffect> createCodec(ParticleType<TrailParticleEffect> type) {
        return RecordCodecBuilder.mapCodec((instance) -> {
            return instance.group(Codec.INT.fieldOf("color").forGetter(TrailParticleEffect::color),
                            Vec3.f_231074_.fieldOf("roll_yaw_pitch").forGetter(TrailParticleEffect::RYP),
                    Vec3.f_231074_.fieldOf("previous_roll_yaw_pitch").forGetter(TrailParticleEffect::prev_RYP),
                    Vec3.f_231074_.fieldOf("pos").forGetter(TrailParticleEffect::pos),
                    Vec3.f_231074_.fieldOf("previous_pos").forGetter(TrailParticleEffect::prev_pos),
                    ExtraCodecs.f_144629_.fieldOf("index").forGetter(TrailParticleEffect::index))
                    .apply(instance, (color, RYP, prev_RYP, pos, prev_pos, index) -> new TrailParticleEffect(type, color, RYP, prev_RYP, pos, prev_pos, index));
        });
    }

    /**
     * The write order here must match the read order in readFromBuf exactly, or every later value
     * is read from the wrong bytes.
     */
    private void writeToBuf(ByteBuf buf) {
        buf.writeInt(this.color);
        buf.writeDouble(this.RYP.f_82479_);
        buf.writeDouble(this.RYP.f_82480_);
        buf.writeDouble(this.RYP.f_82481_);
        buf.writeDouble(this.prev_RYP.f_82479_);
        buf.writeDouble(this.prev_RYP.f_82480_);
        buf.writeDouble(this.prev_RYP.f_82481_);
        buf.writeDouble(this.pos.f_82479_);
        buf.writeDouble(this.pos.f_82480_);
        buf.writeDouble(this.pos.f_82481_);
        buf.writeDouble(this.prev_pos.f_82479_);
        buf.writeDouble(this.prev_pos.f_82480_);
        buf.writeDouble(this.prev_pos.f_82481_);
        buf.writeInt(this.index);
    }

    /**
     * Java evaluates arguments left to right, so this reads int, RYP, prev_RYP, pos, prev_pos,
     * then int, which must stay in step with writeToBuf.
     */
    private static TrailParticleEffect readFromBuf(ParticleType<TrailParticleEffect> type, ByteBuf buf) {
        return new TrailParticleEffect(type, buf.readInt(), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readInt());
    }

    public static TrailParticleEffect create(ParticleType<TrailParticleEffect> type, float r, float g, float b, float roll, float yaw, float pitch, float previousRoll, float previousYaw, float previousPitch, Vec3 pos, Vec3 prev_pos, int index) {
        // Each channel is scaled by 255 and truncated, so 0.5 becomes 127 and 1.0 becomes 255.
        // Nothing clamps here, so only inputs from 0 to 1 stay within 0 to 255.
        int color = FastColor.ARGB32.m_13660_(255, (int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F));
        return new TrailParticleEffect(type, color, new Vec3(roll, yaw, pitch), new Vec3(previousRoll, previousYaw, previousPitch), pos, prev_pos, index);
    }

    @Override
    public ParticleType<TrailParticleEffect> m_6012_() { return this.type; }

    public void m_7711_(FriendlyByteBuf buf) { this.writeToBuf(buf); }

    /**
     * Throws NullPointerException if the registry lookup returns null for this type.
     */
    public String m_5942_() { return Objects.requireNonNull(BuiltInRegistries.f_257034_.m_7981_(this.type)).toString(); }
}
