package net.nortemex.immersivewind.swayingblocks.grass;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;

/**
 * A snapshot of one chunk section that a scan worker reads instead of the live level: the
 * section's blocks, its block and sky light, and the biomes of the 3x3x3 sections around it. It is
 * never written after construction. Positions are world block coordinates; cells outside the
 * section read as air.
 */
public final class GrassWorldSlice implements BlockAndTintGetter, BiomeManager.NoiseBiomeSource {
    private final int originX;
    private final int originY;
    private final int originZ;
    private final PalettedContainer<BlockState> blocks;
    /** Null when the section had no light data. */
    private final DataLayer blockLight;
    private final DataLayer skyLight;
    /**
     * The neighbour at section offset (dx, dy, dz) is in slot (dx+1)*9 + (dy+1)*3 + (dz+1); the
     * section itself is slot 13. Null slots were not loaded.
     */
    private final PalettedContainerRO<Holder<Biome>>[] biomes;
    /** Zooms biomes with the level's seed, so tints match the ones the level gives. */
    private final BiomeManager biomeManager;
    private final int blendRadius;
    private final int worldMinY;
    private final int worldHeight;

    /** The first three arguments are section coordinates. */
    public GrassWorldSlice(int sectionX, int sectionY, int sectionZ, PalettedContainer<BlockState> blocks,
                           DataLayer blockLight, DataLayer skyLight, PalettedContainerRO<Holder<Biome>>[] biomes,
                           long biomeZoomSeed, int blendRadius, int worldMinY, int worldHeight) {
        this.originX = sectionX << 4;
        this.originY = sectionY << 4;
        this.originZ = sectionZ << 4;
        this.blocks = blocks;
        this.blockLight = blockLight;
        this.skyLight = skyLight;
        this.biomes = biomes;
        this.biomeManager = new BiomeManager(this, biomeZoomSeed);
        this.blendRadius = blendRadius;
        this.worldMinY = worldMinY;
        this.worldHeight = worldHeight;
    }

    /** Block coordinates of the section's lowest corner. */
    public int originX() {
        return originX;
    }

    public int originY() {
        return originY;
    }

    public int originZ() {
        return originZ;
    }

    /** The block at section-local coordinates, each 0 to 15. */
    public BlockState localBlock(int x, int y, int z) {
        return blocks.get(x, y, z);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int x = pos.getX() - originX, y = pos.getY() - originY, z = pos.getZ() - originZ;
        // A negative or past-15 coordinate sets a bit outside the low four.
        if (((x | y | z) & ~15) != 0) return Blocks.AIR.defaultBlockState();
        return blocks.get(x, y, z);
    }

    /**
     * Light of a cell of the section. A section without light data is dark to block light and open
     * to the sky.
     */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        DataLayer data = layer == LightLayer.SKY ? skyLight : blockLight;
        if (data == null) return layer == LightLayer.SKY ? 15 : 0;
        return data.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** The resolver's colour averaged over the zoomed biomes of the columns within the blend radius. */
    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        int r = 0, g = 0, b = 0, n = 0;
        for (int dx = -blendRadius; dx <= blendRadius; dx++) {
            for (int dz = -blendRadius; dz <= blendRadius; dz++) {
                BlockPos p = pos.offset(dx, 0, dz);
                int color = resolver.getColor(biomeManager.getBiome(p).value(), p.getX(), p.getZ());
                r += color >> 16 & 255;
                g += color >> 8 & 255;
                b += color & 255;
                n++;
            }
        }
        return (r / n) << 16 | (g / n) << 8 | b / n;
    }

    /**
     * The biome of a quart cell (4x4x4 blocks), from whichever of the 27 sections holds it. A cell in
     * a section that was not loaded, or beyond the 27, takes the cell at the same place in the
     * centre section.
     */
    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int dx = (quartX >> 2) - (originX >> 4), dy = (quartY >> 2) - (originY >> 4), dz = (quartZ >> 2) - (originZ >> 4);
        PalettedContainerRO<Holder<Biome>> section = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) > 1
                ? null : biomes[(dx + 1) * 9 + (dy + 1) * 3 + (dz + 1)];
        if (section == null) section = biomes[13];
        return section.get(quartX & 3, quartY & 3, quartZ & 3);
    }

    public int getMinY() {
        return worldMinY;
    }

    public int getHeight() {
        return worldHeight;
    }
}
