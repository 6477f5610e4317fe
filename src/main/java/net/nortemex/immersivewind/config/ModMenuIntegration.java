/*
 * Builds the Cloth Config settings screen that Mod Menu opens for this mod. Starting values are
 * read from ModConfig and ParticleWhitelist, and edits are written back through their setters.
 * getModConfigScreenFactory creates five tabs and passes each to a build method, which adds
 * sliders, toggles, collapsible groups and custom rows. Each save consumer stores one value and
 * calls ModConfig.saveConfig. Plant, fire and lantern toggles also ask GrassRenderer for a chunk
 * reload, but only when the stored flag actually changes. Three nested entry classes draw an item
 * icon, a particle sprite or a link button beside their label.
 */
package net.nortemex.immersivewind.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.particle.ParticleResources;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.mixin.MinecraftParticleResourcesAccessor;
import net.nortemex.immersivewind.mixin.ParticleResourcesAccessor;
import net.nortemex.immersivewind.swayingblocks.grass.GrassRenderer;
import net.nortemex.immersivewind.wind.WindMod;

import org.jetbrains.annotations.NotNull;

/**
 * Implements ModMenuApi so that Mod Menu calls the factory below to open this mod's settings. The
 * class keeps no fields, so every screen it produces is assembled from scratch by the factory
 * lambda.
 */
public class ModMenuIntegration implements ModMenuApi {

