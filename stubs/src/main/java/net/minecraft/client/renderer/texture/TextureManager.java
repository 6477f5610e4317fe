// Stand-in for Minecraft's texture manager: the client's textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    public AbstractTexture getTexture(Identifier location) {
        AbstractTexture texture = textures.get(location);
        // Minecraft loads and registers an unknown texture on demand; this stub throws instead.
        if (texture == null) throw new IllegalArgumentException("No texture at " + location);
        return texture;
    }
}
