// Stand-in for Minecraft's client level: copies of the server's chunks, and time, weather and block changes as the
// server sends them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override public MinecraftServer getServer() { return null; }
    @Override public List<AbstractClientPlayer> players() { return players; }

    /** A chunk the server sent; CHUNK_LOAD tells the mods. */
    public void addChunk(LevelChunk serverChunk) {
        LevelChunk chunk = serverChunk.copyFor(this);
        chunks.put(chunk.getPos().toLong(), chunk);
        ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk);
    }

    public void unloadAll() {
        for (LevelChunk chunk : chunks.values()) ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this, chunk);
        chunks.clear();
    }

    /** A block the server changed. */
    public void setServerVerifiedBlockState(BlockPos pos, BlockState state, int flags) {
        setBlock(pos, state, flags);
    }

    /** What the server's time and weather packets carry. */
    public void sync(Level server) {
        gameTime = server.getGameTime();
        rainLevel = server.getRainLevel(1.0f);
        thunderLevel = server.getThunderLevel(1.0f) / Math.max(rainLevel, 1e-6f);
    }
}
