// Stand-in for Minecraft's client chunk cache: which chunks the client level holds, and where its light changed.
package net.minecraft.client.multiplayer;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.ChunkSource;

public class ClientChunkCache implements ChunkSource {
    private final ChunkSource chunks;

    public ClientChunkCache(ChunkSource chunks) {
        this.chunks = chunks;
    }

    @Override public boolean hasChunk(int x, int z) { return chunks.hasChunk(x, z); }

    /** The light of a layer changed in the section; the game re-meshes it, which the stand-in does not keep. */
    public void onLightUpdate(LightLayer layer, SectionPos pos) {
    }
}
