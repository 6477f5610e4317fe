// Stand-in for Minecraft's flat world generator: bedrock, two dirt and a grass layer (top at y = -61), plains with a
// snowy strip north of z = -32, and the scenery the mod's jobs are seen on, placed around the spawn at (0, -60, 0).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.server.level.ServerLevel;

public final class FlatLevelSource {
    public static final int SURFACE_Y = -60;
    public static final int RADIUS = 4;

    public static Holder<Biome> biomeAt(int blockX, int blockZ) {
        return blockZ < -32 ? Biomes.SNOWY_PLAINS : Biomes.PLAINS;
    }

    public static LevelChunk generate(ServerLevel level, ChunkPos pos) {
        LevelChunkSection[] sections = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(Biomes.PLAINS);
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                Holder<Biome> biome = biomeAt(pos.getMinBlockX() + qx * 4, pos.getMinBlockZ() + qz * 4);
                for (LevelChunkSection section : sections) {
                    for (int qy = 0; qy < 4; qy++) section.setBiome(qx, qy, qz, biome);
                }
            }
        }
        BlockState[] layers = {Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()};
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y < layers.length; y++) sections[0].setBlockState(x, y, z, layers[y]);
            }
        }
        return new LevelChunk(level, pos, sections);
    }

    /** The scenery, placed once the chunks exist. */
    public static void decorate(ServerLevel level) {
        BlockPos spawn = new BlockPos(0, SURFACE_Y, 0);
        // A stone wall two blocks above the ground: rain runs down its faces and drips off its lower edge.
        fill(level, spawn.offset(-2, 2, 6), spawn.offset(2, 3, 6), Blocks.STONE);
        // Pools of water and lava, level with the ground.
        fill(level, spawn.offset(4, -1, -3), spawn.offset(6, -1, -1), Blocks.WATER);
        fill(level, spawn.offset(-6, -1, -3), spawn.offset(-4, -1, -1), Blocks.LAVA);
        // A small tree: a trunk under a layer of leaves.
        fill(level, spawn.offset(-5, 0, 5), spawn.offset(-5, 2, 5), Blocks.OAK_LOG);
        fill(level, spawn.offset(-6, 3, 4), spawn.offset(-4, 3, 6), Blocks.OAK_LEAVES);
        // Water on a floating block, which drips from the block's underside; beyond the reach of drips seen at spawn.
        fill(level, spawn.offset(20, 3, 0), spawn.offset(20, 3, 0), Blocks.STONE);
        fill(level, spawn.offset(20, 4, 0), spawn.offset(20, 4, 0), Blocks.WATER);
    }

    private static void fill(ServerLevel level, BlockPos from, BlockPos to, Block block) {
        for (int x = from.getX(); x <= to.getX(); x++) {
            for (int y = from.getY(); y <= to.getY(); y++) {
                for (int z = from.getZ(); z <= to.getZ(); z++) level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
            }
        }
    }
}
