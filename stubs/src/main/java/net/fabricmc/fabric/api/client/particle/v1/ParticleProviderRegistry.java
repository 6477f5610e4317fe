// Stand-in for Fabric API's particle provider registry: keeps the mods' providers, which join the game's own each
// time the particle resources reload, with the sprite sets of their particle definitions.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleResources;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingParticleProvider<?>> pending = new LinkedHashMap<>();

    public static ParticleProviderRegistry getInstance() { return INSTANCE; }

    /**
     * Only the sprite-set form is taken here; Fabric API also accepts a provider that needs no
     * sprites.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleProvider<T> provider) {
        pending.put(type, provider);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerAll(ParticleResources resources) {
        pending.forEach((type, provider) -> resources.register((ParticleType) type, sprites -> provider.create(wrap(sprites))));
    }

    /**
     * The wrapper only forwards the three SpriteSet calls and adds none of Fabric API's own
     * sprite-set members.
     */
    private static FabricSpriteSet wrap(SpriteSet sprites) {
        return new FabricSpriteSet() {
            @Override public TextureAtlasSprite get(int age, int lifetime) { return sprites.get(age, lifetime); }
            @Override public TextureAtlasSprite get(RandomSource random) { return sprites.get(random); }
            @Override public TextureAtlasSprite first() { return sprites.first(); }
        };
    }

    public interface PendingParticleProvider<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteSet sprites);
    }
}
