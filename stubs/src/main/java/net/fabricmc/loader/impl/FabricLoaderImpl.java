// Stand-in for Fabric Loader: reads each fabric.mod.json on the class path, lists the mixin configs for the agent,
// and calls the entrypoints (main on start, client once the client starts, others on request).
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<JsonObject> mods = new ArrayList<>();
    private Path gameDir = Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath();
    private boolean mainStarted, clientStarted;

    private FabricLoaderImpl() {
        try {
            // Mods are found only through fabric.mod.json files on the class path, not in a mods
            // folder as Fabric Loader does.
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        }
        return configs;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    @Override public Path getGameDir() { return gameDir; }
    @Override public Path getConfigDir() { return gameDir.resolve("config"); }

    @Override
    public boolean isModLoaded(String id) {
        // Only mods whose fabric.mod.json is on the class path count; Fabric Loader also reports
        // built-in ids such as minecraft and java.
        return mods.stream().anyMatch(mod -> id.equals(mod.get("id").getAsString()));
    }

    /** Creates the classes named under the entrypoint key of every mod, in the order the mods were found. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key)) continue;
            // Each entry is taken as a plain class name and built with its no-argument
            // constructor; Fabric Loader also accepts object entries with an adapter, and member
            // references after ::.
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                try {
                    result.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return result;
    }

    private <T> void invoke(String key, Class<T> type, Consumer<T> call) {
        getEntrypoints(key, type).forEach(call);
    }

    /** The game calls the main entrypoints once per process, before anything else of the mods runs. */
    public synchronized void startMain() {
        if (mainStarted) return;
        mainStarted = true;
        invoke("main", ModInitializer.class, ModInitializer::onInitialize);
    }

    public synchronized void startClient() {
        startMain();
        if (clientStarted) return;
        clientStarted = true;
        invoke("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }
}
