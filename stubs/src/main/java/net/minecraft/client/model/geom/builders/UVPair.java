// Stand-in for Minecraft's texture coordinate pair, packed into a long as two float bit patterns (u high, v low).
package net.minecraft.client.model.geom.builders;

public final class UVPair {
    public static float unpackU(long packed) { return Float.intBitsToFloat((int) (packed >> 32)); }
    public static float unpackV(long packed) { return Float.intBitsToFloat((int) packed); }
}
