// Stand-in for Minecraft's level: dimension, game time, weather, and the blocks of the chunks it holds, shared by the
// server and client levels.
package net.minecraft.world.level;

import java.util.List;

import java.util.ArrayDeque;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;

public abstract class Level implements BlockAndLightGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    protected long gameTime;
    protected float rainLevel;
    protected float thunderLevel;
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    /** The flat world's seed is 0. */
    private final BiomeManager biomeManager = new BiomeManager((x, y, z) -> getChunk(x >> 2, z >> 2).getNoiseBiome(x, y, z), 0L);
    protected Long2ByteOpenHashMap blockLight;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    /**
     * The partial tick is ignored here; the game blends the last tick's rain level into this one,
     * and does the same for thunder below.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }
    public float getThunderLevel(float partialTick) { return thunderLevel * rainLevel; }
    public boolean isRaining() { return getRainLevel(1.0f) > 0.2f; }
    public boolean isThundering() { return getThunderLevel(1.0f) > 0.9f; }
    public RandomSource getRandom() { return random; }
    public LevelLightEngine getLightEngine() { return lightEngine; }
    public BiomeManager getBiomeManager() { return biomeManager; }

    /** Null on the client, as in the game. */
    public abstract MinecraftServer getServer();

    public abstract List<? extends Player> players();

    /**
     * These values are fixed for every dimension here, the nether included, where the game builds
     * from 0 with a height of 256 and puts the sea at 32.
     */
    public int getMinY() { return -64; }
    public int getHeight() { return 384; }
    public int getSeaLevel() { return 63; }

    public ChunkSource getChunkSource() {
        return (x, z) -> chunks.containsKey(ChunkPos.asLong(x, z));
    }

    /** The chunk, or an empty one outside the loaded area. */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        return chunk != null ? chunk : emptyChunk(new ChunkPos(x, z), Biomes.PLAINS);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    protected LevelChunk emptyChunk(ChunkPos pos, Holder<Biome> biome) {
        LevelChunkSection[] sections = new LevelChunkSection[getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(biome);
        return new LevelChunk(this, pos, sections);
    }

    public Iterable<LevelChunk> loadedChunks() { return chunks.values(); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        // A chunk that is not held gives plain air here, rather than being loaded as a server
        // level in the game would do.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /**
     * The flags are ignored here, so none of the neighbour updates or client syncing that flag 3
     * asks for in the game happen; each change drops the whole block-light map for a rebuild on
     * the next read.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk == null) return false;
        BlockState old = chunk.setBlockState(pos, state);
        if (old == null) return false;
        blockLight = null;
        onBlockChanged(pos.immutable(), old, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    protected void onBlockChanged(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x >> 4, z >> 4));
        return chunk == null ? getMinY() : chunk.getHeight(type, x, z);
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return getChunkAt(pos).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** Sky light: full at or above the highest blocking block, less one a block below it; block light: see spreadBlockLight. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            if (blockLight == null) blockLight = spreadBlockLight();
            return blockLight.get(pos.asLong());
        }
        // Sky light here has no sideways spread under overhangs and is given in every dimension,
        // though the game's nether has no sky light.
        int top = getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        return Math.max(0, 15 - Math.max(0, top - pos.getY()));
    }

    /** Each light source's level, less one for every step away through blocks that are not solid. */
    private Long2ByteOpenHashMap spreadBlockLight() {
        Long2ByteOpenHashMap light = new Long2ByteOpenHashMap();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (LevelChunk chunk : chunks.values()) {
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                if (!sections[i].maybeHas(state -> state.getLightEmission() > 0)) continue;
                for (int n = 0; n < 4096; n++) {
                    int emission = sections[i].getBlockState(n & 15, n >> 8, n >> 4 & 15).getLightEmission();
                    if (emission == 0) continue;
                    BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + (n & 15), chunk.getMinY() + i * 16 + (n >> 8),
                            chunk.getPos().getMinBlockZ() + (n >> 4 & 15));
                    light.put(pos.asLong(), (byte) emission);
                    queue.add(pos);
                }
            }
        }
        for (BlockPos pos; (pos = queue.poll()) != null; ) {
            int next = light.get(pos.asLong()) - 1;
            for (Direction direction : Direction.values()) {
                BlockPos to = pos.relative(direction);
                if (next <= light.get(to.asLong()) || getBlockState(to).isRedstoneConductor(this, to)) continue;
                light.put(to.asLong(), (byte) next);
                queue.add(to);
            }
        }
        return light;
    }
}
