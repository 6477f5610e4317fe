// Stand-in for Minecraft's particle resources: on reload, the provider of each particle type, made from the sprite
// set that its definition (assets/<namespace>/particles/<path>.json, {"textures": [...]}) lists; the sprites are laid
// out in cells of one particle atlas.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class ParticleResources {
    private static final int ATLAS_CELLS = 64;

    private final Map<Identifier, SpriteSet> spriteSets = new HashMap<>();
    private final Map<Identifier, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<Identifier, TextureAtlasSprite> atlas = new HashMap<>();

    /** The vanilla providers, then those the mods registered through Fabric API. */
    public void reload() {
        spriteSets.clear();
        providers.clear();
        atlas.clear();
        register(ParticleTypes.SMOKE, SmokeParticle.Provider::new);
        register(ParticleTypes.DRIPPING_WATER, DripParticle.WaterHangProvider::new);
        register(ParticleTypes.FALLING_WATER, DripParticle.WaterFallProvider::new);
        register(ParticleTypes.SPLASH, SplashParticle.Provider::new);
        register(ParticleTypes.RAIN, WaterDropParticle.Provider::new);
        // The game gives large smoke its own provider, which makes bigger puffs; here it uses the
        // plain smoke provider.
        register(ParticleTypes.LARGE_SMOKE, SmokeParticle.Provider::new);
        register(ParticleTypes.CAMPFIRE_COSY_SMOKE, CampfireSmokeParticle.CosyProvider::new);
        register(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, CampfireSmokeParticle.SignalProvider::new);
        ParticleProviderRegistry.getInstance().registerAll(this);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        SpriteSet sprites = new SpriteList(loadSprites(id));
        spriteSets.put(id, sprites);
        providers.put(id, registration.create(sprites));
    }

    public ParticleProvider<?> getProvider(ParticleType<?> type) {
        return providers.get(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
    }

    private List<TextureAtlasSprite> loadSprites(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        // The game reads these definitions through the resource manager, so resource packs can
        // change them; here they come only from the system class loader.
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing particle definition " + path);
            List<TextureAtlasSprite> sprites = new ArrayList<>();
            for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures")) {
                Identifier name = Identifier.parse(texture.getAsString());
                if (!atlas.containsKey(name)) atlas.put(name, stitch(name, atlas.size()));
                sprites.add(atlas.get(name));
            }
            return sprites;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static TextureAtlasSprite stitch(Identifier name, int cell) {
        float size = 1.0f / ATLAS_CELLS;
        // Unlike the game, which packs sprites by their textures' sizes, each sprite here takes a
        // fixed 1/64-wide cell, filled row by row.
        float u = cell % ATLAS_CELLS * size, v = cell / ATLAS_CELLS * size;
        return new TextureAtlasSprite(name, u, u + size, v, v + size);
    }

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private record SpriteList(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override public TextureAtlasSprite get(int age, int lifetime) { return sprites.get(age * (sprites.size() - 1) / Math.max(lifetime, 1)); }
        @Override public TextureAtlasSprite get(RandomSource random) { return sprites.get(random.nextInt(sprites.size())); }
        @Override public TextureAtlasSprite first() { return sprites.getFirst(); }
    }
}
