// Stand-in for Minecraft's chunk source: which chunks a level holds.
package net.minecraft.world.level.chunk;

public interface ChunkSource {
    boolean hasChunk(int x, int z);
}
