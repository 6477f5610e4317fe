package net.nortemex.immersivewind.config;

import java.util.HashSet;
import java.util.Set;

/**
 * The registry ids of the particles that wind may push. ModConfig hands it the set loaded from the file, and this
 * class owns that set from then on.
 */
public class ParticleWhitelist {
    /**
     * Airborne vanilla particles: the whitelist until the config file sets one, and the config screen's defaults.
     */
    private static final Set<String> DEFAULT_WHITELIST = Set.of(
            "minecraft:smoke",
            "minecraft:large_smoke",
            "minecraft:campfire_cosy_smoke",
            "minecraft:campfire_signal_smoke",
            "minecraft:ash",
            "minecraft:white_ash");

    private static Set<String> whitelist = new HashSet<>(DEFAULT_WHITELIST);

    public static boolean isWhitelisted(String id) {
        return whitelist.contains(id);
    }

    public static void setWhitelist(Set<String> ids) {
        whitelist = ids;
    }

    public static Set<String> getWhitelist() {
        return whitelist;
    }

    public static Set<String> getDefaultWhitelist() {
        return DEFAULT_WHITELIST;
    }

    public static void addWhitelist(String id) {
        whitelist.add(id);
    }

    public static void removeWhitelist(String id) {
        whitelist.remove(id);
    }
}
