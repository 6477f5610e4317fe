// Stand-in for Minecraft's heightmap: per column, one above the highest block that counts for the type; the mod reads
// only MOTION_BLOCKING.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    public enum Types {
        MOTION_BLOCKING(state -> state.getBlock().isRedstoneConductor() || state.is(BlockTags.LEAVES) || !state.getFluidState().isEmpty()
                || !state.getCollisionShape(null, null).isEmpty());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
