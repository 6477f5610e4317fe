// Stand-in for Minecraft's section position: a 16-block cube of a chunk.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static SectionPos of(BlockPos pos) { return new SectionPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4); }
    public static SectionPos of(ChunkPos pos, int y) { return new SectionPos(pos.x(), y, pos.z()); }
    public static SectionPos of(long packed) { return new SectionPos(x(packed), y(packed), z(packed)); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }

    public static int x(long packed) { return (int) (packed >> 42); }
    /** The key of the section at y = 0 in the same column. */
    public static long getZeroNode(long packed) { return asLong(x(packed), 0, z(packed)); }
    public static int y(long packed) { return (int) (packed << 44 >> 44); }
    public static int z(long packed) { return (int) (packed << 22 >> 42); }

    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }
    public int minBlockX() { return x << 4; }
    public int minBlockY() { return y << 4; }
    public int minBlockZ() { return z << 4; }
    public long asLong() { return asLong(x, y, z); }
    public ChunkPos chunk() { return new ChunkPos(x, z); }
}
