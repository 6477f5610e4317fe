// Stand-in for Minecraft's biome manager: the biome at a block, read from the 4-block quart cells at a point moved
// by a hash of the zoom seed and the block, so that borders between biomes do not follow the cell grid.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    private final NoiseBiomeSource noiseBiomeSource;
    private final long biomeZoomSeed;

    public BiomeManager(NoiseBiomeSource noiseBiomeSource, long biomeZoomSeed) {
        this.noiseBiomeSource = noiseBiomeSource;
        this.biomeZoomSeed = biomeZoomSeed;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        long h = biomeZoomSeed ^ pos.getX() * 3129871L ^ pos.getY() * 42317861L ^ pos.getZ() * 116129781L;
        h = h * h * 6364136223846793005L + h * 1442695040888963407L;
        // From two blocks back to one ahead on each axis.
        int dx = (int) (h >>> 20 & 3) - 2, dy = (int) (h >>> 30 & 3) - 2, dz = (int) (h >>> 40 & 3) - 2;
        return noiseBiomeSource.getNoiseBiome(pos.getX() + dx >> 2, pos.getY() + dy >> 2, pos.getZ() + dz >> 2);
    }

    /** Biomes by quart cell (4×4×4 blocks). */
    @FunctionalInterface
    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
    }
}
