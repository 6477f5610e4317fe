// Stand-in for Minecraft's blocks: the vanilla blocks the mod names or the stand-in world is built from.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of()));
    /**
     * No states here; the game's grass block has a snowy state.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of()));
    /**
     * Gives no light here; the game's magma block gives light 3.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Block.Properties.of()));
    /**
     * No states here; the game's log is a pillar block with an axis state.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(Block.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Block.Properties.of()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Block.Properties.of()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Block.Properties.of().lightLevel(state -> 15)));
    /**
     * A plain block with no states here; the game's leaves are their own block class with
     * distance, persistent and waterlogged states.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Block.Properties.of().noOcclusion())).tag(BlockTags.LEAVES);
    public static final Block SHORT_GRASS = register("short_grass", plant());
    public static final Block FERN = register("fern", plant());
    public static final Block SHORT_DRY_GRASS = register("short_dry_grass", plant());
    public static final Block TALL_DRY_GRASS = register("tall_dry_grass", plant());
    public static final Block BUSH = register("bush", plant());
    public static final Block DEAD_BUSH = register("dead_bush", plant());
    public static final Block FIREFLY_BUSH = register("firefly_bush", plant());
    /**
     * Gives no light here; the game's brown mushroom gives light 1.
     */
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", plant());
    public static final Block RED_MUSHROOM = register("red_mushroom", plant());
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus", plant());
    public static final Block WARPED_FUNGUS = register("warped_fungus", plant());
    public static final Block CRIMSON_ROOTS = register("crimson_roots", plant());
    public static final Block WARPED_ROOTS = register("warped_roots", plant());
    public static final Block NETHER_SPROUTS = register("nether_sprouts", plant());
    public static final Block TWISTING_VINES = register("twisting_vines", plant());
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", plant());
    public static final Block WEEPING_VINES = register("weeping_vines", plant());
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", plant());
    public static final Block CACTUS_FLOWER = register("cactus_flower", plant());
    /**
     * Offset here, as every plant() block is; the game places sugar cane at the block centre with
     * no offset.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", plant());
    /**
     * Holds no water here, since plant() keeps Block's empty fluid state; the game's seagrass
     * holds a water source.
     */
    public static final Block SEAGRASS = register("seagrass", plant());
    public static final Block DANDELION = register("dandelion", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block GOLDEN_DANDELION = register("golden_dandelion", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block POPPY = register("poppy", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block BLUE_ORCHID = register("blue_orchid", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block ALLIUM = register("allium", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block AZURE_BLUET = register("azure_bluet", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block RED_TULIP = register("red_tulip", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block ORANGE_TULIP = register("orange_tulip", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block WHITE_TULIP = register("white_tulip", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block PINK_TULIP = register("pink_tulip", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block OXEYE_DAISY = register("oxeye_daisy", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block CORNFLOWER = register("cornflower", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block WITHER_ROSE = register("wither_rose", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block TORCHFLOWER = register("torchflower", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block OPEN_EYEBLOSSOM = register("open_eyeblossom", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    public static final Block CLOSED_EYEBLOSSOM = register("closed_eyeblossom", plant()).tag(BlockTags.FLOWERS).tag(BlockTags.SMALL_FLOWERS);
    /**
     * Offset here through plant(); the game's saplings sit at the block centre and have a growth
     * stage state.
     */
    public static final Block OAK_SAPLING = register("oak_sapling", plant()).tag(BlockTags.SAPLINGS);
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", plant()).tag(BlockTags.SAPLINGS);
    public static final Block BIRCH_SAPLING = register("birch_sapling", plant()).tag(BlockTags.SAPLINGS);
    public static final Block JUNGLE_SAPLING = register("jungle_sapling", plant()).tag(BlockTags.SAPLINGS);
    public static final Block ACACIA_SAPLING = register("acacia_sapling", plant()).tag(BlockTags.SAPLINGS);
    public static final Block CHERRY_SAPLING = register("cherry_sapling", plant()).tag(BlockTags.SAPLINGS);
    public static final Block DARK_OAK_SAPLING = register("dark_oak_sapling", plant()).tag(BlockTags.SAPLINGS);
    public static final Block PALE_OAK_SAPLING = register("pale_oak_sapling", plant()).tag(BlockTags.SAPLINGS);
    public static final Block MANGROVE_PROPAGULE = register("mangrove_propagule", plant()).tag(BlockTags.SAPLINGS);
    public static final Block AZALEA = register("azalea", plant()).tag(BlockTags.SAPLINGS);
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", plant()).tag(BlockTags.SAPLINGS);
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(Block.Properties.of().noCollision().offset()));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(Block.Properties.of().noCollision().offset()));
    public static final Block LILAC = register("lilac", new DoublePlantBlock(Block.Properties.of().noCollision().offset())).tag(BlockTags.FLOWERS);
    public static final Block ROSE_BUSH = register("rose_bush", new DoublePlantBlock(Block.Properties.of().noCollision().offset())).tag(BlockTags.FLOWERS);
    public static final Block PEONY = register("peony", new DoublePlantBlock(Block.Properties.of().noCollision().offset())).tag(BlockTags.FLOWERS);
    public static final Block PITCHER_PLANT = register("pitcher_plant", new DoublePlantBlock(Block.Properties.of().noCollision().offset())).tag(BlockTags.FLOWERS);
    /**
     * No water here either, unlike the game's tall seagrass, which holds a water source.
     */
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new DoublePlantBlock(Block.Properties.of().noCollision().offset()));
    public static final Block TORCH = register("torch", new Block(Block.Properties.of().noCollision().lightLevel(state -> 14)));
    public static final Block FIRE = register("fire", new FireBlock(Block.Properties.of())).tag(BlockTags.FIRE);
    /**
     * Light 15 here, which comes from BaseFireBlock; the game's soul fire gives light 10.
     */
    public static final Block SOUL_FIRE = register("soul_fire", new SoulFireBlock(Block.Properties.of())).tag(BlockTags.FIRE);
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Block.Properties.of())).tag(BlockTags.CAMPFIRES);
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(Block.Properties.of())).tag(BlockTags.CAMPFIRES);
    public static final Block LANTERN = register("lantern", new LanternBlock(Block.Properties.of()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(Block.Properties.of()));
    public static final WeatheringCopperBlocks COPPER_LANTERN = new WeatheringCopperBlocks(
            register("copper_lantern", lantern()), register("exposed_copper_lantern", lantern()),
            register("weathered_copper_lantern", lantern()), register("oxidized_copper_lantern", lantern()),
            register("waxed_copper_lantern", lantern()), register("waxed_exposed_copper_lantern", lantern()),
            register("waxed_weathered_copper_lantern", lantern()), register("waxed_oxidized_copper_lantern", lantern()));

    private static Block plant() {
        return new Block(Block.Properties.of().noCollision().offset());
    }

    private static Block lantern() {
        return new LanternBlock(Block.Properties.of());
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
