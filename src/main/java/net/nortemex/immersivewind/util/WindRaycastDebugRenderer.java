/*
 * Collects debug ray samples in two static lists, one for sound rays and one for particle rays,
 * and draws a translucent cube at the block holding each ray's end whenever render is called. Each
 * list is filled only while its flag is on, and switching a flag off empties that list. Rays in
 * this class are removed only by the clear methods or by disabling, so callers must clear between
 * passes or old rays keep being redrawn.
 */
package net.nortemex.immersivewind.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

public class WindRaycastDebugRenderer {

    public static class RayData {
        public final Vec3 start;
        public final Vec3 end;
        public final boolean hit;
        public final double distance;
        public final double maxDistance;

        public RayData(Vec3 start, Vec3 end, boolean hit, double distance) {
            // Sound rays use a fixed reach of 20.0, which only scales the hit colour in render.
            this(start, end, hit, distance, 20.0);
        }

        public RayData(Vec3 start, Vec3 end, boolean hit, double distance, double maxDistance) {
            this.start = start;
            this.end = end;
            this.hit = hit;
            this.distance = distance;
            this.maxDistance = maxDistance;
        }
    }

    private static final List<RayData> soundRays = new ArrayList<>();
    private static final List<RayData> particleRays = new ArrayList<>();

    private static boolean soundRaycastsEnabled = false;
    private static boolean particleRaycastsEnabled = false;

    public static void setSoundRaycastsEnabled(boolean enabled) {
        soundRaycastsEnabled = enabled;
        if (!enabled) {
            soundRays.clear();
        }
    }

    public static boolean isSoundRaycastsEnabled() {
        return soundRaycastsEnabled;
    }

    public static void setParticleRaycastsEnabled(boolean enabled) {
        particleRaycastsEnabled = enabled;
        if (!enabled) {
            particleRays.clear();
        }
    }

    public static boolean isParticleRaycastsEnabled() {
        return particleRaycastsEnabled;
    }
    
    public static void toggle() {
        // Any active category makes this switch both off; only when both are off does it switch
        // both on. With sound on and particles off, newState is false.
        boolean newState = !(soundRaycastsEnabled || particleRaycastsEnabled);
        setSoundRaycastsEnabled(newState);
        setParticleRaycastsEnabled(newState);
    }
    
    public static boolean isEnabled() {
        return soundRaycastsEnabled || particleRaycastsEnabled;
    }
    
    // Records a sound ray (default max distance).
    public static void add(Vec3 start, Vec3 end, boolean hit, double distance) {
        if (soundRaycastsEnabled) {
            soundRays.add(new RayData(start, end, hit, distance));
        }
    }

    // Records a particle ray with its own max distance.
    public static void add(Vec3 start, Vec3 end, boolean hit, double distance, double maxDistance) {
        if (particleRaycastsEnabled) {
            particleRays.add(new RayData(start, end, hit, distance, maxDistance));
        }
    }
    
    public static void clear() {
        soundRays.clear();
        particleRays.clear();
    }

    public static void clearSoundRays() {
        soundRays.clear();
    }

    public static void clearParticleRays() {
        particleRays.clear();
    }


    public static void render(double cameraX, double cameraY, double cameraZ) {
        if (soundRaycastsEnabled && !soundRays.isEmpty()) {
            for (RayData ray : soundRays) {
                float r, g, b;
                if (ray.hit) {
                    // Hits fade from red toward yellow with distance: a hit at 5 of 20 gives t =
                    // 0.25, so green is 0.25.
                    float t = (float) (ray.distance / ray.maxDistance);
                    r = 1.0f;
                    g = t;
                    b = 0.0f;
                } else {
                    r = 0.0f;
                    g = 1.0f;
                    b = 0.0f;
                }
                // The cube snaps to the block containing the end point, so ends within one block
                // draw overlapping cubes.
                BlockPos endPos = BlockPos.containing(ray.end);
                Gizmos.cuboid(endPos, 0.1f, GizmoStyle.fill(ARGB.colorFromFloat(0.8f, r, g, b)));
            }
        }

        if (particleRaycastsEnabled && !particleRays.isEmpty()) {
            for (RayData ray : particleRays) {
                float r, g, b;
                if (ray.hit) {
                    // Particle hits shift from red toward magenta through the blue channel instead
                    // of green, keeping them apart from sound hits.
                    float t = (float) (ray.distance / ray.maxDistance);
                    r = 1.0f;
                    g = 0.0f;
                    b = t;
                } else {
                    // Misses are light blue here and green for sound; particle cubes are also
                    // slightly smaller.
                    r = 0.0f;
                    g = 0.5f;
                    b = 1.0f;
                }
                BlockPos endPos = BlockPos.containing(ray.end);
                Gizmos.cuboid(endPos, 0.08f, GizmoStyle.fill(ARGB.colorFromFloat(0.8f, r, g, b)));
            }
        }
    }
}
