// Stand-in for Minecraft's utilities.
package net.minecraft.util;

public final class Util {
    /** Milliseconds of a steady clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
