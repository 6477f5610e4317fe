/*
 * Opens the config screen the way Mod Menu does, through the factory of the "modmenu" entrypoint,
 * then sets entries by "Category/Entry" path. It calls saveAll and checks both the ModConfig
 * getters and the JSON file on disk. ConfigFileTestBase restores the file and reloads the config
 * after each test, so edits made in one test do not carry into the next. The screen shows the
 * config values it finds when it is opened, so a test that needs a fresh state opens it again.
 */
package net.nortemex.immersivewind.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import me.shedaniel.clothconfig2.gui.entries.ValueListEntry;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ModMenuIntegrationTest extends ConfigFileTestBase {
    /** Opens the screen as Mod Menu does: through the "modmenu" entrypoint's factory. */
    private static ClothConfigScreen open() {
        // Takes the first object registered under the "modmenu" entrypoint; create(null) builds
        // the screen with no parent screen.
        ModMenuApi api = FabricLoaderImpl.INSTANCE.getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        return (ClothConfigScreen) api.getModConfigScreenFactory().create(null);
    }

    /**
     * The cast is unchecked, so the value must already have the entry's own type, such as Boolean
     * for a toggle or Integer for a slider.
     */
    @SuppressWarnings("unchecked")
    private static void set(ClothConfigScreen screen, String path, Object value) {
        ((ValueListEntry<Object>) screen.getEntry(path)).setValue(value);
    }

    /**
     * Parses the file exactly as the last save left it, without loading it back into ModConfig.
     */
    private static JsonObject file() throws IOException {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    @Test
    void screenHasFiveCategoriesFromTheLiveConfigWithIcons() {
        // Set before the screen is built, so the slider shows the live value: 0.45 is displayed as
        // "45%".
        ModConfig.setLeafVolume(0.45f);
        ClothConfigScreen screen = open();
        assertEquals(List.of("Weather", "Audio", "Swaying Blocks", "Particles", "Advanced"),
                screen.getCategories().stream().map(c -> c.getCategoryKey().getString()).toList());
        assertEquals("45%", ((IntegerSliderEntry) screen.getEntry("Audio/Leaf Rustling Volume")).getText().getString());
        // getEntry throws IllegalArgumentException for a path with no entry, so the mod's own
        // particle group must be missing from the list.
        assertThrows(IllegalArgumentException.class, () -> screen.getEntry("Particles/IMMERSIVEWIND Particles"),
                "the mod's own particles are not offered");
        // graphics keeps a text record of each draw call, and extracting every category fills it
        // with both item icons and particle sprites.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.getCategories().forEach(c -> screen.extractCategory(graphics, c));
        assertTrue(graphics.drawn.stream().anyMatch(d -> d.startsWith("item ")), "block icons");
        assertTrue(graphics.drawn.stream().anyMatch(d -> d.startsWith("sprite ")), "particle sprites");
    }

    @Test
    void linkButtonAsksToOpenItsAddressOverTheScreen() {
        // Gives the running client, whose screen field the link button's click replaces.
        Minecraft client = Minecraft.start();
        ClothConfigScreen screen = open();
        ((AbstractWidget) screen.getEntry("Advanced/Report Issues in Github").children().getFirst()).onClick(0, 0);
        ConfirmLinkScreen confirm = assertInstanceOf(ConfirmLinkScreen.class, client.screen);
        assertEquals(URI.create("https://code.example/wind-project/issues"), confirm.uri);
        // The confirmation screen keeps the config screen as its parent.
        assertSame(screen, confirm.parent);
        // Closes the confirmation so it does not stay open into later tests.
        client.setScreen(null);
    }

    @Test
    void savedToggleAndSliderReachTheFileAndModConfig() throws IOException {
        ClothConfigScreen screen = open();
        set(screen, "Weather/Enable Custom Weather", false);
        set(screen, "Weather/Rain Config/Rain Particle Size", 250);
        // Commits every entry to ModConfig and writes the file in one step.
        screen.saveAll();
        assertFalse(ModConfig.getEnableCustomRain());
        assertEquals(2.5f, ModConfig.getRainParticleScale());
        JsonObject json = file();
        assertFalse(json.get("enableCustomRain").getAsBoolean());
        assertEquals(2.5f, json.get("rainParticleScale").getAsFloat());
    }

    @Test
    void lockedWindAngleIsStoredOnlyWhileTheLockIsOn() throws IOException {
        // Baseline: while the lock is off, the saved angle is expected to stay at this value.
        float before = ModConfig.getLockedWindAngle();
        ClothConfigScreen screen = open();
        set(screen, "Weather/Wind Angle", 90);
        screen.saveAll();
        assertEquals(before, ModConfig.getLockedWindAngle(), "unlocked: dropped");

        screen = open();
        set(screen, "Weather/Lock Wind Direction", true);
        set(screen, "Weather/Wind Angle", 90);
        screen.saveAll();
        assertEquals(90f, ModConfig.getLockedWindAngle(), "the lock is saved first");
        assertEquals(90f, file().get("lockedWindAngle").getAsFloat());

        screen = open();
        set(screen, "Weather/Lock Wind Direction", false);
        set(screen, "Weather/Wind Angle", 180);
        screen.saveAll();
        assertEquals(90f, ModConfig.getLockedWindAngle(), "unlocked in the same save: dropped");
    }

    @Test
    void particleToggleAddsOrRemovesItsIdFromTheWhitelist() throws IOException {
        ClothConfigScreen screen = open();
        set(screen, "Particles/MINECRAFT Particles/Rain", true);
        set(screen, "Particles/MINECRAFT Particles/Smoke", false);
        screen.saveAll();
        assertTrue(ParticleWhitelist.isWhitelisted("minecraft:rain"));
        assertFalse(ParticleWhitelist.isWhitelisted("minecraft:smoke"));
        assertTrue(file().getAsJsonArray("particleWhitelist").contains(new JsonPrimitive("minecraft:rain")));
        assertFalse(file().getAsJsonArray("particleWhitelist").contains(new JsonPrimitive("minecraft:smoke")));
    }

    @Test
    void plantToggleSetsSwayForEveryBlockOfItsGroup() {
        ClothConfigScreen screen = open();
        set(screen, "Swaying Blocks/Plants/Weeping Vines", false);
        screen.saveAll();
        assertFalse(ModConfig.isPlantSwayEnabled(Blocks.WEEPING_VINES));
        assertFalse(ModConfig.isPlantSwayEnabled(Blocks.WEEPING_VINES_PLANT));
        assertTrue(ModConfig.isPlantSwayEnabled(Blocks.TWISTING_VINES));
    }
}
