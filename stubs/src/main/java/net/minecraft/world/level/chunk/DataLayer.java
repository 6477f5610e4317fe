// Stand-in for Minecraft's data layer: a light level (0-15) for each of a section's 16³ blocks, two to a byte.
package net.minecraft.world.level.chunk;

public class DataLayer {
    private final byte[] data;

    public DataLayer() {
        this(new byte[2048]);
    }

    private DataLayer(byte[] data) {
        this.data = data;
    }

    private static int index(int x, int y, int z) { return y << 8 | z << 4 | x; }

    public int get(int x, int y, int z) {
        int i = index(x, y, z);
        return data[i >> 1] >> ((i & 1) << 2) & 15;
    }

    public void set(int x, int y, int z, int value) {
        int i = index(x, y, z), shift = (i & 1) << 2;
        data[i >> 1] = (byte) (data[i >> 1] & ~(15 << shift) | (value & 15) << shift);
    }

    public DataLayer copy() { return new DataLayer(data.clone()); }
}
