// Stand-in for Minecraft's heightmap: per column, one above the highest block that counts for the type.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    public enum Types {
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR(state -> state.getBlock().isRedstoneConductor()),
        MOTION_BLOCKING(state -> state.getBlock().isRedstoneConductor() || state.is(BlockTags.LEAVES) || !state.getFluidState().isEmpty()
                || !state.getCollisionShape(null, null).isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> !state.is(BlockTags.LEAVES) && MOTION_BLOCKING.isOpaque().test(state));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
