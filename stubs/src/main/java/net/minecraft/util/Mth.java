// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float TWO_PI = (float) (Math.PI * 2.0);

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    /**
     * These give exact Math.sin and Math.cos, whereas the game reads a precomputed table, so
     * values differ slightly.
     */
    public static float sin(float radians) { return (float) Math.sin(radians); }
    public static float cos(float radians) { return (float) Math.cos(radians); }
    public static int floor(double value) { return (int) Math.floor(value); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
}
