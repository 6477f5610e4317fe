// Stand-in for Minecraft's integrated server: a flat overworld and a nether, each loaded from and saved to the game
// folder's world/ (time and weather in level.json, saved data under data/), ticked by the host.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<ServerLevel, Path> levelDirs = new LinkedHashMap<>();

    public MinecraftServer(Path gameDir) {
        FabricLoaderImpl.INSTANCE.startMain();
        Path worldDir = gameDir.resolve("world");
        createLevel(Level.OVERWORLD, worldDir);
        // No end dimension is made here, unlike the game, which also creates the end.
        createLevel(Level.NETHER, worldDir.resolve("DIM-1"));
        levels.values().forEach(level -> ServerLevelEvents.LOAD.invoker().onLevelLoad(this, level));
    }

    private void createLevel(ResourceKey<Level> dimension, Path dir) {
        ServerLevel level = new ServerLevel(this, dimension, dir);
        Path file = dir.resolve("level.json");
        if (Files.exists(file)) {
            try {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                // Reads this stub's own JSON file, whereas the game keeps time and weather in
                // level.dat as NBT.
                level.load(json.get("gameTime").getAsLong(), json.get("raining").getAsBoolean(), json.get("thundering").getAsBoolean());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        levels.put(dimension, level);
        levelDirs.put(level, dir);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public void tickServer() {
        for (ServerLevel level : levels.values()) {
            level.tick();
            // Only this end-of-level event fires here, while Fabric also fires start-of-tick
            // events for each level and for the server.
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
    }

    /** Saves every level's time, weather and saved data. */
    public void stopServer() {
        levelDirs.forEach((level, dir) -> {
            try {
                Files.createDirectories(dir);
                JsonObject json = new JsonObject();
                json.addProperty("gameTime", level.getGameTime());
                json.addProperty("raining", level.rainingTarget());
                json.addProperty("thundering", level.thunderingTarget());
                Files.writeString(dir.resolve("level.json"), json.toString());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot save " + dir, e);
            }
            level.getDataStorage().saveAndJoin();
        });
    }
}
