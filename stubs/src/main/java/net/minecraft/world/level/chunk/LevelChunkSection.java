// Stand-in for Minecraft's chunk section: 16³ block states and 4³ biomes.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    private int nonEmptyBlockCount;

    public LevelChunkSection(Holder<Biome> biome) {
        this(new PalettedContainer<>(16, Blocks.AIR.defaultBlockState()), new PalettedContainer<>(4, biome), 0);
    }

    private LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainer<Holder<Biome>> biomes, int count) {
        this.states = states;
        this.biomes = biomes;
        this.nonEmptyBlockCount = count;
    }

    public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = states.getAndSet(x, y, z, state);
        // Only the non-air count is kept, while Minecraft also counts ticking blocks and fluids,
        // which decide whether random ticks reach the section.
        if (old.isAir() != state.isAir()) nonEmptyBlockCount += state.isAir() ? -1 : 1;
        return old;
    }

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }
    public boolean maybeHas(Predicate<BlockState> predicate) { return states.maybeHas(predicate); }
    public PalettedContainer<BlockState> getStates() { return states; }
    public PalettedContainerRO<Holder<Biome>> getBiomes() { return biomes; }
    public Holder<Biome> getNoiseBiome(int x, int y, int z) { return biomes.get(x, y, z); }
    public void setBiome(int x, int y, int z, Holder<Biome> biome) { biomes.set(x, y, z, biome); }
    public LevelChunkSection copy() { return new LevelChunkSection(states.copy(), biomes.copy(), nonEmptyBlockCount); }
}
