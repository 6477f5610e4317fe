/*
 * Checks how ModConfig reads and writes its JSON file: a missing file is written again, the drip
 * splash setting is kept under the enableSplashParticles key, band volumes load only from a list
 * of exactly ten, and the grass animation distance is clamped. ConfigFileTestBase starts a game
 * before each test so the file exists, and writes back its saved contents afterwards. The load
 * helper makes a full round trip, so a test can assert both the live getters and what the next
 * save writes.
 */
package net.nortemex.immersivewind.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class ModConfigTest extends ConfigFileTestBase {
    /**
     * Writes the given JSON, loads it and saves it again, then parses what the save wrote, which
     * shows the keys and values ModConfig keeps after loading.
     */
    private static JsonObject load(String json) throws IOException {
        Files.writeString(FILE, json);
        ModConfig.loadConfig();
        ModConfig.saveConfig();
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    @Test
    void missingFileIsWrittenWithTheCurrentSettings() throws IOException {
        Files.delete(FILE);
        // No save follows, so the file read below must have been written by loadConfig itself when
        // it found no file.
        ModConfig.loadConfig();
        JsonObject json = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        assertEquals(10, json.getAsJsonArray("bandVolumes").size());
        assertTrue(json.getAsJsonArray("particleWhitelist").contains(new com.google.gson.JsonPrimitive("minecraft:smoke")));
        assertTrue(json.has("enableSplashParticles"));
    }

    @Test
    void dripSplashSettingIsStoredUnderEnableSplashParticles() throws IOException {
        JsonObject json = load("{\"enableSplashParticles\": false}");
        assertFalse(ModConfig.getEnableDripSplashParticles());
        assertFalse(json.get("enableSplashParticles").getAsBoolean());
        // Only the enableSplashParticles key is written; the getter's own name never appears as a
        // key.
        assertFalse(json.has("enableDripSplashParticles"));
    }

    @Test
    void bandVolumesLoadOnlyWithTenEntries() throws IOException {
        load("{\"bandVolumes\": [0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.25]}");
        assertEquals(0.25f, ModConfig.getBandVolume(9));
        // Three entries are ignored, so band 0 keeps the 0.5 from the ten-entry load just before.
        load("{\"bandVolumes\": [0.1, 0.1, 0.1]}");
        assertEquals(0.5f, ModConfig.getBandVolume(0), "a list of another length keeps the volumes");
        // A truncated array, so the text does not parse as JSON.
        Files.writeString(FILE, "{\"bandVolumes\": [0.1, 0.1,");
        ModConfig.loadConfig();
        assertEquals(0.5f, ModConfig.getBandVolume(0), "a file that is not JSON keeps them too");
        // Index 10 is one past the last band, and it reads 1.0 rather than failing.
        assertEquals(1.0f, ModConfig.getBandVolume(10), "bands outside 0-9 read full volume");
    }

    @Test
    void animationDistanceIsClampedOnLoad() throws IOException {
        // 99 is above the limit and comes back as 32, both from the getter and in the saved file.
        JsonObject json = load("{\"swayingGrassAnimationDistance\": 99}");
        assertEquals(32, ModConfig.getSwayingGrassAnimationDistance());
        assertEquals(32, json.get("swayingGrassAnimationDistance").getAsInt());
    }
}
