package net.nortemex.immersivewind.swayingblocks.lanterns;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.nortemex.immersivewind.wind.WindManager;

/**
 * The sway of each hanging lantern, keyed by its position. Each client tick a lantern's sway ticks
 * step by one toward round(wind strength * 0.87), so changes in the wind ease in; a strength of 20
 * settles at 17.
 */
public final class LanternSway {
    private final Long2IntMap swayTicks = new Long2IntOpenHashMap();

    /** Advances the lantern at pos by one tick and returns its sway ticks. */
    public float tick(Level world, BlockPos pos) {
        int baseline = Math.round(WindManager.getWindStrengthFor(world) * 0.87f);
        long key = pos.asLong();
        // A lantern not seen before starts at 0.
        int sway = swayTicks.get(key);
        sway += Integer.signum(baseline - sway);
        swayTicks.put(key, sway);
        return sway;
    }

    /** Forgets the lanterns of an unloaded chunk column. */
    public void removeChunk(int chunkX, int chunkZ) {
        swayTicks.keySet().removeIf((long key) -> {
            BlockPos pos = BlockPos.of(key);
            return pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ;
        });
    }

    public void clear() {
        swayTicks.clear();
    }
}
