// Stand-in for Minecraft's saved data storage: each type in data/<namespace>/<path>.json under the level folder,
// written through its codec when dirty and read back through it on the next start.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SavedDataStorage {
    private final Path dataDir;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public SavedDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    private Path file(SavedDataType<?> type) {
        return dataDir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> {
            Path file = file(type);
            if (!Files.exists(file)) {
                T fresh = type.constructor().get();
                fresh.setDirty();
                return fresh;
            }
            try {
                return type.codec().decode(JsonParser.parseString(Files.readString(file)));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            try {
                Path file = file(type);
                Files.createDirectories(file.getParent());
                var json = ((SavedDataType<SavedData>) type).codec().encode(data);
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
                data.setDirty(false);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot save " + type.id(), e);
            }
        });
    }
}
