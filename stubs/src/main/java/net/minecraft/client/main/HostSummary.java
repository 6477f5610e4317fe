// The host's account of what it received from the mods, printed when the start command ends.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

public final class HostSummary {
    private static final Map<String, long[]> PAYLOADS = new TreeMap<>();
    private static final long[] GIZMOS = new long[2];
    private static final Map<String, Integer> SOUNDS_STARTED = new TreeMap<>();
    private static final List<String> SOUNDS_PLAYING = new ArrayList<>();
    private static final Map<String, long[]> RENDER_PASSES = new TreeMap<>();
    private static long frames, computeFrames, computeInvocations, bobbedFrames;
    private static Map<String, Integer> liveParticles = Map.of();
    private static Map<String, Integer> staticGeometry = Map.of();
    private static final Map<String, long[]> PARTICLE_PACKETS = new TreeMap<>();
    private static final long[] PARTICLE_GROUP_QUADS = new long[2];
    private static final Map<String, double[]> PARTICLE_DRIFT = new TreeMap<>();
    private static final Map<String, Integer> EXPLOSIONS = new TreeMap<>();

    /** Counts one more event in the tally, and its amount (bytes, draws, ...). */
    private static void tally(long[] entry, long amount) {
        entry[0]++;
        entry[1] += amount;
    }

    private static void tally(Map<String, long[]> byId, String id, long amount) {
        tally(byId.computeIfAbsent(id, k -> new long[2]), amount);
    }

    /** A heading, then each id's count and amount, or none. */
    private static void list(StringBuilder out, String heading, Map<String, long[]> byId, String unit) {
        out.append(heading).append(byId.isEmpty() ? " none" : "");
        byId.forEach((id, e) -> out.append("\n    ").append(id).append(": ").append(e[0]).append(" (").append(e[1]).append(unit).append(")"));
    }

    /** A heading, then each id's count, or none. */
    private static void counts(StringBuilder out, String heading, Map<String, Integer> byId) {
        out.append(heading).append(byId.isEmpty() ? " none" : "");
        byId.forEach((id, n) -> out.append("\n    ").append(id).append(": ").append(n));
    }

    public static synchronized void payload(Identifier id, int bytes) {
        tally(PAYLOADS, id.toString(), bytes);
    }

    /** One frame's debug gizmos drawn. */
    public static synchronized void gizmos(int count) {
        tally(GIZMOS, count);
    }

    public static synchronized void soundStarted(Identifier id) {
        SOUNDS_STARTED.merge(id.toString(), 1, Integer::sum);
    }

    /** The sounds playing with their volumes at a moment of the run, e.g. the end of a weather phase. */
    public static synchronized void soundsPlaying(String when, String sounds) {
        SOUNDS_PLAYING.add(when + ": " + sounds);
    }

    public static synchronized void renderPass(String pipeline, int draws) {
        tally(RENDER_PASSES, pipeline, draws);
    }

    /** A rendered frame, and how many compute shader invocations the GPU ran in it (0 when it ran none). */
    public static synchronized void frame(long computeShaderInvocations) {
        frames++;
        if (computeShaderInvocations > 0) computeFrames++;
        computeInvocations += computeShaderInvocations;
    }

    /** A frame whose view was bobbed (the bob step ran; mods may keep its matrix). */
    public static synchronized void viewBobbed() {
        bobbedFrames++;
    }

    /** The particles alive when the player left, by type. */
    public static synchronized void liveParticles(Map<String, Integer> byType) {
        liveParticles = byType;
    }

    /** The blocks in the static geometry of the sections built when the player left, by block. */
    public static synchronized void staticGeometry(Map<String, Integer> byBlock) {
        staticGeometry = byBlock;
    }

    /** An explosion the client handled, by the particle it shows (a wind charge's burst shows a gust emitter). */
    public static synchronized void explosion(Identifier particle) {
        EXPLOSIONS.merge(particle.toString(), 1, Integer::sum);
    }

    /** A particle packet the client received, by particle type. */
    public static synchronized void particlePacket(Identifier type, int bytes) {
        tally(PARTICLE_PACKETS, type.toString(), bytes);
    }

    /** A particle group drawn in a frame, with its quads. */
    public static synchronized void particleGroupDrawn(int quads) {
        tally(PARTICLE_GROUP_QUADS, quads);
    }

    /** A particle's sideways travel (x, z) from where it was made to where it ended. */
    public static synchronized void particleDrift(String type, double dx, double dz) {
        double[] entry = PARTICLE_DRIFT.computeIfAbsent(type, k -> new double[3]);
        entry[0]++;
        entry[1] += dx;
        entry[2] += dz;
    }

    public static synchronized String describe() {
        StringBuilder out = new StringBuilder("Host summary");
        list(out, "\n  payloads carried:", PAYLOADS, " bytes");
        out.append("\n  debug gizmos drawn: ").append(GIZMOS[1]).append(" in ").append(GIZMOS[0]).append(" frames");
        counts(out, "\n  sounds started:", SOUNDS_STARTED);
        out.append("\n  sounds playing (with volumes) at the end of each phase:").append(SOUNDS_PLAYING.isEmpty() ? " none" : "");
        SOUNDS_PLAYING.forEach(line -> out.append("\n    ").append(line));
        out.append("\n  frames rendered: ").append(frames).append(", with view bobbing: ").append(bobbedFrames)
                .append(", with compute dispatches: ").append(computeFrames)
                .append(" (").append(computeInvocations).append(" compute shader invocations)");
        list(out, "\n  render passes by pipeline:", RENDER_PASSES, " draws");
        counts(out, "\n  particles live at the end:", liveParticles);
        counts(out, "\n  static block geometry of the built sections at the end, blocks by id:", staticGeometry);
        counts(out, "\n  explosions the client handled, by particle:", EXPLOSIONS);
        list(out, "\n  particle packets received:", PARTICLE_PACKETS, " bytes");
        out.append("\n  particle groups drawn: ").append(PARTICLE_GROUP_QUADS[0]).append(" times, ").append(PARTICLE_GROUP_QUADS[1]).append(" quads");
        out.append("\n  particles that ended, by type: how many, and their mean sideways drift (x, z) from where they were made:").append(PARTICLE_DRIFT.isEmpty() ? " none" : "");
        PARTICLE_DRIFT.forEach((id, e) -> out.append(String.format("\n    %s: %d, drift %+.2f, %+.2f blocks", id, (long) e[0], e[1] / e[0], e[2] / e[0])));
        return out.toString();
    }
}
