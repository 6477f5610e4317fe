// Stand-in for Minecraft's biomes: the few the flat world uses.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public final class Biomes {
    public static final Holder<Biome> PLAINS = Holder.direct(new Biome(true, 0.8f));
    public static final Holder<Biome> SNOWY_PLAINS = Holder.direct(new Biome(true, 0.0f));
}
