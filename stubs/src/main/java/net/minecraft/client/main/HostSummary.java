// The host's account of what it received from the mods, printed when the start command ends.
package net.minecraft.client.main;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

public final class HostSummary {
    private static final Map<String, long[]> PAYLOADS = new TreeMap<>();
    private static final long[] GIZMOS = new long[2];

    public static synchronized void payload(Identifier id, int bytes) {
        long[] entry = PAYLOADS.computeIfAbsent(id.toString(), k -> new long[2]);
        entry[0]++;
        entry[1] += bytes;
    }

    /** One frame's debug gizmos drawn. */
    public static synchronized void gizmos(int count) {
        GIZMOS[0]++;
        GIZMOS[1] += count;
    }

    public static synchronized String describe() {
        StringBuilder out = new StringBuilder("Host summary\n  payloads carried:");
        if (PAYLOADS.isEmpty()) out.append(" none");
        PAYLOADS.forEach((id, e) -> out.append("\n    ").append(id).append(": ").append(e[0]).append(" (").append(e[1]).append(" bytes)"));
        out.append("\n  debug gizmos drawn: ").append(GIZMOS[1]).append(" in ").append(GIZMOS[0]).append(" frames");
        return out.toString();
    }
}
