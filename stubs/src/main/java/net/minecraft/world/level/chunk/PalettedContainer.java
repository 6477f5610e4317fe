// Stand-in for Minecraft's paletted container: a cube of values (16³ blocks or 4³ biomes) stored as indices into a
// palette of the distinct values; one value alone needs no index array.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final int sideBits;
    private final List<T> palette;
    private short[] data;

    public PalettedContainer(int side, T value) {
        this.sideBits = Integer.numberOfTrailingZeros(side);
        this.palette = new ArrayList<>(List.of(value));
    }

    private PalettedContainer(PalettedContainer<T> other) {
        this.sideBits = other.sideBits;
        this.palette = new ArrayList<>(other.palette);
        this.data = other.data == null ? null : other.data.clone();
    }

    private int index(int x, int y, int z) {
        return (y << sideBits | z) << sideBits | x;
    }

    @Override
    public T get(int x, int y, int z) {
        return palette.get(data == null ? 0 : data[index(x, y, z)]);
    }

    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        if (old == value) return old;
        int id = palette.indexOf(value);
        if (id < 0) {
            palette.add(value);
            id = palette.size() - 1;
        }
        if (data == null) data = new short[1 << 3 * sideBits];
        data[index(x, y, z)] = (short) id;
        return old;
    }

    public void set(int x, int y, int z, T value) {
        getAndSet(x, y, z, value);
    }

    /** True when a value in the palette matches; a value once placed stays in the palette, so this may over-report. */
    @Override
    public boolean maybeHas(Predicate<T> predicate) {
        return palette.stream().anyMatch(predicate);
    }

    @Override
    public PalettedContainer<T> copy() {
        return new PalettedContainer<>(this);
    }
}
