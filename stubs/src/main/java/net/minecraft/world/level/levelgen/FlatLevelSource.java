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
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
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
        // Plants south of the spawn, where the player looks: grass, ferns and flowers in a scattered patch, tall
        // grass and a lilac, sugar cane and twisting vines three high, weeping vines two long under a dirt block.
        BlockState[] small = {Blocks.SHORT_GRASS.defaultBlockState(), Blocks.FERN.defaultBlockState(),
                Blocks.POPPY.defaultBlockState(), Blocks.DANDELION.defaultBlockState()};
        for (int x = -6; x <= 6; x++) {
            for (int z = 2; z <= 10; z++) {
                if ((x * 7 + z * 13 & 3) == 0) level.setBlock(spawn.offset(x, 0, z), small[(x + z) & 3], 3);
            }
        }
        for (BlockState tall : new BlockState[] {Blocks.TALL_GRASS.defaultBlockState(), Blocks.LILAC.defaultBlockState()}) {
            BlockPos lower = spawn.offset(tall.is(Blocks.LILAC) ? -2 : 2, 0, 3);
            level.setBlock(lower, tall.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER), 3);
            level.setBlock(lower.above(), tall.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), 3);
        }
        for (int y = 0; y < 3; y++) {
            level.setBlock(spawn.offset(-3, y, 6), Blocks.SUGAR_CANE.defaultBlockState(), 3);
            level.setBlock(spawn.offset(4, y, 7), (y < 2 ? Blocks.TWISTING_VINES_PLANT : Blocks.TWISTING_VINES).defaultBlockState(), 3);
        }
        level.setBlock(spawn.offset(-5, 5, 8), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(spawn.offset(-5, 4, 8), Blocks.WEEPING_VINES_PLANT.defaultBlockState(), 3);
        level.setBlock(spawn.offset(-5, 3, 8), Blocks.WEEPING_VINES.defaultBlockState(), 3);
        // A small oak 4 blocks east and south of the spawn: a trunk of 4 logs under two 3x3 layers of leaves.
        BlockPos oak = spawn.offset(4, 0, 4);
        for (int y = 0; y < 4; y++) level.setBlock(oak.above(y), Blocks.OAK_LOG.defaultBlockState(), 3);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = 4; y < 6; y++) level.setBlock(oak.offset(dx, y, dz), Blocks.OAK_LEAVES.defaultBlockState(), 3);
            }
        }
        // Lanterns north-east of the spawn: a lantern, a soul lantern and a copper lantern hanging from the arms of a
        // log post 4 high, a lantern and a soul lantern standing on the ground; and a lantern hanging under the oak.
        BlockPos post = spawn.offset(8, 0, -8);
        for (int y = 0; y < 4; y++) level.setBlock(post.above(y), Blocks.OAK_LOG.defaultBlockState(), 3);
        Block[] hung = {Blocks.COPPER_LANTERN.unaffected(), Blocks.LANTERN, Blocks.SOUL_LANTERN};
        for (int i = 0; i < 3; i++) {
            BlockPos arm = post.offset(i == 0 ? -1 : i, 3, 0);
            level.setBlock(arm, Blocks.OAK_LOG.defaultBlockState(), 3);
            level.setBlock(arm.below(), hung[i].defaultBlockState().setValue(LanternBlock.HANGING, true), 3);
        }
        level.setBlock(spawn.offset(6, 0, -6), Blocks.LANTERN.defaultBlockState(), 3);
        level.setBlock(spawn.offset(10, 0, -10), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        level.setBlock(oak.offset(-1, 3, 1), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), 3);
        // Fires and campfires north-west of the spawn: fire on the ground, fire clinging to the east face of a plank
        // block, soul fire; a lit campfire, a lit soul campfire and an unlit campfire.
        level.setBlock(spawn.offset(-6, 0, -6), Blocks.FIRE.defaultBlockState(), 3);
        level.setBlock(spawn.offset(-10, 1, -6), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        level.setBlock(spawn.offset(-9, 1, -6), Blocks.FIRE.defaultBlockState().setValue(FireBlock.WEST, true), 3);
        level.setBlock(spawn.offset(-8, 0, -8), Blocks.SOUL_FIRE.defaultBlockState(), 3);
        level.setBlock(spawn.offset(-6, 0, -10), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true), 3);
        level.setBlock(spawn.offset(-8, 0, -10), Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true), 3);
        level.setBlock(spawn.offset(-10, 0, -10), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false), 3);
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
