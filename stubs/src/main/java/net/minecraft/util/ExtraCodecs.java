// Stand-in for Minecraft's extra codecs: the ones the mod uses.
package net.minecraft.util;

import com.mojang.serialization.Codec;

public final class ExtraCodecs {
    /** An int above zero, checked both ways. */
    public static final Codec<Integer> POSITIVE_INT = Codec.of(value -> Codec.INT.encode(positive(value)), json -> positive(Codec.INT.decode(json)));

    private static int positive(int value) {
        if (value <= 0) throw new IllegalArgumentException("Value must be positive: " + value);
        return value;
    }
}
