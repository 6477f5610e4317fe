/*
 * Maps plant blocks to texture identifiers in the default namespace. Single-block plants go
 * through a map that is filled once when the class loads and read by getTexture. Two-block plants
 * go through getTextureForTallPlant, which picks the top or bottom texture from the half.
 * isTallPlantBlock tests exactly the blocks that the second method handles, so a caller can use it
 * to choose the path. Both lookups return null for a block they don't cover.
 */
package net.nortemex.immersivewind.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class PlantTextureUtil {

    /**
     * Keyed by block instance and written only by register during static initialization, so later
     * reads see the full table.
     */
    private static final Map<Block, Identifier> TEXTURE_MAP = new HashMap<>();

    /**
     * One identifier per half for each of the six two-block plants; the pitcher plant reuses the
     * final-stage pitcher crop textures.
     */
    public static final Identifier TALL_GRASS_TOP = id("block/tall_grass_top");
    public static final Identifier TALL_GRASS_BOTTOM = id("block/tall_grass_bottom");
    public static final Identifier LARGE_FERN_TOP = id("block/large_fern_top");
    public static final Identifier LARGE_FERN_BOTTOM = id("block/large_fern_bottom");
    public static final Identifier LILAC_TOP = id("block/lilac_top");
    public static final Identifier LILAC_BOTTOM = id("block/lilac_bottom");
    public static final Identifier ROSE_BUSH_TOP = id("block/rose_bush_top");
    public static final Identifier ROSE_BUSH_BOTTOM = id("block/rose_bush_bottom");
    public static final Identifier PEONY_TOP = id("block/peony_top");
    public static final Identifier PEONY_BOTTOM = id("block/peony_bottom");
    public static final Identifier PITCHER_PLANT_TOP = id("block/pitcher_crop_top_stage_4");
    public static final Identifier PITCHER_PLANT_BOTTOM = id("block/pitcher_crop_bottom_stage_4");

    static {
        // register uses put, so registering the same block twice keeps the last path. Each path is
        // relative to the default namespace, so "block/fern" becomes minecraft:block/fern.
        register(Blocks.SHORT_GRASS, "block/short_grass");

        register(Blocks.FERN, "block/fern");
        register(Blocks.SHORT_DRY_GRASS, "block/short_dry_grass");
        register(Blocks.TALL_DRY_GRASS, "block/tall_dry_grass");

        register(Blocks.BUSH, "block/bush");
        register(Blocks.DEAD_BUSH, "block/dead_bush");
        register(Blocks.FIREFLY_BUSH, "block/firefly_bush");
        register(Blocks.CACTUS_FLOWER, "block/cactus_flower");

        register(Blocks.BROWN_MUSHROOM, "block/brown_mushroom");
        register(Blocks.RED_MUSHROOM, "block/red_mushroom");
        register(Blocks.CRIMSON_FUNGUS, "block/crimson_fungus");
        register(Blocks.WARPED_FUNGUS, "block/warped_fungus");

        register(Blocks.CRIMSON_ROOTS, "block/crimson_roots");
        register(Blocks.WARPED_ROOTS, "block/warped_roots");
        register(Blocks.NETHER_SPROUTS, "block/nether_sprouts");
        register(Blocks.TWISTING_VINES, "block/twisting_vines");
        register(Blocks.TWISTING_VINES_PLANT, "block/twisting_vines_plant");
        register(Blocks.WEEPING_VINES, "block/weeping_vines");
        register(Blocks.WEEPING_VINES_PLANT, "block/weeping_vines_plant");
        register(Blocks.SUGAR_CANE, "block/sugar_cane");


        // Saplings and flowers are listed here block by block, unlike PlantUtil, which accepts any
        // block in the saplings or small flowers tags; a tagged block absent from this list gets
        // null from getTexture.
        register(Blocks.OAK_SAPLING, "block/oak_sapling");
        register(Blocks.SPRUCE_SAPLING, "block/spruce_sapling");
        register(Blocks.BIRCH_SAPLING, "block/birch_sapling");
        register(Blocks.JUNGLE_SAPLING, "block/jungle_sapling");
        register(Blocks.ACACIA_SAPLING, "block/acacia_sapling");
        register(Blocks.DARK_OAK_SAPLING, "block/dark_oak_sapling");
        register(Blocks.CHERRY_SAPLING, "block/cherry_sapling");
        register(Blocks.PALE_OAK_SAPLING, "block/pale_oak_sapling");
        register(Blocks.MANGROVE_PROPAGULE, "block/mangrove_propagule");

        register(Blocks.DANDELION, "block/dandelion");
        register(Blocks.POPPY, "block/poppy");
        register(Blocks.BLUE_ORCHID, "block/blue_orchid");
        register(Blocks.ALLIUM, "block/allium");
        register(Blocks.AZURE_BLUET, "block/azure_bluet");
        register(Blocks.RED_TULIP, "block/red_tulip");
        register(Blocks.ORANGE_TULIP, "block/orange_tulip");
        register(Blocks.WHITE_TULIP, "block/white_tulip");
        register(Blocks.PINK_TULIP, "block/pink_tulip");
        register(Blocks.OXEYE_DAISY, "block/oxeye_daisy");
        register(Blocks.CORNFLOWER, "block/cornflower");
        register(Blocks.LILY_OF_THE_VALLEY, "block/lily_of_the_valley");
        register(Blocks.WITHER_ROSE, "block/wither_rose");
        register(Blocks.TORCHFLOWER, "block/torchflower");
        register(Blocks.OPEN_EYEBLOSSOM, "block/open_eyeblossom");
        register(Blocks.CLOSED_EYEBLOSSOM, "block/closed_eyeblossom");
        register(Blocks.GOLDEN_DANDELION, "block/golden_dandelion");
    }

    private static Identifier id(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    /**
     * Converts the path before storing, so the map holds identifiers rather than raw strings.
     */
    private static void register(Block block, String path) {
        TEXTURE_MAP.put(block, id(path));
    }

    /**
     * Returns null for unregistered blocks, which includes the six tall plants, because their
     * textures live only in getTextureForTallPlant.
     */
    public static Identifier getTexture(Block block) {
        return TEXTURE_MAP.get(block);
    }

    /**
     * Any half other than UPPER gives the bottom texture; for example, LILAC with LOWER yields
     * LILAC_BOTTOM, and a block outside the six yields null.
     */
    public static Identifier getTextureForTallPlant(Block block, DoubleBlockHalf half) {
        if (block == Blocks.TALL_GRASS) return half == DoubleBlockHalf.UPPER ? TALL_GRASS_TOP : TALL_GRASS_BOTTOM;
        if (block == Blocks.LARGE_FERN) return half == DoubleBlockHalf.UPPER ? LARGE_FERN_TOP : LARGE_FERN_BOTTOM;
        if (block == Blocks.LILAC) return half == DoubleBlockHalf.UPPER ? LILAC_TOP : LILAC_BOTTOM;
        if (block == Blocks.ROSE_BUSH) return half == DoubleBlockHalf.UPPER ? ROSE_BUSH_TOP : ROSE_BUSH_BOTTOM;
        if (block == Blocks.PEONY) return half == DoubleBlockHalf.UPPER ? PEONY_TOP : PEONY_BOTTOM;
        if (block == Blocks.PITCHER_PLANT) return half == DoubleBlockHalf.UPPER ? PITCHER_PLANT_TOP : PITCHER_PLANT_BOTTOM;
        return null;
    }

    /**
     * Must list the same six blocks as getTextureForTallPlant, so that true here means that method
     * returns non-null.
     */
    public static boolean isTallPlantBlock(Block block) {
        return (block == Blocks.TALL_GRASS || block == Blocks.LARGE_FERN || block == Blocks.LILAC ||
                block == Blocks.ROSE_BUSH || block == Blocks.PEONY || block == Blocks.PITCHER_PLANT);
    }
}
