// Stand-in for Minecraft's client level: time and weather follow what the server sends each tick.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override public MinecraftServer getServer() { return null; }
    @Override public List<AbstractClientPlayer> players() { return players; }

    /** What the server's time and weather packets carry. */
    public void sync(Level server) {
        gameTime = server.getGameTime();
        rainLevel = server.getRainLevel(1.0f);
        thunderLevel = server.getThunderLevel(1.0f) / Math.max(rainLevel, 1e-6f);
    }
}
