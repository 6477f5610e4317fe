// Stand-in for Minecraft's read-only paletted container.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

public interface PalettedContainerRO<T> {
    T get(int x, int y, int z);

    boolean maybeHas(Predicate<T> predicate);

    PalettedContainer<T> copy();
}