    /**
     * Returns a factory rather than a finished screen. The lambda runs each time the screen is
     * requested, so ModConfig values are read at that moment rather than cached. The `parent`
     * argument becomes the screen the builder goes back to when this one closes.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> {
            // ModConfig::saveConfig is registered as the whole-screen saving runnable. This is in
            // addition to the saveConfig call inside every entry's own save consumer, so changes
            // are saved by both.
            ConfigBuilder builder = ConfigBuilder.create()
                    .setTitle(Component.literal("Immersive Winds " + WindMod.VERSION))
                    .setParentScreen(parent)
                    .setSavingRunnable(ModConfig::saveConfig);

            // Tabs are created in the order Weather, Audio, Swaying Blocks, Particles, Advanced.
            // Each ConfigCategory returned here is then filled by the matching build method below.
            ConfigCategory weather = builder.getOrCreateCategory(Component.literal("Weather"));
            ConfigCategory audio = builder.getOrCreateCategory(Component.literal("Audio"));
            ConfigCategory swayingBlocks = builder.getOrCreateCategory(Component.literal("Swaying Blocks"));
            ConfigCategory particles = builder.getOrCreateCategory(Component.literal("Particles"));
            ConfigCategory advanced = builder.getOrCreateCategory(Component.literal("Advanced"));

            // One entry builder is shared by all build methods. It only creates entries; each
            // method decides which category or subcategory receives them.
            ConfigEntryBuilder entryBuilder = builder.entryBuilder();

            // Build each category
            buildWeatherCategory(weather, entryBuilder);
            buildAudioCategory(audio, entryBuilder);
            buildSwayingBlocksCategory(swayingBlocks, entryBuilder);
            buildParticlesCategory(particles, entryBuilder);
            buildAdvancedCategory(advanced, entryBuilder);

            // Called after all five build methods have added their entries, so the finished screen
            // contains every tab's rows.
            return builder.build();
        };
    }

    /**
     * Adds the lock toggles, each directly followed by the slider it governs. The method is called
     * from buildWeatherCategory, so these rows appear in the Weather tab just below the custom
     * weather toggle.
     */
    private void buildWindOptions(ConfigCategory weather, ConfigEntryBuilder entryBuilder) {
        // The default is false, so using reset on this row lets the wind direction change on its
        // own again.
        weather.addEntry(entryBuilder.startBooleanToggle(
                        Component.literal("Lock Wind Direction"),
                        ModConfig.getLockWindDirection())
                .setDefaultValue(false)
                .setTooltip(Component.literal("Prevent wind direction from changing automatically\n" +
                        "• Enable this to manually set a fixed wind direction"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setLockWindDirection(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        // The stored angle is cast to int for the slider, which drops any fractional degrees. The
        // range 0..359 covers one full turn in whole degrees.
        weather.addEntry(entryBuilder.startIntSlider(
                        Component.literal("Wind Angle"),
                        (int) ModConfig.getLockedWindAngle(),
                        0, 359)
                .setDefaultValue(0)
                .setTextGetter(value -> Component.literal(value + "° (" + getCardinalDirection(value) + ")"))
                .setTooltip(Component.literal("Fine-tune the wind angle when locked\n" +
                        "• 0° = South\n" +
                        "• 90° = West\n" +
                        "• 180° = North\n" +
                        "• 270° = East\n\n" +
                        "⚠ Only works when 'Lock Wind Direction' is enabled"))
                .setSaveConsumer(newValue -> {
                    // The slider value is stored only if ModConfig reports the direction lock as
                    // on when this consumer runs. Otherwise the moved slider is discarded and the
                    // previously stored angle stays.
                    if (ModConfig.getLockWindDirection()) {
                        ModConfig.setLockedWindAngle(newValue);
                        ModConfig.saveConfig();
                    }
                })
                .build());

        // Same shape as the direction lock toggle. Its default of false means a reset unlocks the
        // strength.
        weather.addEntry(entryBuilder.startBooleanToggle(
                        Component.literal("Lock Wind Strength"),
                        ModConfig.getLockWindStrength())
                .setDefaultValue(false)
                .setTooltip(Component.literal("Prevent wind strength from changing automatically\n" +
                        "• Enable this to manually set a fixed wind strength"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setLockWindStrength(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        // Range 1..30 with default 5. The text getter appends getWindStrengthDescription, so 15
        // displays as "15 (Moderate)" and 1 as "1 (None)".
        weather.addEntry(entryBuilder.startIntSlider(
                        Component.literal("Wind Strength"),
                        ModConfig.getLockedWindStrength(),
                        1, 30)
                .setDefaultValue(5)
                .setTextGetter(value -> Component.literal(value + " (" + getWindStrengthDescription(value) + ")"))
                .setTooltip(Component.literal("Set the wind strength when locked\n" +
                        "• 1 = No wind\n" +
                        "• 1-10 = Mild wind\n" +
                        "• 10-20 = Moderate wind\n" +
                        "• 20-30 = Heavy wind\n\n" +
                        "⚠ Only works when 'Lock Wind Strength' is enabled"))
                .setSaveConsumer(newValue -> {
                    // Mirrors the angle slider: the strength is written only while ModConfig
                    // reports the strength lock on, otherwise the moved value is dropped.
                    if (ModConfig.getLockWindStrength()) {
                        ModConfig.setLockedWindStrength(newValue);
                        ModConfig.saveConfig();
                    }
                })
                .build());
    }

    /**
     * Volumes are shown as whole percents on the sliders and stored as 0..1 floats in ModConfig.
     * The tab has the leaf slider, then a separator, then one slider per name in
     * ModConfig.BAND_NAMES in array order.
     */
    private void buildAudioCategory(ConfigCategory audio, ConfigEntryBuilder entryBuilder) {
        // Leaf volume
        audio.addEntry(entryBuilder.startIntSlider(
                        Component.literal("Leaf Rustling Volume"),
                        (int) (ModConfig.getLeafVolume() * 100),
                        0, 100)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.literal("Volume of leaf rustling sound"))
                .setSaveConsumer(newValue -> {
                    // Dividing by 100f forces float division; integer division would store only 0
                    // or 1. For example, slider 45 stores 45 / 100f. When the screen reopens, the
                    // value goes back through (int)(v * 100), which truncates rather than rounds.
                    ModConfig.setLeafVolume(newValue / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        // The separator adds a blank line and a dash-prefixed heading between the leaf slider and
        // the band sliders.
        addSectionSeparator(audio, entryBuilder, "Control overall volume for specific wind audio tracks");

        // Band volumes
        for (int i = 0; i < ModConfig.BAND_NAMES.length; i++) {
            // Copied into a final local so each row's lambdas capture their own band index. The
            // loop counter i changes on every pass and could not be captured.
            final int bandIndex = i;
            String bandName = ModConfig.BAND_NAMES[i];

            audio.addEntry(entryBuilder.startIntSlider(
                            Component.literal(bandName),
                            (int) (ModConfig.getBandVolume(bandIndex) * 100),
                            0, 100)
                    .setDefaultValue(100)
                    .setTextGetter(value -> Component.literal(value + "%"))
                    .setTooltip(Component.literal("Volume of " + bandName.toLowerCase() + " frequency band"))
                    .setSaveConsumer(newValue -> {
                        // Writes only the band whose index was captured when this row was built.
                        // ModConfig.BAND_NAMES and the band volume storage must agree on indices.
                        ModConfig.setBandVolume(bandIndex, newValue / 100f);
                        ModConfig.saveConfig();
                    })
                    .build());
        }
    }

    /**
     * Builds the master toggle, the distance slider, an optional shader warning, and three
     * collapsible groups: plants, fire and lantern blocks. Every per-block toggle stores its flag
     * through ModConfig.setPlantSwayEnabled, whatever the group.
     */
    private void buildSwayingBlocksCategory(ConfigCategory swayingBlocks, ConfigEntryBuilder entryBuilder) {
        // Default true, so a reset turns all swaying back on.
        swayingBlocks.addEntry(entryBuilder.startBooleanToggle(
                        Component.literal("Toggle Animations"),
                        ModConfig.getEnableSwayingBlocks())
                .setDefaultValue(true)
                .setTooltip(Component.literal("Master switch for all swaying block animations\n" +
                        "• Off = plants, fire, campfires, and lanterns render static"))
                .setSaveConsumer(newValue -> {
                    // The stored value must be read before the setter overwrites it. A chunk
                    // reload is requested only on a real change, so saving the screen with this
                    // toggle untouched does not reload chunks.
                    boolean changed = ModConfig.getEnableSwayingBlocks() != newValue;
                    ModConfig.setEnableSwayingBlocks(newValue);
                    ModConfig.saveConfig();
                    if (changed) GrassRenderer.requestChunkReload();
                })
                .build());

        // Range 1..32 chunks with default 4. The value is shown with a " chunks" suffix, for
        // example "8 chunks".
        swayingBlocks.addEntry(entryBuilder.startIntSlider(
                        Component.literal("Animation Distance"),
                        ModConfig.getSwayingGrassAnimationDistance(),
                        1, 32)
                .setDefaultValue(4)
                .setTextGetter(value -> Component.literal(value + " chunks"))
                .setTooltip(Component.literal("How far from the player swaying objects still animate.\n" +
                        "Beyond this distance plants, fire, and lanterns render static (no wind sway).\n\n" +
                        "• Lower = better performance, less motion in the distance"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setSwayingGrassAnimationDistance(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        // The yellow warning is added only if shaders are reported on at the moment the screen is
        // built. Turning shaders on or off while the screen is open does not add or remove it.
        if (IrisCompat.isShadersEnabled()) {
            swayingBlocks.addEntry(entryBuilder.startTextDescription(Component.literal(
                    "Shaders detected. Please turn off any waving/swaying animations your pack\n" +
                    "may have for plants, fire, and lanterns. If not, you may experience\n" +
                    "incorrect rendering and artifacts.").withStyle(ChatFormatting.YELLOW)).build());
        }

        // All plant rows share one collapsible group. addSubSeparator inserts the headings, and
        // rows appear exactly in the order of the calls below.
        SubCategoryBuilder plants = entryBuilder.startSubCategory(Component.literal("Plants"));

        // Each heading is a plain text row added to the group; it has no value and saves nothing.
        addSubSeparator(plants, entryBuilder, "Short Plants");
        addPlantToggle(plants, Blocks.SHORT_GRASS, "Short Grass");
        addPlantToggle(plants, Blocks.FERN, "Fern");
        addPlantToggle(plants, Blocks.SHORT_DRY_GRASS, "Short Dry Grass");
        addPlantToggle(plants, Blocks.TALL_DRY_GRASS, "Tall Dry Grass");
        addPlantToggle(plants, Blocks.BUSH, "Bush");
        addPlantToggle(plants, Blocks.DEAD_BUSH, "Dead Bush");
        addPlantToggle(plants, Blocks.FIREFLY_BUSH, "Firefly Bush");

        addSubSeparator(plants, entryBuilder, "Tall Plants");
        addPlantToggle(plants, Blocks.TALL_GRASS, "Tall Grass");
        addPlantToggle(plants, Blocks.LARGE_FERN, "Large Fern");
        addPlantToggle(plants, Blocks.SUGAR_CANE, "Sugar Cane");

        addSubSeparator(plants, entryBuilder, "Saplings");
        addPlantToggle(plants, Blocks.OAK_SAPLING, "Oak Sapling");
        addPlantToggle(plants, Blocks.SPRUCE_SAPLING, "Spruce Sapling");
        addPlantToggle(plants, Blocks.BIRCH_SAPLING, "Birch Sapling");
        addPlantToggle(plants, Blocks.JUNGLE_SAPLING, "Jungle Sapling");
        addPlantToggle(plants, Blocks.ACACIA_SAPLING, "Acacia Sapling");
        addPlantToggle(plants, Blocks.DARK_OAK_SAPLING, "Dark Oak Sapling");
        addPlantToggle(plants, Blocks.CHERRY_SAPLING, "Cherry Sapling");
        addPlantToggle(plants, Blocks.PALE_OAK_SAPLING, "Pale Oak Sapling");
        addPlantToggle(plants, Blocks.MANGROVE_PROPAGULE, "Mangrove Propagule");

        addSubSeparator(plants, entryBuilder, "Small Flowers");
        addPlantToggle(plants, Blocks.DANDELION, "Dandelion");
        addPlantToggle(plants, Blocks.GOLDEN_DANDELION, "Golden Dandelion");
        addPlantToggle(plants, Blocks.POPPY, "Poppy");
        addPlantToggle(plants, Blocks.BLUE_ORCHID, "Blue Orchid");
        addPlantToggle(plants, Blocks.ALLIUM, "Allium");
        addPlantToggle(plants, Blocks.AZURE_BLUET, "Azure Bluet");
        addPlantToggle(plants, Blocks.RED_TULIP, "Red Tulip");
        addPlantToggle(plants, Blocks.ORANGE_TULIP, "Orange Tulip");
        addPlantToggle(plants, Blocks.WHITE_TULIP, "White Tulip");
        addPlantToggle(plants, Blocks.PINK_TULIP, "Pink Tulip");
        addPlantToggle(plants, Blocks.OXEYE_DAISY, "Oxeye Daisy");
        addPlantToggle(plants, Blocks.CORNFLOWER, "Cornflower");
        addPlantToggle(plants, Blocks.LILY_OF_THE_VALLEY, "Lily of the Valley");
        addPlantToggle(plants, Blocks.WITHER_ROSE, "Wither Rose");
        addPlantToggle(plants, Blocks.TORCHFLOWER, "Torchflower");
        addPlantToggle(plants, Blocks.OPEN_EYEBLOSSOM, "Open Eyeblossom");
        addPlantToggle(plants, Blocks.CLOSED_EYEBLOSSOM, "Closed Eyeblossom");
        addPlantToggle(plants, Blocks.CACTUS_FLOWER, "Cactus Flower");

        addSubSeparator(plants, entryBuilder, "Tall Flowers");
        addPlantToggle(plants, Blocks.LILAC, "Lilac");
        addPlantToggle(plants, Blocks.ROSE_BUSH, "Rose Bush");
        addPlantToggle(plants, Blocks.PEONY, "Peony");
        addPlantToggle(plants, Blocks.PITCHER_PLANT, "Pitcher Plant");

        addSubSeparator(plants, entryBuilder, "Vines");
        // A vine is two blocks that one toggle controls together. The first block listed supplies
        // the icon, the starting state and the change check.
        addLogicalPlantToggle(plants, "Twisting Vines",
                Blocks.TWISTING_VINES,
                Blocks.TWISTING_VINES_PLANT);
        addLogicalPlantToggle(plants, "Weeping Vines",
                Blocks.WEEPING_VINES,
                Blocks.WEEPING_VINES_PLANT);

        addSubSeparator(plants, entryBuilder, "Mushrooms & Fungi");
        addPlantToggle(plants, Blocks.BROWN_MUSHROOM, "Brown Mushroom");
        addPlantToggle(plants, Blocks.RED_MUSHROOM, "Red Mushroom");
        addPlantToggle(plants, Blocks.CRIMSON_FUNGUS, "Crimson Fungus");
        addPlantToggle(plants, Blocks.WARPED_FUNGUS, "Warped Fungus");

        addSubSeparator(plants, entryBuilder, "Nether Plants");
        addPlantToggle(plants, Blocks.CRIMSON_ROOTS, "Crimson Roots");
        addPlantToggle(plants, Blocks.WARPED_ROOTS, "Warped Roots");
        addPlantToggle(plants, Blocks.NETHER_SPROUTS, "Nether Sprouts");

        // The plants group is added to the tab once all of its headings and rows are in place.
        swayingBlocks.addEntry(plants.build());

        // Fire rows reuse the four-argument addPlantToggle with their own tooltip. They store
        // their flags through the same per-block setting as plants and trigger the same reload.
        SubCategoryBuilder fire = entryBuilder.startSubCategory(Component.literal("Fire"));
        addPlantToggle(fire, Blocks.FIRE, "Fire", "Sway fire with the wind");
        addPlantToggle(fire, Blocks.SOUL_FIRE, "Soul Fire", "Sway soul fire with the wind");
        addPlantToggle(fire, Blocks.CAMPFIRE, "Campfire", "Sway campfire flames with the wind");
        addPlantToggle(fire, Blocks.SOUL_CAMPFIRE, "Soul Campfire", "Sway soul campfire flames with the wind");
        swayingBlocks.addEntry(fire.build());

        // Each lantern state is a separate block with its own row. The varargs parameter receives
        // one block per call here.
        SubCategoryBuilder blockSway = entryBuilder.startSubCategory(Component.literal("Blocks"));
        addLanternToggle(blockSway, "Lantern",                   Blocks.LANTERN);
        addLanternToggle(blockSway, "Soul Lantern",              Blocks.SOUL_LANTERN);
        // Each accessor on Blocks.COPPER_LANTERN yields the Block for one weathering or waxed
        // state, so the eight copper variants can be toggled separately.
        addLanternToggle(blockSway, "Copper Lantern",            Blocks.COPPER_LANTERN.unaffected());
        addLanternToggle(blockSway, "Exposed Copper Lantern",    Blocks.COPPER_LANTERN.exposed());
        addLanternToggle(blockSway, "Weathered Copper Lantern",  Blocks.COPPER_LANTERN.weathered());
        addLanternToggle(blockSway, "Oxidized Copper Lantern",   Blocks.COPPER_LANTERN.oxidized());
        addLanternToggle(blockSway, "Waxed Copper Lantern",      Blocks.COPPER_LANTERN.waxed());
        addLanternToggle(blockSway, "Waxed Exposed Copper Lantern",  Blocks.COPPER_LANTERN.waxedExposed());
        addLanternToggle(blockSway, "Waxed Weathered Copper Lantern", Blocks.COPPER_LANTERN.waxedWeathered());
        addLanternToggle(blockSway, "Waxed Oxidized Copper Lantern",  Blocks.COPPER_LANTERN.waxedOxidized());
        swayingBlocks.addEntry(blockSway.build());
    }

    /**
     * Follows the same flow as addLogicalPlantToggle, but with a lantern tooltip. blocks[0]
     * supplies the icon, the starting state and the change check, while every block in the array
     * is set. At least one block is required; an empty array fails on blocks[0] while the screen
     * is being built.
     */
    private void addLanternToggle(SubCategoryBuilder group, String label, Block... blocks) {
        group.add(new ItemIconBooleanEntry(
                blocks[0],
                label,
                ModConfig.isPlantSwayEnabled(blocks[0]),
                () -> true,
                newValue -> {
                    // Read before any setter runs, so it compares the old stored flag with the new
                    // value.
                    boolean changed = ModConfig.isPlantSwayEnabled(blocks[0]) != newValue;
                    // Every block passed in receives the same value, although only blocks[0] was
                    // checked for a change.
                    for (Block b : blocks) ModConfig.setPlantSwayEnabled(b, newValue);
                    ModConfig.saveConfig();
                    if (changed) GrassRenderer.requestChunkReload();
                },
                () -> Optional.of(new Component[]{Component.literal("Sway this lantern")})
        ));
    }

    /**
     * A Cloth Config boolean entry that shows the block's 16x16 item icon to the
     * left of the label.
     */
    private static class ItemIconBooleanEntry extends BooleanListEntry {
        /**
         * Used only to create the icon stack on first use.
         */
        private final Block block;
        /**
         * Five leading spaces push the text right so it clears the 16-pixel icon drawn at the
         * row's left edge.
         */
        private final Component indentedLabel;
        private final Component plainLabel;
        /**
         * Null until the first icon() call. It stays null if creating the stack throws, so
         * creation is attempted again on later calls.
         */
        private ItemStack icon;

        /**
         * Passes the plain label to BooleanListEntry together with the standard reset button text.
         * The final false marks the entry as not requiring a restart.
         */
        ItemIconBooleanEntry(Block block, String label, boolean value,
                             Supplier<Boolean> defaultValue,
                             Consumer<Boolean> saveConsumer,
                             Supplier<Optional<Component[]>> tooltipSupplier) {
            super(Component.literal(label), value,
                    Component.translatable("text.cloth-config.reset_value"),
                    defaultValue, saveConsumer, tooltipSupplier, false);
            this.block = block;
            this.plainLabel = Component.literal(label);
            this.indentedLabel = Component.literal("     " + label);
        }

        /**
         * Lazily builds and caches the item stack. Both the label lookup and rendering go through
         * here, so the stack is created the first time either one needs it.
         */
        private ItemStack icon() {
            if (icon == null) {
                try {
                    // A block whose item form is air gives an empty stack. That stack is cached,
                    // and getFieldName and rendering treat it as having no icon.
                    icon = new ItemStack(block);
                } catch (Throwable t) {
                    // Returned without caching, so a block that throws is tried again on every
                    // call.
                    return ItemStack.EMPTY;
                }
            }
            return icon;
        }

        @Override
        public Component getFieldName() {
            // The label follows the icon: with an icon, the indented text leaves room for it;
            // without one, the plain text keeps the usual alignment.
            return icon().isEmpty() ? plainLabel : indentedLabel;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor guiGraphics, int index, int y, int x, int entryWidth, int entryHeight,
                                  int mouseX, int mouseY, boolean isHovering, float tickDelta) {
            // The parent draws the label and toggle first. The icon is drawn afterwards so it sits
            // on top at the row's left edge.
            super.extractRenderState(guiGraphics, index, y, x, entryWidth, entryHeight,
                    mouseX, mouseY, isHovering, tickDelta);
            ItemStack stack = icon();
            if (!stack.isEmpty()) {
                // Centres the 16-pixel item vertically in the row. For example, a 24-pixel row
                // places it at y + 4.
                guiGraphics.item(stack, x, y + (entryHeight - 16) / 2);
            }
        }
    }

    /**
     * A Cloth Config boolean entry that shows the particle's first sprite to the
     * left of the label.
     */
    private static class ParticleIconBooleanEntry extends BooleanListEntry {
        /**
         * Kept as a string and parsed only when the sprite is first looked up.
         */
        private final String registryId;
        private final Component indentedLabel;
        private final Component plainLabel;
        private TextureAtlasSprite sprite;
        /**
         * Makes the lookup run at most once per entry. A miss or a failure leaves sprite null and
         * is never retried.
         */
        private boolean resolved;

        ParticleIconBooleanEntry(String registryId, String label, boolean value,
                                 Supplier<Boolean> defaultValue,
                                 Consumer<Boolean> saveConsumer,
                                 Supplier<Optional<Component[]>> tooltipSupplier) {
            super(Component.literal(label), value,
                    Component.translatable("text.cloth-config.reset_value"),
                    defaultValue, saveConsumer, tooltipSupplier, false);
            this.registryId = registryId;
            this.plainLabel = Component.literal(label);
            this.indentedLabel = Component.literal("     " + label);
        }

        /**
         * Finds the particle's sprite set through two accessor casts: first the client's
         * ParticleResources, then its map of sprite sets keyed by Identifier. The first sprite of
         * the set becomes the icon.
         */
        private TextureAtlasSprite sprite() {
            if (!resolved) {
                // Set before the lookup so that an exception still marks the lookup as done.
                resolved = true;
                try {
                    // Reaches the ParticleResources instance through the mixin accessor applied to
                    // Minecraft, since the class exposes it only through that cast.
                    ParticleResources pr = ((MinecraftParticleResourcesAccessor) Minecraft.getInstance()).getParticleResources();
                    // Identifier.parse turns the "namespace:path" string into the map key. A
                    // particle with no sprite set gets null from the map and so no icon.
                    SpriteSet set = ((ParticleResourcesAccessor) pr).getSpriteSets()
                            .get(Identifier.parse(registryId));
                    // Only the first sprite is used, so animated particles show a single static
                    // frame.
                    if (set != null) sprite = set.first();
                } catch (Throwable t) {
                    // Any failure, including an id that does not parse, falls back to no icon and
                    // the plain label.
                    sprite = null;
                }
            }
            return sprite;
        }

        @Override
        public Component getFieldName() {
            // Calling sprite() here can trigger the one-time lookup, so the label and the drawn
            // icon always agree.
            return sprite() == null ? plainLabel : indentedLabel;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor guiGraphics, int index, int y, int x, int entryWidth, int entryHeight,
                                  int mouseX, int mouseY, boolean isHovering, float tickDelta) {
            super.extractRenderState(guiGraphics, index, y, x, entryWidth, entryHeight,
                    mouseX, mouseY, isHovering, tickDelta);
            TextureAtlasSprite s = sprite();
            if (s != null) {
                // Draws the atlas sprite scaled to 16 by 16 pixels, vertically centred the same
                // way as the item icon.
                guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, s, x, y + (entryHeight - 16) / 2, 16, 16);
            }
        }
    }

    /**
     * Adds a boolean toggle for a plant block, shown with the block's item icon.
     */
    private void addPlantToggle(SubCategoryBuilder plants, Block block, String label) {
        // Supplies the default plant tooltip. Fire rows call the four-argument form instead,
        // passing their own text.
        addPlantToggle(plants, block, label, "Sway this specific plant");
    }

    /**
     * Builds an icon row whose reset default is true. Its consumer sets this one block's sway
     * flag, saves, and asks for a chunk reload only if the flag changed.
     */
    private void addPlantToggle(SubCategoryBuilder plants, Block block, String label, String tooltip) {
        plants.add(new ItemIconBooleanEntry(
                block,
                label,
                ModConfig.isPlantSwayEnabled(block),
                () -> true,
                newValue -> {
                    // Checked before the setter, as with the master toggle, so an unchanged row
                    // causes no reload.
                    boolean changed = ModConfig.isPlantSwayEnabled(block) != newValue;
                    ModConfig.setPlantSwayEnabled(block, newValue);
                    ModConfig.saveConfig();
                    if (changed) GrassRenderer.requestChunkReload();
                },
                () -> Optional.of(new Component[]{Component.literal(tooltip)})
        ));
    }

    /**
     * Adds a single toggle that controls multiple blocks of one logical plant (e.g. twisting vines +
     * twisting vines plant). The first block is used for the icon and whether changes should trigger a reload.
     */
    private void addLogicalPlantToggle(SubCategoryBuilder plants, String label, Block... blocks) {
        // Makes one row for several blocks. blocks[0] provides the icon, the starting state and
        // the reference for the change check.
        plants.add(new ItemIconBooleanEntry(
                blocks[0],
                label,
                ModConfig.isPlantSwayEnabled(blocks[0]),
                () -> true,
                newValue -> {
                    // Only the first block's stored flag is compared. If the blocks' stored flags
                    // differ, a change that affects only a later block does not request a reload.
                    boolean changed = ModConfig.isPlantSwayEnabled(blocks[0]) != newValue;
                    // Every block is set to the new value, so after a save the group's blocks
                    // agree.
                    for (Block b : blocks) {
                        ModConfig.setPlantSwayEnabled(b, newValue);
                    }
                    ModConfig.saveConfig();
                    if (changed) GrassRenderer.requestChunkReload();
                },
                () -> Optional.of(new Component[]{Component.literal("Sway this plant")})
        ));
    }

    /**
     * Fills the Weather tab from top to bottom: the custom weather toggle, the wind rows, then the
     * collapsible rain, snow, fog and weather-particle groups. Call order here is display order.
     */
    private void buildWeatherCategory(ConfigCategory weather, ConfigEntryBuilder entryBuilder) {
        weather.addEntry(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Custom Weather"),
                        ModConfig.getEnableCustomRain())
                .setDefaultValue(true)
                .setTooltip(Component.literal("Use Immersive Winds' custom rain and snow\n" +
                        "• Disable to fall back to vanilla rain and snow"))
                .setSaveConsumer(newValue -> {
                    // Default true, so a reset switches back to the custom rain and snow.
                    ModConfig.setEnableCustomRain(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        buildWindOptions(weather, entryBuilder);
        buildRainConfig(weather, entryBuilder);
        buildSnowConfig(weather, entryBuilder);

        // Build Fog Config Group
        buildFogConfig(weather, entryBuilder);

        // Build Weather Particles Config Group
        buildWeatherParticlesConfig(weather, entryBuilder);
    }

    /**
     * Each rain row saves on its own. Sizes in blocks and the particle count are cast from the
     * stored values with (int), while the scale uses Math.round.
     */
    private void buildRainConfig(ConfigCategory weather, ConfigEntryBuilder entryBuilder) {

        SubCategoryBuilder rain = entryBuilder.startSubCategory(Component.literal("Rain Config"));

        // Range 1..15 blocks with default 15, so the default is also the largest radius the slider
        // allows.
        rain.add(entryBuilder.startIntSlider(
                        Component.literal("Rain Radius"),
                        (int) ModConfig.getRainBoxSize(),
                        1, 15)
                .setDefaultValue(15)
                .setTextGetter(v -> Component.literal(v + " blocks"))
                .setTooltip(Component.literal("Horizontal radius of the rain around the player"))
                .setSaveConsumer(v -> {
                    ModConfig.setRainBoxSize(v);
                    ModConfig.saveConfig();
                })
                .build());

        rain.add(entryBuilder.startIntSlider(
                        Component.literal("Rain Spawn Height"),
                        (int) ModConfig.getRainBoxHeight(),
                        1, 30)
                .setDefaultValue(15)
                .setTextGetter(v -> Component.literal(v + " blocks"))
                .setTooltip(Component.literal("Height the rain spawns above the player"))
                .setSaveConsumer(v -> {
                    ModConfig.setRainBoxHeight(v);
                    ModConfig.saveConfig();
                })
                .build());

        // Range 5..150 with default 70; this range does not allow zero particles.
        rain.add(entryBuilder.startIntSlider(
                        Component.literal("Rain Particle Amount"),
                        (int) ModConfig.getRainParticleCount(),
                        5, 150)
                .setDefaultValue(70)
                .setTextGetter(v -> Component.literal(v + " particles"))
                .setTooltip(Component.literal("Base number of rain particles"))
                .setSaveConsumer(v -> {
                    ModConfig.setRainParticleCount(v);
                    ModConfig.saveConfig();
                })
                .build());

        // The scale is shown as a percent. A stored 1.25 shows as 125, and slider 40 stores 0.4.
        // The range 25..500 means 0.25x to 5x.
        rain.add(entryBuilder.startIntSlider(
                        Component.literal("Rain Particle Size"),
                        Math.round(ModConfig.getRainParticleScale() * 100f),
                        25, 500)
                .setDefaultValue(100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setTooltip(Component.literal("Size multiplier for rain particles"))
                .setSaveConsumer(v -> {
                    ModConfig.setRainParticleScale(v / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        // Default false. The opacity slider below states that it applies only while this toggle is
        // off.
        rain.add(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Light-Based Opacity"),
                        ModConfig.getEnableRainBasedAlphaLighting())
                .setDefaultValue(false)
                .setTooltip(Component.literal("Make rain particles brighter near light"))
                .setSaveConsumer(v -> {
                    ModConfig.setEnableRainBasedAlphaLighting(v);
                    ModConfig.saveConfig();
                })
                .build());

        // Default 60, which stores 0.6. Reading back uses (int) truncation, like the audio
        // sliders.
        rain.add(entryBuilder.startIntSlider(
                        Component.literal("Rain Opacity"),
                        (int) (ModConfig.getRainAlpha() * 100),
                        0, 100)
                .setDefaultValue(60)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setTooltip(Component.literal("Base opacity of rain particles\n⚠ Only applies when Light-Based Opacity is off"))
                .setSaveConsumer(v -> {
                    ModConfig.setRainAlpha(v / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        weather.addEntry(rain.build());
    }

    /**
     * Mirrors buildRainConfig row for row. The differences are the particle amount range of 0..50
     * with default 15, and that the amount is read without a cast.
     */
    private void buildSnowConfig(ConfigCategory weather, ConfigEntryBuilder entryBuilder) {

        SubCategoryBuilder snow = entryBuilder.startSubCategory(Component.literal("Snow Config"));

        snow.add(entryBuilder.startIntSlider(
                        Component.literal("Snow Radius"),
                        (int) ModConfig.getSnowBoxSize(),
                        1, 15)
                .setDefaultValue(15)
                .setTextGetter(v -> Component.literal(v + " blocks"))
                .setTooltip(Component.literal("Horizontal radius of the snow around the player"))
                .setSaveConsumer(v -> {
                    ModConfig.setSnowBoxSize(v);
                    ModConfig.saveConfig();
                })
                .build());

        snow.add(entryBuilder.startIntSlider(
                        Component.literal("Snow Spawn Height"),
                        (int) ModConfig.getSnowBoxHeight(),
                        1, 30)
                .setDefaultValue(15)
                .setTextGetter(v -> Component.literal(v + " blocks"))
                .setTooltip(Component.literal("Height the snow spawns above the player"))
                .setSaveConsumer(v -> {
                    ModConfig.setSnowBoxHeight(v);
                    ModConfig.saveConfig();
                })
                .build());

        // Zero is allowed here, unlike the rain amount, whose minimum is 5.
        snow.add(entryBuilder.startIntSlider(
                        Component.literal("Snow Particle Amount"),
                        ModConfig.getSnowParticleCount(),
                        0, 50)
                .setDefaultValue(15)
                .setTextGetter(v -> Component.literal(v + " particles"))
                .setTooltip(Component.literal("Base number of snow particles"))
                .setSaveConsumer(v -> {
                    ModConfig.setSnowParticleCount(v);
                    ModConfig.saveConfig();
                })
                .build());

        snow.add(entryBuilder.startIntSlider(
                        Component.literal("Snow Particle Size"),
                        Math.round(ModConfig.getSnowParticleScale() * 100f),
                        25, 500)
                .setDefaultValue(100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setTooltip(Component.literal("Size multiplier for snow particles"))
                .setSaveConsumer(v -> {
                    // Same percent mapping as the rain scale: slider value 200 stores 2.0.
                    ModConfig.setSnowParticleScale(v / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        snow.add(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Light-Based Opacity"),
                        ModConfig.getEnableSnowBasedAlphaLighting())
                .setDefaultValue(false)
                .setTooltip(Component.literal("Make snow particles brighter near light"))
                .setSaveConsumer(v -> {
                    ModConfig.setEnableSnowBasedAlphaLighting(v);
                    ModConfig.saveConfig();
                })
                .build());

        snow.add(entryBuilder.startIntSlider(
                        Component.literal("Snow Opacity"),
                        (int) (ModConfig.getSnowAlpha() * 100),
                        0, 100)
                .setDefaultValue(60)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setTooltip(Component.literal("Base opacity of snow particles\n⚠ Only applies when Light-Based Opacity is off"))
                .setSaveConsumer(v -> {
                    ModConfig.setSnowAlpha(v / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        weather.addEntry(snow.build());
    }

    /**
     * Built like the rain and snow groups, plus four intensity sliders in tenths added through
     * addFogIntensitySlider.
     */
    private void buildFogConfig(ConfigCategory weather, ConfigEntryBuilder entryBuilder) {
        SubCategoryBuilder fog = entryBuilder.startSubCategory(Component.literal("Fog Config"));

        // Basic Fog Settings
        fog.add(entryBuilder.startIntSlider(
                        Component.literal("Fog Radius"),
                        (int) ModConfig.getFogBoxSize(),
                        1, 15)
                .setDefaultValue(15)
                .setTextGetter(v -> Component.literal(v + " blocks"))
                .setTooltip(Component.literal("Horizontal radius of the fog around the player"))
                .setSaveConsumer(v -> {
                    ModConfig.setFogBoxSize(v);
                    ModConfig.saveConfig();
                })
                .build());

        fog.add(entryBuilder.startIntSlider(
                        Component.literal("Fog Spawn Height"),
                        (int) ModConfig.getFogBoxHeight(),
                        1, 30)
                .setDefaultValue(15)
                .setTextGetter(v -> Component.literal(v + " blocks"))
                .setTooltip(Component.literal("Height the fog spawns above the player"))
                .setSaveConsumer(v -> {
                    ModConfig.setFogBoxHeight(v);
                    ModConfig.saveConfig();
                })
                .build());

        // Range 0..50 with default 15. The tooltip notes that this base amount is scaled by the
        // intensity rows added below.
        fog.add(entryBuilder.startIntSlider(
                        Component.literal("Fog Particle Amount"),
                        ModConfig.getFogParticleCount(),
                        0, 50)
                .setDefaultValue(15)
                .setTextGetter(v -> Component.literal(v + " particles"))
                .setTooltip(Component.literal("Base number of fog particles\n• Multiplied by the fog intensity below"))
                .setSaveConsumer(v -> {
                    ModConfig.setFogParticleCount(v);
                    ModConfig.saveConfig();
                })
                .build());

        fog.add(entryBuilder.startIntSlider(
                        Component.literal("Fog Particle Size"),
                        Math.round(ModConfig.getFogParticleScale() * 100f),
                        25, 500)
                .setDefaultValue(100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setTooltip(Component.literal("Size multiplier for fog particles"))
                .setSaveConsumer(v -> {
                    ModConfig.setFogParticleScale(v / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        fog.add(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Light-Based Opacity"),
                        ModConfig.getEnableFogBasedAlphaLighting())
                .setDefaultValue(false)
                .setTooltip(Component.literal("Make fog particles brighter near light"))
                .setSaveConsumer(v -> {
                    ModConfig.setEnableFogBasedAlphaLighting(v);
                    ModConfig.saveConfig();
                })
                .build());

        // Default 30, lower than the rain and snow defaults of 60. It stores 0.3.
        fog.add(entryBuilder.startIntSlider(
                        Component.literal("Fog Opacity"),
                        (int) (ModConfig.getFogAlpha() * 100),
                        0, 100)
                .setDefaultValue(30)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setTooltip(Component.literal("Base opacity of fog particles\n⚠ Only applies when Light-Based Opacity is off"))
                .setSaveConsumer(v -> {
                    ModConfig.setFogAlpha(v / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        // Fog Intensity Settings
        addFogIntensitySlider(fog, entryBuilder, "Fog Intensity (Rain)", "Fog density in rain biomes while it's raining", 10, ModConfig.getFogIntensityRain(), ModConfig::setFogIntensityRain);
        // Defaults are given in tenths: 10 means 1.0x for rain, and 20 means 2.0x for thunder. The
        // same pair is used for the snow-biome cases. Each call passes its own ModConfig setter.
        addFogIntensitySlider(fog, entryBuilder, "Fog Intensity (Thunder)", "Fog density in rain biomes while it's thundering", 20, ModConfig.getFogIntensityThunder(), ModConfig::setFogIntensityThunder);
        addFogIntensitySlider(fog, entryBuilder, "Fog Intensity (Rain + Snow)", "Fog density in snow biomes while it's raining", 10, ModConfig.getFogIntensitySnowRain(), ModConfig::setFogIntensitySnowRain);
        addFogIntensitySlider(fog, entryBuilder, "Fog Intensity (Thunder + Snow)", "Fog density in snow biomes while it's thundering", 20, ModConfig.getFogIntensitySnowThunder(), ModConfig::setFogIntensitySnowThunder);

        // The fog group is added after its four intensity rows, so they appear at its end.
        weather.addEntry(fog.build());
    }

    /**
     * Collects the splash, drip and wind-wisp options into one collapsible group at the bottom of
     * the Weather tab.
     */
    private void buildWeatherParticlesConfig(ConfigCategory weather, ConfigEntryBuilder entryBuilder) {
        SubCategoryBuilder particles = entryBuilder.startSubCategory(Component.literal("Particles"));

        // Default true. It is stored separately from the frequency slider below, which controls
        // how often splashes spawn.
        particles.add(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Rain Hit Particles"),
                        ModConfig.getEnableRainHitParticles())
                .setDefaultValue(true)
                .setTooltip(Component.literal("Show splash particles when rain hits surfaces"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setEnableRainHitParticles(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        particles.add(entryBuilder.startIntSlider(
                        Component.literal("Splash Particle Frequency"),
                        ModConfig.getSplashParticleChance(),
                        0, 100)
                .setDefaultValue(30)
                .setTextGetter(value -> {
                    // 0 and 100 are shown as words instead of percents. For example, 30 shows
                    // "30%", 0 shows "Off" and 100 shows "Always".
                    if (value == 0) return Component.literal("Off");
                    if (value == 100) return Component.literal("Always");
                    return Component.literal(value + "%");
                })
                .setTooltip(Component.literal("How often splash particles spawn\n" +
                        "• 0% = Never\n" +
                        "• 50% = Half the time\n" +
                        "• 100% = Always\n\n" +
                        "Lower values improve performance"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setSplashParticleChance(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        // The float times 100 is rounded to an int, so a stored 0.8 shows as 80. The range here is
        // 25..150, narrower than the weather scale sliders.
        particles.add(entryBuilder.startIntSlider(
                        Component.literal("Splash Particle Size"),
                        Math.round(ModConfig.getSplashParticleScale() * 100),
                        25, 150)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.literal("Size multiplier for splash particles\n" +
                        "• Applies to both ground and water splashes"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setSplashParticleScale(newValue / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        // Default 20, which stores 0.2.
        particles.add(entryBuilder.startIntSlider(
                        Component.literal("Splash Particle Opacity"),
                        Math.round(ModConfig.getSplashParticleAlpha() * 100),
                        0, 100)
                .setDefaultValue(20)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.literal("Opacity of splash particles\n• Applies to both ground and water splashes"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setSplashParticleAlpha(newValue / 100f);
                    ModConfig.saveConfig();
                })
                .build());

        particles.add(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Drip Splash Particles"),
                        ModConfig.getEnableDripSplashParticles())
                .setDefaultValue(true)
                .setTooltip(Component.literal("Show splash particles from water drops from blocks"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setEnableDripSplashParticles(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        // Default true, so a reset turns the wisps back on.
        particles.add(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Wind Wisps"),
                        ModConfig.getEnableWindWisps())
                .setDefaultValue(true)
                .setTooltip(Component.literal("Enable wind wisp particles"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setEnableWindWisps(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        weather.addEntry(particles.build());
    }

    /**
     * Shows a float multiplier as an integer slider in tenths. A current value of 1.5 becomes 15,
     * the range 0..50 covers 0.0x to 5.0x, and 15 is shown as "1.5x". Because the setter is passed
     * in, one helper serves all four weather cases.
     */
    private void addFogIntensitySlider(SubCategoryBuilder group, ConfigEntryBuilder entryBuilder, String label, String tooltip, int defaultTenths, float current, Consumer<Float> setter) {
        group.add(entryBuilder.startIntSlider(
                        Component.literal(label),
                        Math.round(current * 10f),
                        0, 50)
                .setDefaultValue(defaultTenths)
                .setTextGetter(value -> Component.literal(String.format("%.1fx", value / 10f)))
                .setTooltip(Component.literal(tooltip))
                .setSaveConsumer(newValue -> {
                    // Divides by 10f so that slider 25 stores 2.5 through the setter that was
                    // passed in.
                    setter.accept(newValue / 10f);
                    ModConfig.saveConfig();
                })
                .build());
    }

    /**
     * Builds the particle whitelist tab. There is one collapsible group per particle namespace, in
     * namespace order, and each lists that namespace's particles as sprite toggles whose state
     * lives in ParticleWhitelist.
     */
    private void buildParticlesCategory(ConfigCategory particles, ConfigEntryBuilder entryBuilder) {
        addSectionSeparator(particles, entryBuilder, "Particle Whitelist System");

        // The wind toggle sits above all the namespace groups and is saved through ModConfig, not
        // the whitelist.
        particles.addEntry(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Wind"),
                        ModConfig.getEnableWind())
                .setDefaultValue(true)
                .setTooltip(Component.literal("Toggle wind for particles"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setEnableWind(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        // Rebuilt every time the screen opens, so every particle type in the registry at that
        // time, from any namespace, gets a row.
        Map<String, List<ParticleInfo>> particlesByNamespace = groupParticlesByNamespace();

        for (Map.Entry<String, List<ParticleInfo>> entry : particlesByNamespace.entrySet()) {
            String namespace = entry.getKey();
            List<ParticleInfo> namespaceParticles = entry.getValue();

            // The namespace is upper-cased for the heading, so "minecraft" becomes "MINECRAFT
            // Particles".
            SubCategoryBuilder subCategoryBuilder = entryBuilder.startSubCategory(
                    Component.literal(namespace.toUpperCase() + " Particles")
            );

            String namespaceDescription = getNamespaceDescription(namespace);
            if (!namespaceDescription.isEmpty()) {
                subCategoryBuilder.add(
                        entryBuilder.startTextDescription(Component.literal(namespaceDescription)).build()
                );
            }

            for (ParticleInfo particle : namespaceParticles) {
                // The starting state comes from ParticleWhitelist, not ModConfig.
                boolean isWhitelisted = ParticleWhitelist.isWhitelisted(particle.registryId());
                // The reset default is a supplier, so membership in the default whitelist is
                // checked when reset is used, not when the row is built.
                subCategoryBuilder.add(new ParticleIconBooleanEntry(
                        particle.registryId(),
                        particle.displayName(),
                        isWhitelisted,
                        () -> ParticleWhitelist.getDefaultWhitelist().contains(particle.registryId()),
                        newValue -> {
                            // Saving adds or removes the id, and then ModConfig.saveConfig is
                            // called.
                            if (newValue) {
                                ParticleWhitelist.addWhitelist(particle.registryId());
                            } else {
                                ParticleWhitelist.removeWhitelist(particle.registryId());
                            }
                            ModConfig.saveConfig();
                        },
                        () -> Optional.of(new Component[]{Component.literal("Particle ID: " + particle.registryId())})
                ));
            }

            // Each namespace group is added to the tab as soon as its rows are done, keeping the
            // TreeMap's namespace order.
            particles.addEntry(subCategoryBuilder.build());
        }
    }

    /**
     * Fills the Advanced tab with two header lines, two debug toggles, a separator, and two link
     * rows.
     */
    private void buildAdvancedCategory(ConfigCategory advanced, ConfigEntryBuilder entryBuilder) {

        advanced.addEntry(entryBuilder.startTextDescription(
                Component.literal("Debug and Technical Options")).build());
        advanced.addEntry(entryBuilder.startTextDescription(
                Component.literal("WARNING: Debug modes can cause performance issues!")).build());
        // Default false, so a reset turns debug mode off.
        advanced.addEntry(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Debug Mode"),
                        ModConfig.getDebugMode())
                .setDefaultValue(false)
                .setTooltip(Component.literal("Use this for extra info in crash logs\n" +
                        "• Use for only debugging\n" +
                        "• Submit an issue if needed"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setDebugMode(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        // Default false, like the general debug toggle, but stored as a separate flag.
        advanced.addEntry(entryBuilder.startBooleanToggle(
                        Component.literal("Enable Particle Debug"),
                        ModConfig.getParticleDebugMode())
                .setDefaultValue(false)
                .setTooltip(Component.literal("DO NOT ENABLE FOR CRASH LOGS\n" +
                        "DO NOT SUBMIT LOGS WITH THIS\n" +
                        "• Shows detailed particle information\n" +
                        "• Used for testing whitelist settings"))
                .setSaveConsumer(newValue -> {
                    ModConfig.setParticleDebugMode(newValue);
                    ModConfig.saveConfig();
                })
                .build());

        // Uses the same blank-line-plus-heading separator as the Audio and Particles tabs.
        addSectionSeparator(advanced, entryBuilder, "Support Information");

        // Each link row's tooltip shows its URL. Clicking the button opens the game's link
        // confirmation screen instead of opening the URL directly.
        advanced.addEntry(new LinkButtonEntry("Join the Discord", "Discord", "https://chat.example/invite"));

        advanced.addEntry(new LinkButtonEntry("Report Issues in Github", "GitHub", "https://code.example/wind-project/issues"));
    }

    /**
     * Adds a stylized section separator
     */
    private void addSectionSeparator(ConfigCategory category, ConfigEntryBuilder entryBuilder, String sectionName) {
        // The empty description adds a blank gap before the heading. addSubSeparator leaves out
        // this gap inside groups.
        category.addEntry(entryBuilder.startTextDescription(Component.literal("")).build());
        category.addEntry(entryBuilder.startTextDescription(
                Component.literal("- " + sectionName)
        ).build());
    }

    /**
     * Adds only the dash-prefixed heading, with no blank line, so headings inside a collapsible
     * group stay compact.
     */
    private void addSubSeparator(SubCategoryBuilder group, ConfigEntryBuilder entryBuilder, String sectionName) {
        group.add(entryBuilder.startTextDescription(
                Component.literal("- " + sectionName)
        ).build());
    }

    /**
     * Gets a description for each namespace
     */
    private String getNamespaceDescription(String namespace) {
        // Compared ignoring case, so "minecraft" in any casing gets the core description. Every
        // other namespace is inserted into the text, for example "Particles from foo mod".
        return namespace.equalsIgnoreCase("minecraft") ?
                "Core Minecraft particles" :
                "Particles from " + namespace + " mod";
    }

    /**
     * Stores particle information
     */
    private record ParticleInfo(String registryId, String displayName) {}

    /**
     * Groups particles by namespace for organized display
     */
    private Map<String, List<ParticleInfo>> groupParticlesByNamespace() {
        // Collected first in a HashMap, whose iteration order is arbitrary. The TreeMap copy at
        // the end is what fixes the namespace order.
        Map<String, List<ParticleInfo>> particlesByNamespace = new HashMap<>();

        // Iterates every registered particle type and asks the registry for its key. Keys that
        // come back null are skipped.
        BuiltInRegistries.PARTICLE_TYPE.forEach(particleType -> {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(particleType);
            // Skips this mod's own namespace, so its particles never get a whitelist toggle.
            if (id != null && !id.getNamespace().equals("immersivewind")) {
                String namespace = id.getNamespace();
                String registryId = id.toString();
                // The display name is built from the path only. The full "namespace:path" string
                // is kept separately as registryId for the whitelist calls and the tooltip.
                String displayName = formatDisplayName(id.getPath());

                particlesByNamespace.computeIfAbsent(namespace, k -> new ArrayList<>())
                        .add(new ParticleInfo(registryId, displayName));
            }
        });

        // Each namespace's list is sorted by display name, ignoring case. A list is created only
        // when a particle is added, so no namespace ends up with an empty group.
        for (List<ParticleInfo> particles : particlesByNamespace.values()) {
            particles.sort((a, b) -> a.displayName().compareToIgnoreCase(b.displayName()));
        }

        // The TreeMap orders namespaces alphabetically, so "minecraft" sits among the mod
        // namespaces by name rather than first.
        return new TreeMap<>(particlesByNamespace);
    }

    /**
     * Formats display name with proper capitalization
     */
    private String formatDisplayName(String path) {
        // Splits the path on underscores, capitalises the first letter of each word and lowercases
        // the rest, then joins with spaces: "falling_water" becomes "Falling Water". orElse(path)
        // applies only when the split yields no words, as for a path made only of underscores.
        return Arrays.stream(path.split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase())
                .reduce((a, b) -> a + " " + b)
                .orElse(path);
    }

    /**
     * Gets cardinal direction string from angle for display.
     */
    private String getCardinalDirection(int angle) {
        // Divides the circle into eight 45° sectors centred on compass points. It follows the
        // slider tooltip, where 0° is south and 90° is west. For example, 100 falls in [67.5,
        // 112.5) and gives "W", while 340 passes the first test and gives "S".
        if (angle >= 337.5 || angle < 22.5) return "S";
        else if (angle >= 22.5 && angle < 67.5) return "SW";
        else if (angle >= 67.5 && angle < 112.5) return "W";
        else if (angle >= 112.5 && angle < 157.5) return "NW";
        else if (angle >= 157.5 && angle < 202.5) return "N";
        else if (angle >= 202.5 && angle < 247.5) return "NE";
        else if (angle >= 247.5 && angle < 292.5) return "E";
        else if (angle >= 292.5 && angle < 337.5) return "SE";
        return "";
    }

    /**
     * Gets wind strength description for the slider text.
     */
    private String getWindStrengthDescription(int strength) {
        // Thresholds match the slider tooltip's bands: 1 is None, 2..10 Light, 11..20 Moderate,
        // and 21 and above Strong. So 10 shows Light and 11 shows Moderate.
        if (strength == 1) return "None";
        else if (strength <= 10) return "Light";
        else if (strength <= 20) return "Moderate";
        else return "Strong";
    }

    /**
     * A single-row entry that shows a label on the left and a styled link button on the right.
     */
    private static class LinkButtonEntry extends TooltipListEntry<Object> {
        /**
         * Used both as the button's width and to right-align it against the entry's width.
         */
        private static final int BUTTON_WIDTH = 70;

        private final Button button;
        /**
         * A one-element list returned by both children and narratables, so the list forwards input
         * and narration to the button.
         */
        private final List<AbstractWidget> widgets;

        LinkButtonEntry(String label, String buttonText, String url) {
            // The tooltip supplier always shows the target URL when hovering the row.
            super(Component.literal(label), () -> Optional.of(new Component[]{Component.literal(url)}));
            // getConfigScreen is called inside the click handler, so the owning screen is looked
            // up at click time. It is passed as the parent of the confirmation screen.
            this.button = Button.builder(Component.literal(buttonText), ignored -> {
                ConfirmLinkScreen.confirmLinkNow(this.getConfigScreen(), URI.create(url));
            }).size(BUTTON_WIDTH, 20).build();
            this.widgets = Collections.singletonList(this.button);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor guiGraphics, int index, int y, int x, int entryWidth, int entryHeight,
                                       int mouseX, int mouseY, boolean isHovering, float tickDelta) {
            // super draws the entry's shared parts. The label is then drawn here at y + 6 in
            // opaque white, 0xFFFFFFFF in ARGB.
            super.extractRenderState(guiGraphics, index, y, x, entryWidth, entryHeight, mouseX, mouseY, isHovering, tickDelta);
            Minecraft client = Minecraft.getInstance();
            guiGraphics.text(client.font, this.getDisplayedFieldName(), x, y + 6, 0xFFFFFFFF);
            // The position is recomputed on every render from the current row geometry, so the
            // button follows the row as the list scrolls or resizes.
            this.button.setX(x + entryWidth - BUTTON_WIDTH);
            this.button.setY(y);
            // The button draws itself, using the mouse position passed through to show its hover
            // state.
            this.button.extractRenderState(guiGraphics, mouseX, mouseY, tickDelta);
        }

        /**
         * The row holds no config value: getValue returns null and the default is empty, so there
         * is nothing to reset or save.
         */
        @Override public Object getValue() { return null; }
        @Override public java.util.@NotNull Optional<Object> getDefaultValue() { return java.util.Optional.empty(); }
        /**
         * Exposing the button as a child is what lets clicks and keyboard focus reach it through
         * the entry list.
         */
        @Override public java.util.@NotNull List<? extends GuiEventListener> children() { return this.widgets; }
        @Override public java.util.@NotNull List<? extends NarratableEntry> narratables() { return this.widgets; }
    }
}
