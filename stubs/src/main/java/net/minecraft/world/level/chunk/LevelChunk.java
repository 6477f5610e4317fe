// Stand-in for Minecraft's loaded chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos, LevelChunkSection[] sections) {
        super(pos, level.getMinY(), sections);
        this.level = level;
    }

    public Level getLevel() { return level; }

    /** The copy a client receives of the server's chunk. */
    public LevelChunk copyFor(Level level) {
        // Minecraft has no such copy, since its client decodes chunk packets; the sections here
        // are deep-copied.
        LevelChunkSection[] copies = new LevelChunkSection[sections.length];
        for (int i = 0; i < copies.length; i++) copies[i] = sections[i].copy();
        return new LevelChunk(level, pos, copies);
    }
}
