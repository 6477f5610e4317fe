// The start command: the host's part of a game session. Starts the client and the integrated server on a game
// folder, joins a player, runs each weather phase for its ticks at 20 ticks a second (a frame after each tick), then leaves, saves and prints
// what the host received. Usage: Main <gameDir> [--at=<x>,<z>] <clear|rain|thunder>:<ticks> ...
package net.minecraft.client.main;

import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.FlatLevelSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {
    private static final Logger LOGGER = LogManager.getLogger("Minecraft");

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 2) {
            System.err.println("Usage: Main <gameDir> [--at=<x>,<z>] <clear|rain|thunder>:<ticks> ...");
            System.exit(2);
        }
        Path gameDir = Path.of(args[0]);
        FabricLoaderImpl.INSTANCE.setGameDir(gameDir);
        Minecraft client = Minecraft.start();
        MinecraftServer server = new MinecraftServer(gameDir);
        // --at=<x>,<z> puts the player on that block instead of the spawn (z < -32 is the snowy strip).
        String[] at = args[1].startsWith("--at=") ? args[1].substring(5).split(",") : new String[] {"0", "0"};
        client.joinServer(server, true, ServerPlayNetworking.getGlobalReceivers(),
                Integer.parseInt(at[0]) + 0.5, FlatLevelSource.SURFACE_Y, Integer.parseInt(at[1]) + 0.5);
        for (int i = args[1].startsWith("--at=") ? 2 : 1; i < args.length; i++) {
            String[] phase = args[i].split(":");
            int ticks = Integer.parseInt(phase[1]);
            LOGGER.info("Weather {} for {} ticks", phase[0], ticks);
            server.overworld().setWeatherParameters(0, ticks, !phase[0].equals("clear"), phase[0].equals("thunder"));
            long next = System.nanoTime();
            for (int t = 0; t < ticks; t++) {
                server.tickServer();
                client.tick();
                client.renderFrame(1.0f);
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
            HostSummary.soundsPlaying(args[i], client.getSoundManager().describePlaying());
        }
        client.disconnect();
        server.stopServer();
        LOGGER.info("Saved and stopped\n{}", HostSummary.describe());
    }
}
