/*
 * Holds the mod's settings as static fields that the rest of the program reads and writes through
 * getters and setters, and persists them as pretty-printed JSON in immersivewind.json in the
 * Fabric config directory. loadConfig parses the file with Gson into the nested ConfigData object
 * and copies each value into the matching static field; saveConfig does the reverse, building a
 * ConfigData from the current fields and writing it out. When no file exists, loadConfig calls
 * saveConfig, so the first run writes the current values to disk. Many setters clamp their value
 * to a fixed range, while the per-plant sway blacklist and the particle list travel as string
 * sets, the latter held by ParticleWhitelist rather than here. Changes made through setters stay
 * in memory until saveConfig runs.
 */
package net.nortemex.immersivewind.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModConfig {
    private static final Logger LOGGER = LogManager.getLogger("ImmersiveWind");
    /**
     * Resolved once when the class initializes; loadConfig and saveConfig both create its parent
     * directory before touching the file, since Files.writeString does not create missing
     * directories.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("immersivewind.json");
    /**
     * Pretty printing writes the file indented and with line breaks, so it stays readable and
     * editable by hand; it does not change what fromJson accepts.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Fog intensity values (0.0 to 5.0 range)
    private static float fogIntensityRain = 1.0f;
    private static float fogIntensityThunder = 2.0f;
    private static float fogIntensitySnowRain = 1.0f;
    private static float fogIntensitySnowThunder = 2.0f;
    
    // Debug mode
    private static boolean debugMode = false;
    private static boolean particleDebugMode = false;

    // Wind and rain settings
    private static boolean enableWind = true;
    private static boolean enableWindWisps = true;
    private static boolean enableCustomRain = true;
    private static boolean enableRainHitParticles = true;
    private static boolean enableDripSplashParticles = true;
    private static int rainBoxSize = 15;
    private static int rainBoxHeight = 15;
    private static double rainParticleCount = 200.0;
    private static int snowParticleCount = 15;
    private static float rainParticleScale = 1.0f;
    
    // Wind direction and strength controls
    private static boolean lockWindDirection = false;
    private static float lockedWindAngle = 0.0f; // 0-360 degrees
    private static boolean lockWindStrength = false;
    private static int lockedWindStrength = 5; // 0-30

    // Rain alpha and lighting
    private static float rainAlpha = 0.6f;
    private static boolean enableRainBasedAlphaLighting = false;
    
    // Snow rendering settings
    private static int snowBoxSize = 15;
    private static int snowBoxHeight = 15;
    private static float snowParticleScale = 1.0f;
    private static float snowAlpha = 0.6f;
    private static boolean enableSnowBasedAlphaLighting = false;
    
    // Fog particle settings
    private static int fogBoxSize = 15;
    private static int fogBoxHeight = 15;
    private static int fogParticleCount = 15;
    private static float fogParticleScale = 1.0f;
    private static float fogAlpha = 0.3f;
    private static boolean enableFogBasedAlphaLighting = false;
    
    // Particle scale and alpha
    private static float splashParticleScale = 1.0f;
    private static float splashParticleAlpha = 0.2f;

    // Sway effect settings
    private static boolean enableSwayingBlocks = true;
    /**
     * Holds registry key strings of blocks whose sway is turned off; a block absent from the set
     * sways, so an empty set means every plant sways.
     */
    private static Set<String> disabledPlants = new HashSet<>(); // Blacklist for disabled plants
    private static int swayingGrassAnimationDistance = 4; // Distance in blocks (1-32)
    /**
     * One volume per entry of BAND_NAMES, matched by index, so "Bass" at BAND_NAMES[2] uses
     * bandVolumes[2]; the length must stay equal to BAND_NAMES.length because the band accessors
     * bounds-check against that length only.
     */
    private static float[] bandVolumes = new float[] {
        1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
        1.0f, 1.0f, 1.0f,
        1.0f, 1.0f
    };
    /**
     * Its length is the band count that getBandVolume, setBandVolume and loadConfig check against,
     * so adding a name also needs another entry in both volume arrays.
     */
    public static final String[] BAND_NAMES = {
        "Sub Bass", "Low Bass",  "Bass",  "High Bass", "Low Mids",
        "Mids",     "High Mids", "Low Treble", "Treble",    "High Treble"
    };
    private static float leafVolume = 1.0f;
    private static int splashParticleChance = 100;                // Splash probability (0-100)

    /**
     * Reads the JSON file into the static fields. When the file exists but yields no data, the
     * current values stay as they are. An IOException, including unreadable UTF-8, or a file that
     * is not valid JSON for these fields is logged and leaves the remaining fields unchanged.
     */
    public static void loadConfig() {
        try {
            // Creating the directory first lets the save branch below write the file on a fresh
            // install; createDirectories does nothing when the directory already exists.
            Files.createDirectories(CONFIG_PATH.getParent());

            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                // Gson builds ConfigData through its no-argument constructor, so a key missing
                // from the file takes the ConfigData default rather than the current static value;
                // a file holding only {"enableWind": false} resets every other setting to its
                // default.
                ConfigData configData = GSON.fromJson(json, ConfigData.class);
                if (configData != null) {
                    // Values are copied as read: apart from the sway distance, the band array
                    // length and null sets, nothing here is range-checked, so values from the file
                    // are not held to the ranges the setters enforce.
                    fogIntensityRain = configData.fogIntensityRain;
                    fogIntensityThunder = configData.fogIntensityThunder;
                    fogIntensitySnowRain = configData.fogIntensitySnowRain;
                    fogIntensitySnowThunder = configData.fogIntensitySnowThunder;
                    enableWind = configData.enableWind;
                    enableWindWisps = configData.enableWindWisps;
                    enableCustomRain = configData.enableCustomRain;
                    enableRainHitParticles = configData.enableRainHitParticles;
                    // The JSON key is enableSplashParticles while the field here is
                    // enableDripSplashParticles; renaming either side breaks the mapping for
                    // existing files.
                    enableDripSplashParticles = configData.enableSplashParticles;
                    rainBoxSize = configData.rainBoxSize;
                    rainBoxHeight = configData.rainBoxHeight;
                    rainParticleCount = configData.rainParticleCount;
                    snowParticleCount = configData.snowParticleCount;
                    rainParticleScale = configData.rainParticleScale;
                    lockWindDirection = configData.lockWindDirection;
                    lockedWindAngle = configData.lockedWindAngle;
                    lockWindStrength = configData.lockWindStrength;
                    lockedWindStrength = configData.lockedWindStrength;
                    debugMode = configData.debugMode;
                    particleDebugMode = configData.particleDebugMode;
                    rainAlpha = configData.rainAlpha;
                    enableRainBasedAlphaLighting = configData.enableRainBasedAlphaLighting;
                    snowBoxSize = configData.snowBoxSize;
                    snowBoxHeight = configData.snowBoxHeight;
                    snowParticleScale = configData.snowParticleScale;
                    snowAlpha = configData.snowAlpha;
                    enableSnowBasedAlphaLighting = configData.enableSnowBasedAlphaLighting;
                    fogBoxSize = configData.fogBoxSize;
                    fogBoxHeight = configData.fogBoxHeight;
                    fogParticleCount = configData.fogParticleCount;
                    fogParticleScale = configData.fogParticleScale;
                    fogAlpha = configData.fogAlpha;
                    enableFogBasedAlphaLighting = configData.enableFogBasedAlphaLighting;
                    splashParticleScale = configData.splashParticleScale;
                    splashParticleAlpha = configData.splashParticleAlpha;
                    enableSwayingBlocks = configData.enableSwayingBlocks;
                    // An explicit null for disabledPlants in the file keeps the current set;
                    // otherwise the loaded set is copied so this class owns the set that
                    // setPlantSwayEnabled later changes.
                    if (configData.disabledPlants != null)
                        disabledPlants = new HashSet<>(configData.disabledPlants);
                    // Clamped to the same 1..32 range as its setter, so a stored 0 becomes 1 and a
                    // stored 100 becomes 32.
                    swayingGrassAnimationDistance = Math.clamp(configData.swayingGrassAnimationDistance, 1, 32);
                    leafVolume = configData.leafVolume;
                    splashParticleChance = configData.splashParticleChance;
                    // An array of the wrong length, say 8 entries, is ignored whole and the
                    // current ten volumes stay; the clone keeps the ConfigData array and the live
                    // array separate. Entries are not clamped here.
                    if (configData.bandVolumes != null && configData.bandVolumes.length == BAND_NAMES.length)
                        bandVolumes = configData.bandVolumes.clone();
                    // particleDebugMode was assigned a few lines above, so the log check below
                    // uses the value just read from the file.
                    if (configData.particleWhitelist != null) {
                        ParticleWhitelist.setWhitelist(configData.particleWhitelist);
                        if (particleDebugMode) {
                            LOGGER.info("Loaded particle blacklist: {}", configData.particleWhitelist);
                        }
                    }
                }
            } else {
                // With no file, the current field values, which are still the defaults unless a
                // setter ran first, are written so a complete file exists for editing.
                saveConfig();
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load config file", e);
        }
    }

    public static void saveConfig() {
        try {
            // Needed when saveConfig runs before any load, since the config directory may not
            // exist yet.
            Files.createDirectories(CONFIG_PATH.getParent());
            ConfigData configData = new ConfigData();

            configData.enableWind = enableWind;
            configData.enableWindWisps = enableWindWisps;
            configData.enableCustomRain = enableCustomRain;
            configData.enableRainHitParticles = enableRainHitParticles;
            configData.enableSplashParticles = enableDripSplashParticles;
            
            configData.fogIntensityRain = fogIntensityRain;
            configData.fogIntensityThunder = fogIntensityThunder;
            configData.fogIntensitySnowRain = fogIntensitySnowRain;
            configData.fogIntensitySnowThunder = fogIntensitySnowThunder;
            
            configData.rainBoxSize = rainBoxSize;
            configData.rainBoxHeight = rainBoxHeight;
            configData.rainParticleCount = rainParticleCount;
            configData.snowParticleCount = snowParticleCount;
            configData.rainParticleScale = rainParticleScale;
            
            configData.lockWindDirection = lockWindDirection;
            configData.lockedWindAngle = lockedWindAngle;
            configData.lockWindStrength = lockWindStrength;
            configData.lockedWindStrength = lockedWindStrength;
            
            configData.debugMode = debugMode;
            configData.particleDebugMode = particleDebugMode;
            // The particle list lives in ParticleWhitelist, not in a field of this class, so it is
            // fetched at save time.
            configData.particleWhitelist = ParticleWhitelist.getWhitelist();
            
            configData.rainAlpha = rainAlpha;
            configData.enableRainBasedAlphaLighting = enableRainBasedAlphaLighting;
            
            configData.snowBoxSize = snowBoxSize;
            configData.snowBoxHeight = snowBoxHeight;
            configData.snowParticleScale = snowParticleScale;
            configData.snowAlpha = snowAlpha;
            configData.enableSnowBasedAlphaLighting = enableSnowBasedAlphaLighting;
            
            configData.fogBoxSize = fogBoxSize;
            configData.fogBoxHeight = fogBoxHeight;
            configData.fogParticleCount = fogParticleCount;
            configData.fogParticleScale = fogParticleScale;
            configData.fogAlpha = fogAlpha;
            configData.enableFogBasedAlphaLighting = enableFogBasedAlphaLighting;
            
            configData.splashParticleScale = splashParticleScale;
            configData.splashParticleAlpha = splashParticleAlpha;
            configData.enableSwayingBlocks = enableSwayingBlocks;
            // The set and array are copied, so the object handed to Gson holds its own collections
            // rather than the live ones this class keeps changing.
            configData.disabledPlants = new HashSet<>(disabledPlants);
            configData.swayingGrassAnimationDistance = swayingGrassAnimationDistance;
            configData.bandVolumes = bandVolumes.clone();
            configData.leafVolume = leafVolume;
            configData.splashParticleChance = splashParticleChance;

            String json = GSON.toJson(configData);
            // writeString creates the file or truncates an existing one, so each save replaces the
            // whole file with the current values.
            Files.writeString(CONFIG_PATH, json);
            
            // Saves are logged only while particle debug mode is on; otherwise a successful save
            // is silent.
            if (particleDebugMode) {
                LOGGER.info("Saved config with particle blacklist: {}", configData.particleWhitelist);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save config file", e);
        }
    }

    // Fog getters and setters
    public static float getFogIntensityRain() { return fogIntensityRain; }
    /**
     * All four fog intensities go through clampIntensity, keeping them within 0 to 5: 7.5 becomes
     * 5.0 and -1 becomes 0.
     */
    public static void setFogIntensityRain(float value) { fogIntensityRain = clampIntensity(value); }
    
    public static float getFogIntensityThunder() { return fogIntensityThunder; }
    public static void setFogIntensityThunder(float value) { fogIntensityThunder = clampIntensity(value); }
    
    public static float getFogIntensitySnowRain() { return fogIntensitySnowRain; }
    public static void setFogIntensitySnowRain(float value) { fogIntensitySnowRain = clampIntensity(value); }
    
    public static float getFogIntensitySnowThunder() { return fogIntensitySnowThunder; }
    public static void setFogIntensitySnowThunder(float value) { fogIntensitySnowThunder = clampIntensity(value); }

    private static float clampIntensity(float value) {
        return Math.clamp(value, 0.0f, 5.0f);
    }

    public static boolean getDebugMode() { return debugMode; }
    public static void setDebugMode(boolean value) { debugMode = value; }
    
    public static boolean getParticleDebugMode() { return particleDebugMode; }
    public static void setParticleDebugMode(boolean value) { particleDebugMode = value; }

    // Wind and rain getters/setters
    public static float getRainBoxSize() { return rainBoxSize; }
    /**
     * Box sizes and heights are stored as int but their getters return float, widening the value,
     * so 15 reads back as 15.0f; these setters apply no range.
     */
    public static void setRainBoxSize(int value) { rainBoxSize = value; }

    public static float getRainBoxHeight() { return rainBoxHeight; }
    public static void setRainBoxHeight(int value) { rainBoxHeight = value; }

    public static double getRainParticleCount() { return rainParticleCount; }
    public static void setRainParticleCount(double value) { rainParticleCount = value; }

    public static int getSnowParticleCount() { return snowParticleCount; }
    /**
     * Snow particle count is held to 0..50, so a request for 80 stores 50.
     */
    public static void setSnowParticleCount(int value) { snowParticleCount = Math.clamp(value, 0, 50); }

    public static float getRainParticleScale() { return rainParticleScale; }
    /**
     * Particle scales clamp to 0.25..5.0, so 0 stores 0.25 rather than an invisible size.
     */
    public static void setRainParticleScale(float value) { rainParticleScale = Math.clamp(value, 0.25f, 5.0f); }

    public static boolean getEnableWind() { return enableWind; }
    public static void setEnableWind(boolean value) { enableWind = value; }

    public static boolean getEnableWindWisps() { return enableWindWisps; }
    public static void setEnableWindWisps(boolean value) { enableWindWisps = value; }

    public static boolean getEnableCustomRain() { return enableCustomRain; }
    public static void setEnableCustomRain(boolean value) { enableCustomRain = value; }

    public static boolean getEnableRainHitParticles() { return enableRainHitParticles; }
    public static void setEnableRainHitParticles(boolean value) { enableRainHitParticles = value; }

    public static boolean getEnableDripSplashParticles() { return enableDripSplashParticles; }
    public static void setEnableDripSplashParticles(boolean value) { enableDripSplashParticles = value; }
    
    public static boolean getLockWindDirection() { return lockWindDirection; }
    public static void setLockWindDirection(boolean value) { lockWindDirection = value; }

    public static float getLeafVolume() { return leafVolume; }
    public static void setLeafVolume(float value) { leafVolume = Math.clamp(value, 0.0f, 1.0f); }
    
    public static float getLockedWindAngle() { return lockedWindAngle; }
    /**
     * Wraps any angle into [0, 360): Java's % keeps the dividend's sign, so -90 stays -90, adding
     * 360 gives 270, and the second % leaves 270; 450 gives 90, then 450, then 90.
     */
    public static void setLockedWindAngle(float value) { lockedWindAngle = ((value % 360.0f) + 360.0f) % 360.0f; }
    
    public static boolean getLockWindStrength() { return lockWindStrength; }
    public static void setLockWindStrength(boolean value) { lockWindStrength = value; }
    
    public static int getLockedWindStrength() { return lockedWindStrength; }
    /**
     * Integer clamp to 0..30: 35 stores 30 and -2 stores 0.
     */
    public static void setLockedWindStrength(int value) { lockedWindStrength = Math.clamp(value, 0, 30); }

    // Rain alpha and lighting getters/setters
    public static float getRainAlpha() { return rainAlpha; }
    public static void setRainAlpha(float value) { rainAlpha = Math.clamp(value, 0.0f, 1.0f); }
    
    public static boolean getEnableRainBasedAlphaLighting() { return enableRainBasedAlphaLighting; }
    public static void setEnableRainBasedAlphaLighting(boolean value) { enableRainBasedAlphaLighting = value; }
    
    // Snow getters and setters
    public static float getSnowBoxSize() { return snowBoxSize; }
    public static void setSnowBoxSize(int value) { snowBoxSize = value; }
    
    public static float getSnowBoxHeight() { return snowBoxHeight; }
    public static void setSnowBoxHeight(int value) { snowBoxHeight = value; }
    
    public static float getSnowParticleScale() { return snowParticleScale; }
    public static void setSnowParticleScale(float value) { snowParticleScale = Math.clamp(value, 0.25f, 5.0f); }
    
    public static float getSnowAlpha() { return snowAlpha; }
    public static void setSnowAlpha(float value) { snowAlpha = Math.clamp(value, 0.0f, 1.0f); }
    
    public static boolean getEnableSnowBasedAlphaLighting() { return enableSnowBasedAlphaLighting; }
    public static void setEnableSnowBasedAlphaLighting(boolean value) { enableSnowBasedAlphaLighting = value; }
    
    // Fog particle getters and setters
    public static float getFogBoxSize() { return fogBoxSize; }
    public static void setFogBoxSize(int value) { fogBoxSize = value; }
    
    public static float getFogBoxHeight() { return fogBoxHeight; }
    public static void setFogBoxHeight(int value) { fogBoxHeight = value; }
    
    public static int getFogParticleCount() { return fogParticleCount; }
    public static void setFogParticleCount(int value) { fogParticleCount = Math.clamp(value, 0, 50); }
    
    public static float getFogParticleScale() { return fogParticleScale; }
    public static void setFogParticleScale(float value) { fogParticleScale = Math.clamp(value, 0.25f, 5.0f); }
    
    public static float getFogAlpha() { return fogAlpha; }
    public static void setFogAlpha(float value) { fogAlpha = Math.clamp(value, 0.0f, 1.0f); }
    
    public static boolean getEnableFogBasedAlphaLighting() { return enableFogBasedAlphaLighting; }
    public static void setEnableFogBasedAlphaLighting(boolean value) { enableFogBasedAlphaLighting = value; }
    
    // Particle scale and alpha getters/setters
    public static float getSplashParticleScale() { return splashParticleScale; }
    /**
     * Splash scale has a lower upper bound than the other scales, 1.5 instead of 5.0.
     */
    public static void setSplashParticleScale(float value) { splashParticleScale = Math.clamp(value, 0.25f, 1.5f); }
    
    public static float getSplashParticleAlpha() { return splashParticleAlpha; }
    public static void setSplashParticleAlpha(float value) { splashParticleAlpha = Math.clamp(value, 0.0f, 1.0f); }

    // Sway effect getters and setters
    public static boolean getEnableSwayingBlocks() { return enableSwayingBlocks; }
    public static void setEnableSwayingBlocks(boolean value) { enableSwayingBlocks = value; }

    // Per-block sway enable/disable methods (uses blacklist set)
    public static boolean isPlantSwayEnabled(Block block) {
        // The string form of the block's registry key is what disabledPlants stores and the JSON
        // file lists, so entries written into the file by hand must use that same form.
        Identifier id =
            BuiltInRegistries.BLOCK.getKey(block);
        // Absence from the blacklist means enabled, so any block never listed sways by default.
        return !disabledPlants.contains(id.toString());
    }

    /**
     * Changes only the in-memory set; nothing reaches the file until saveConfig runs. Disabling an
     * already disabled block or enabling an enabled one leaves the set unchanged, since HashSet
     * ignores duplicate adds and missing removes.
     */
    public static void setPlantSwayEnabled(Block block, boolean enabled) {
        Identifier id =
            BuiltInRegistries.BLOCK.getKey(block);
        if (enabled)
            disabledPlants.remove(id.toString());
        else
            disabledPlants.add(id.toString());
    }

    public static int getSwayingGrassAnimationDistance() { return swayingGrassAnimationDistance; }
    /**
     * Uses the same 1..32 range that loadConfig applies, so the field stays inside it whichever
     * path sets it.
     */
    public static void setSwayingGrassAnimationDistance(int value) { swayingGrassAnimationDistance = Math.clamp(value, 1, 32); }

    // Splash particle getters and setters
    public static int getSplashParticleChance() { return splashParticleChance; }
    /**
     * The chance is a percentage bounded by 0 and 100, so 150 stores 100.
     */
    public static void setSplashParticleChance(int value) { splashParticleChance = Math.clamp(value, 0, 100); }

    // Band volume getters and setters
    public static float getBandVolume(int band) {
        // An out-of-range index such as 10 or -1 reads as full volume 1.0 instead of throwing.
        if (band < 0 || band >= BAND_NAMES.length) return 1.0f;
        return bandVolumes[band];
    }

    public static void setBandVolume(int band, float value) {
        // Out-of-range indices are ignored without error; in-range values are clamped to 0..1, so
        // 1.4 stores 1.0.
        if (band >= 0 && band < BAND_NAMES.length)
            bandVolumes[band] = Math.clamp(value, 0.0f, 1.0f);
    }

    /**
     * Gson mapping for the file: each field name is a JSON key, read and written by reflection,
     * and the initial values serve for keys a file leaves out. They mirror the static defaults
     * above, so a missing key behaves like a fresh install. Renaming a field changes the file
     * format and makes older files fall back to the default for that key.
     */
    public static class ConfigData {
        boolean enableWind = true;
        boolean enableWindWisps = true;
        boolean enableCustomRain = true;
        boolean enableRainHitParticles = true;
        boolean enableSplashParticles = true;
        
        float fogIntensityRain = 1.0f;
        float fogIntensityThunder = 2.0f;
        float fogIntensitySnowRain = 1.0f;
        float fogIntensitySnowThunder = 2.0f;
        
        int rainBoxSize = 15;
        int rainBoxHeight = 15;
        double rainParticleCount = 200.0;
        int snowParticleCount = 15;
        float rainParticleScale = 1.0f;
        
        boolean debugMode = false;
        boolean particleDebugMode = false;
        /**
         * Not mirrored by a static field here; loadConfig hands it to ParticleWhitelist when
         * non-null and saveConfig reads it back from there.
         */
        Set<String> particleWhitelist = new HashSet<>();
        
        boolean lockWindDirection = false;
        float lockedWindAngle = 0.0f;
        boolean lockWindStrength = false;
        int lockedWindStrength = 5;
        
        float rainAlpha = 0.6f;
        boolean enableRainBasedAlphaLighting = false;
        
        int snowBoxSize = 15;
        int snowBoxHeight = 15;
        float snowParticleScale = 1.0f;
        float snowAlpha = 0.6f;
        boolean enableSnowBasedAlphaLighting = false;
        
        int fogBoxSize = 15;
        int fogBoxHeight = 15;
        int fogParticleCount = 15;
        float fogParticleScale = 1.0f;
        float fogAlpha = 0.3f;
        boolean enableFogBasedAlphaLighting = false;
        
        float splashParticleScale = 1.0f;
        float splashParticleAlpha = 0.2f;

        boolean enableSwayingBlocks = true;
        /**
         * Registry key strings of plants with sway turned off; an explicit null from the file
         * reaches loadConfig, which then keeps its current set.
         */
        Set<String> disabledPlants = new HashSet<>();
        int swayingGrassAnimationDistance = 4;
        
        /**
         * Ten entries, matching BAND_NAMES, so a fresh ConfigData passes the length check in
         * loadConfig.
         */
        float[] bandVolumes = new float[] {
            1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 
            1.0f, 1.0f, 1.0f, 1.0f, 1.0f
        };
        float leafVolume = 1.0f;
        int splashParticleChance = 100;
    }
}
