// The start command: the host's part of a game session. Starts the client and the integrated server on a game
// folder, joins a player, runs each weather phase for its ticks at 20 ticks a second (a frame after each tick), then leaves, saves and prints
// what the host received. Usage: Main <gameDir> [--at=<x>,<z>] <clear|rain|thunder>:<ticks> ...
// The phase word rejoin leaves the server and joins it again; explode sets off an explosion beside the grass south of
// the spawn, gust a wind charge's burst there.
// --config (anywhere after gameDir) opens the mods' config screens after the phases, as Mod Menu does, and prints them;
// --config=<category>/[<group>/]<name>=<value> sets that entry on the screen and saves it; --config=<category>/<name>
// without a value presses that entry's button and prints the screen it opens.
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.terraformersmc.modmenu.api.ModMenuApi;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.ValueListEntry;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.FlatLevelSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {
    private static final Logger LOGGER = LogManager.getLogger("Minecraft");

    public static void main(String[] args) throws InterruptedException {
        List<String> configOptions = Arrays.stream(args).filter(a -> a.startsWith("--config")).toList();
        args = Arrays.stream(args).filter(a -> !a.startsWith("--config")).toArray(String[]::new);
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
        Runnable join = () -> client.joinServer(server, true, ServerPlayNetworking.getGlobalReceivers(),
                Integer.parseInt(at[0]) + 0.5, FlatLevelSource.SURFACE_Y, Integer.parseInt(at[1]) + 0.5);
        join.run();
        for (int i = args[1].startsWith("--at=") ? 2 : 1; i < args.length; i++) {
            if (args[i].equals("rejoin")) {
                LOGGER.info("Leaving and joining again");
                client.disconnect();
                join.run();
                continue;
            }
            if (args[i].equals("explode") || args[i].equals("gust")) {
                // Beside the grass south of the spawn: an explosion as big as TNT's, or a wind charge's burst.
                boolean gust = args[i].equals("gust");
                LOGGER.info(gust ? "A wind charge bursts" : "An explosion goes off");
                server.overworld().explode(0.5, FlatLevelSource.SURFACE_Y, 8.5, gust ? 1.2f : 4.0f,
                        gust ? ParticleTypes.GUST_EMITTER_SMALL : ParticleTypes.EXPLOSION,
                        gust ? ParticleTypes.GUST_EMITTER_LARGE : ParticleTypes.EXPLOSION_EMITTER);
                continue;
            }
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
        if (!configOptions.isEmpty()) openConfigScreens(client, configOptions);
        client.disconnect();
        server.stopServer();
        LOGGER.info("Saved and stopped\n{}", HostSummary.describe());
    }

    /**
     * Opens each "modmenu" entrypoint's config screen over the current one, as Mod Menu does; sets the entries that
     * --config=<path>=<value> name as a click or a drag would, draws each category once, prints the screen, presses
     * the buttons of the entries that --config=<path> names and, when anything was set, saves it, then goes back to
     * the parent.
     */
    @SuppressWarnings("unchecked")
    private static void openConfigScreens(Minecraft client, List<String> options) {
        List<String> named = options.stream().filter(o -> o.startsWith("--config=")).map(o -> o.substring(9)).toList();
        List<String> changes = named.stream().filter(c -> c.contains("=")).toList();
        List<String> presses = named.stream().filter(c -> !c.contains("=")).toList();
        for (ModMenuApi api : FabricLoaderImpl.INSTANCE.getEntrypoints("modmenu", ModMenuApi.class)) {
            ClothConfigScreen screen = (ClothConfigScreen) api.getModConfigScreenFactory().create(client.screen);
            client.setScreen(screen);
            for (String change : changes) {
                int eq = change.lastIndexOf('=');
                ValueListEntry<Object> entry = (ValueListEntry<Object>) screen.getEntry(change.substring(0, eq));
                String value = change.substring(eq + 1);
                entry.setValue(entry.getValue() instanceof Boolean ? Boolean.parseBoolean(value) : Integer.parseInt(value));
            }
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            screen.getCategories().forEach(category -> screen.extractCategory(graphics, category));
            long icons = graphics.drawn.stream().filter(d -> d.startsWith("item ") || d.startsWith("sprite ")).count();
            LOGGER.info("Config screen: {} draws, {} of them icons\n{}", graphics.drawn.size(), icons, screen.describe());
            for (String path : presses) {
                screen.getEntry(path).children().forEach(button -> ((AbstractWidget) button).onClick(0, 0));
                if (client.screen instanceof ConfirmLinkScreen link) {
                    LOGGER.info("Pressed {}: a link confirmation screen asks to open {}", path, link.uri);
                    client.setScreen(link.parent);
                }
            }
            if (!changes.isEmpty()) {
                screen.saveAll();
                LOGGER.info("Saved the config screen with {} change(s)", changes.size());
            }
            client.setScreen(screen.parent);
        }
    }
}
