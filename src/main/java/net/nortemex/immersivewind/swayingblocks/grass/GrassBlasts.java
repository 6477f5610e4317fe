package net.nortemex.immersivewind.swayingblocks.grass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Tracks recent explosions and gusts so the grass can be pushed away from them. Each blast
 * expands outward over time and decays over its lifetime.
 */
public final class GrassBlasts {

    /** Oldest blasts drop off once this many are active. */
    private static final int MAX_TRACKED = 32;

    /** Affected grass radius relative to the explosion radius. */
    private static final float RADIUS_SCALE = 2.0f;

    /** Outward spread of the wave front, in blocks per second. */
    private static final float WAVE_SPEED = 50.0f;

    /** How far the wave front may extend past the blast radius. */
    private static final float WAVE_BAND = 1.0f;

    /**
     * start         System.nanoTime when the blast went off
     * lifetime      lifetime in nanos
     */
    private record Blast(double x, double y, double z,
                         float radius, float peak,
                         long start, long lifetime) {}

    /**
     * Guarded by the class monitor, since every access is synchronized. Entries stay in insertion
     * order, so the first one is the oldest.
     */
    private static final List<Blast> ACTIVE = new ArrayList<>();

    private GrassBlasts() {
    }

    /**
     * Registers a blast. A non-positive radius has no visible effect, so the blast is dropped.
     */
    public static synchronized void add(double x, double y, double z, float explosionRadius, boolean gust) {
        if (explosionRadius <= 0.0f) return;

        float radius = explosionRadius * RADIUS_SCALE;
        float peak = gust ? 2.0f : 3.0f;
        // A gust lasts 400,000,000 ns (0.4 s) and an explosion lasts 550,000,000 ns.
        long lifetime = (long) ((gust ? 0.4 : 0.55) * 1e9);

        // Evicts the oldest blast, because add always appends.
        if (ACTIVE.size() >= MAX_TRACKED) ACTIVE.removeFirst();
        ACTIVE.add(new Blast(x, y, z, radius, peak, System.nanoTime(), lifetime));
    }

    /** Drops every active blast. */
    public static synchronized void clear() {
        ACTIVE.clear();
    }

    /**
     * Removes expired blasts and adds the ones within range of {@code center} to {@code out} as
     * {x, y - radius, z, radius, 2 * radius, decayed peak, wave front}.
     */
    public static synchronized void collect(List<float[]> out, Vec3 center, double rangeSq) {
        long now = System.nanoTime();
        Iterator<Blast> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Blast blast = it.next();
            // Expired blasts are removed only here, so they stay listed until collect runs.
            long age = now - blast.start();
            if (age >= blast.lifetime()) {
                it.remove();
                continue;
            }
            // Horizontal distance cull against the center.
            double dx = blast.x() - center.x, dz = blast.z() - center.z;
            // rangeSq is a squared horizontal distance; height is ignored.
            if (dx * dx + dz * dz > rangeSq) continue;

            // In [0, 1), because blasts with age >= lifetime were removed above.
            float t = (float) age / blast.lifetime();
            // Quadratic falloff: at half the lifetime decay is 0.25, so an explosion peak of 3
            // becomes 0.75.
            float decay = (1.0f - t) * (1.0f - t);
            float ageSec = age / 1e9f;
            // Example: explosion radius 4 gives radius 8. The front grows 50 blocks/s and is
            // capped at 9, which it reaches after 0.18 s.
            float front = Math.min(blast.radius() + WAVE_BAND, WAVE_SPEED * ageSec);
            // The y is shifted down by the radius, and the height spans 2 * radius.
            out.add(new float[]{(float) blast.x(), (float) (blast.y() - blast.radius()), (float) blast.z(),
                blast.radius(), blast.radius() * 2.0f, blast.peak() * decay, front});
        }
    }
}
