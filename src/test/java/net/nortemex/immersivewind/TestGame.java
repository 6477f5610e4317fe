package net.nortemex.immersivewind;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.FlatLevelSource;

/**
 * One game session for a test, started the way the start command starts it: the client (and with it the mod) once
 * per test run, an integrated server on the test game folder, and a player joined to its overworld.
 */
public final class TestGame implements AutoCloseable {
    public static final Path DIR = FabricLoader.getInstance().getGameDir();

    public final Minecraft client = Minecraft.start();
    public final MinecraftServer server;

    /** A singleplayer session; keepWorld continues the world saved by the last session, else it starts a new one. */
    public TestGame(boolean keepWorld) {
        this(keepWorld, true, ServerPlayNetworking.getGlobalReceivers());
    }

    /** local: the integrated server of singleplayer, else a remote one that receives only serverChannels. */
    public TestGame(boolean keepWorld, boolean local, Set<Identifier> serverChannels) {
        if (!keepWorld) delete(DIR.resolve("world"));
        server = new MinecraftServer(DIR);
        client.joinServer(server, local, serverChannels, 0.5, FlatLevelSource.SURFACE_Y, 0.5);
    }

    public void weather(boolean rain, boolean thunder) {
        server.overworld().setWeatherParameters(0, 0, rain, thunder);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    @Override
    public void close() {
        client.disconnect();
        server.stopServer();
    }

    public static void delete(Path path) {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
