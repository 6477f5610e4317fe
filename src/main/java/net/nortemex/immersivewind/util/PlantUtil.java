/*
 * Decides whether a block state should sway in the wind. Seagrass is rejected outright, then the
 * per-block config switch is checked, and only then the category tests, joined by short-circuit
 * OR. A block must therefore be both enabled and in some category. The two vine tests are public
 * for callers that treat vines separately.
 */
package net.nortemex.immersivewind.util;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.config.ModConfig;

public class PlantUtil {

    public static boolean isSwayingPlant(BlockState state) {
        // Checked before the config, so no setting can make seagrass sway.
        if (state.is(Blocks.SEAGRASS) || state.is(Blocks.TALL_SEAGRASS)) return false;

        if (!ModConfig.isPlantSwayEnabled(state.getBlock())) return false;

        // The order changes only how many tests run, not the result.
        return isShortPlant(state) ||
                isTallPlant(state) ||
                isTallFlower(state) ||
                isSapling(state) ||
                isFlower(state) ||
                isMushroomLike(state) ||
                isNetherPlant(state) ||
                isTwistingVine(state) ||
                isWeepingVine(state) ||
                isMiscSwayingBlock(state);
    }

    private static boolean isShortPlant(BlockState state) {
        return state.is(Blocks.SHORT_GRASS) ||
                state.is(Blocks.FERN) ||
                state.is(Blocks.SHORT_DRY_GRASS) ||
                state.is(Blocks.TALL_DRY_GRASS) ||
                state.is(Blocks.BUSH) ||
                state.is(Blocks.DEAD_BUSH) ||
                state.is(Blocks.FIREFLY_BUSH);
    }

    private static boolean isTallPlant(BlockState state) {
        return state.is(Blocks.TALL_GRASS) || state.is(Blocks.LARGE_FERN);
    }

    private static boolean isTallFlower(BlockState state) {
        return state.is(Blocks.LILAC) ||
                state.is(Blocks.ROSE_BUSH) ||
                state.is(Blocks.PEONY) ||
                state.is(Blocks.PITCHER_PLANT);
    }

    /**
     * Tag membership drives this, with the two azalea blocks excluded even when tagged.
     */
    private static boolean isSapling(BlockState state) {
        return state.is(BlockTags.SAPLINGS) &&
                !state.is(Blocks.AZALEA) &&
                !state.is(Blocks.FLOWERING_AZALEA);
    }

    /**
     * Any block in the small flowers tag passes, including ones added by data packs.
     */
    private static boolean isFlower(BlockState state) {
        return state.is(BlockTags.SMALL_FLOWERS);
    }

    private static boolean isMushroomLike(BlockState state) {
        return state.is(Blocks.BROWN_MUSHROOM) ||
                state.is(Blocks.RED_MUSHROOM) ||
                state.is(Blocks.CRIMSON_FUNGUS) ||
                state.is(Blocks.WARPED_FUNGUS);
    }

    private static boolean isNetherPlant(BlockState state) {
        return state.is(Blocks.CRIMSON_ROOTS) ||
                state.is(Blocks.WARPED_ROOTS) ||
                state.is(Blocks.NETHER_SPROUTS);
    }

    /**
     * Matches both the growing tip and the body block of the vine.
     */
    public static boolean isTwistingVine(BlockState state) {
        return state.is(Blocks.TWISTING_VINES) ||
                state.is(Blocks.TWISTING_VINES_PLANT);
    }

    public static boolean isWeepingVine(BlockState state) {
        return state.is(Blocks.WEEPING_VINES) ||
                state.is(Blocks.WEEPING_VINES_PLANT);
    }

    /**
     * Two individual blocks that fit no other category.
     */
    private static boolean isMiscSwayingBlock(BlockState state) {
        return state.is(Blocks.CACTUS_FLOWER) ||
                state.is(Blocks.SUGAR_CANE);
    }
}
