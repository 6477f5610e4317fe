/*
 * Tells whether a block state is one of a fixed set of lanterns: plain, soul, and each waxed or
 * unwaxed copper lantern stage. Only the block is compared, so all of its states match.
 */
package net.nortemex.immersivewind.util;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LanternUtil {

    /**
     * Set.of gives an immutable set and fails at class load on duplicate entries.
     */
    private static final Set<Block> VANILLA_LANTERNS = Set.of(
            Blocks.LANTERN,
            Blocks.SOUL_LANTERN,
            Blocks.COPPER_LANTERN.exposed(),
            Blocks.COPPER_LANTERN.waxedExposed(),
            Blocks.COPPER_LANTERN.oxidized(),
            Blocks.COPPER_LANTERN.waxedOxidized(),
            Blocks.COPPER_LANTERN.weathered(),
            Blocks.COPPER_LANTERN.waxedWeathered(),
            Blocks.COPPER_LANTERN.unaffected(),
            Blocks.COPPER_LANTERN.waxed()
    );

    /**
     * checks block is a vanilla lantern.
     */
    public static boolean isVanillaLantern(BlockState state) {
        return VANILLA_LANTERNS.contains(state.getBlock());
    }
}
