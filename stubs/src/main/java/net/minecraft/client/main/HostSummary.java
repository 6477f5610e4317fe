// The host's account of what it received from the mods, printed when the start command ends.
package net.minecraft.client.main;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

public final class HostSummary {
    private static final Map<String, long[]> PAYLOADS = new TreeMap<>();
    private static final Map<String, Integer> SOUNDS_STARTED = new TreeMap<>();
    private static Map<String, Integer> liveParticles = Map.of();

    public static synchronized void payload(Identifier id, int bytes) {
        long[] entry = PAYLOADS.computeIfAbsent(id.toString(), k -> new long[2]);
        entry[0]++;
        entry[1] += bytes;
    }

    public static synchronized void soundStarted(Identifier id) {
        SOUNDS_STARTED.merge(id.toString(), 1, Integer::sum);
    }

    /** The particles alive when the player left, by type. */
    public static synchronized void liveParticles(Map<String, Integer> byType) {
        liveParticles = byType;
    }

    public static synchronized String describe() {
        StringBuilder out = new StringBuilder("Host summary\n  payloads carried:");
        if (PAYLOADS.isEmpty()) out.append(" none");
        PAYLOADS.forEach((id, e) -> out.append("\n    ").append(id).append(": ").append(e[0]).append(" (").append(e[1]).append(" bytes)"));
        out.append("\n  sounds started:").append(SOUNDS_STARTED.isEmpty() ? " none" : "");
        SOUNDS_STARTED.forEach((id, n) -> out.append("\n    ").append(id).append(": ").append(n));
        out.append("\n  particles live at the end:").append(liveParticles.isEmpty() ? " none" : "");
        liveParticles.forEach((id, n) -> out.append("\n    ").append(id).append(": ").append(n));
        return out.toString();
    }
}
