// Stand-in for Minecraft's chunk: its sections from the level's bottom up, and heightmaps kept as blocks change.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess {
    protected final ChunkPos pos;
    protected final LevelChunkSection[] sections;
    protected final int minY;
    private final Map<Heightmap.Types, int[]> heightmaps = new EnumMap<>(Heightmap.Types.class);

    protected ChunkAccess(ChunkPos pos, int minY, LevelChunkSection[] sections) {
        this.pos = pos;
        this.minY = minY;
        this.sections = sections;
        for (Heightmap.Types type : Heightmap.Types.values()) {
            int[] heights = new int[256];
            for (int i = 0; i < 256; i++) heights[i] = computeHeight(type, i & 15, i >> 4);
            heightmaps.put(type, heights);
        }
    }

    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public int getMinY() { return minY; }
    public int getMinSectionY() { return minY >> 4; }
    public int getMaxSectionY() { return getMinSectionY() + sections.length - 1; }
    public int getSectionIndex(int y) { return (y >> 4) - getMinSectionY(); }

    public BlockState getBlockState(BlockPos pos) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Sets the state and returns the old one, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return null;
        BlockState old = sections[index].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        if (old == state) return null;
        int x = pos.getX() & 15, z = pos.getZ() & 15;
        heightmaps.forEach((type, heights) -> heights[z << 4 | x] = computeHeight(type, x, z));
        return old;
    }

    private int computeHeight(Heightmap.Types type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].hasOnlyAir()) continue;
            for (int y = 15; y >= 0; y--) {
                if (type.isOpaque().test(sections[i].getBlockState(x, y, z))) return minY + i * 16 + y + 1;
            }
        }
        return minY;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        // Gives the first free y above the column's top block, or minY when the column is empty,
        // while Minecraft's ChunkAccess gives one less.
        return heightmaps.get(type)[(z & 15) << 4 | x & 15];
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // Only the section index is clamped, while Minecraft clamps quartY itself, so outside the
        // level it reads the end quart rather than quartY & 3.
        int index = Math.clamp((quartY >> 2) - getMinSectionY(), 0, sections.length - 1);
        return sections[index].getNoiseBiome(quartX & 3, quartY & 3, quartZ & 3);
    }
}
