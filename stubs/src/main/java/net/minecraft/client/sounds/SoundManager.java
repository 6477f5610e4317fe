// Stand-in for Minecraft's sound manager: plays the sound instances whose event a sounds.json names with files that
// exist, ticks the tickable ones, drops those that stop, and stops them on request.
package net.minecraft.client.sounds;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoundManager {
    private static final Logger LOGGER = LogManager.getLogger("SoundManager");
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<String, JsonObject> soundsJson = new HashMap<>();

    public void play(SoundInstance sound) {
        Identifier id = sound.getIdentifier();
        if (!resolves(id)) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", id);
        } else if (sound.getVolume() > 0.0f || sound.canStartSilent()) {
            playing.add(sound);
            HostSummary.soundStarted(id);
        }
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }
    public void stop() { playing.clear(); }
    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    /** Once a client tick: each tickable sound ticks, and one that stopped itself ends. */
    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(playing)) {
            if (!(sound instanceof AbstractTickableSoundInstance tickable)) continue;
            if (!tickable.isStopped()) tickable.tick();
            if (tickable.isStopped()) playing.remove(sound);
        }
    }

    /** The host's view: the sounds playing with their volumes. */
    public List<SoundInstance> playingSounds() { return List.copyOf(playing); }

    public String describePlaying() {
        StringJoiner out = new StringJoiner(", ");
        playing.stream().sorted((a, b) -> a.getIdentifier().compareTo(b.getIdentifier()))
                .forEach(s -> out.add(s.getIdentifier() + " " + String.format(Locale.ROOT, "%.2f", s.getVolume())));
        return playing.isEmpty() ? "none" : out.toString();
    }

    /** The event is named in its namespace's sounds.json, and every file listed for it exists. */
    private boolean resolves(Identifier id) {
        JsonObject events = soundsJson.computeIfAbsent(id.getNamespace(), ns -> {
            var in = ClassLoader.getSystemResourceAsStream("assets/" + ns + "/sounds.json");
            if (in == null) return new JsonObject();
            try (var reader = new InputStreamReader(in)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                LOGGER.error("Couldn't parse sounds.json of {}", ns, e);
                return new JsonObject();
            }
        });
        if (!events.has(id.getPath())) return false;
        for (JsonElement file : events.getAsJsonObject(id.getPath()).getAsJsonArray("sounds")) {
            Identifier name = Identifier.parse(file.getAsString());
            String path = "assets/" + name.getNamespace() + "/sounds/" + name.getPath() + ".ogg";
            if (ClassLoader.getSystemResource(path) == null) return false;
        }
        return true;
    }
}
