// Stand-in for Minecraft's texture atlas: 16-pixel sprites on a square grid, each a blank placeholder, placed in the
// order they are first asked for.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");
    /** Cells per side: 64 cells of 16 pixels make a 1024-pixel atlas. */
    private static final int CELLS = 64;

    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private final GpuTextureView view;

    public TextureAtlas(Identifier location) {
        this.location = location;
        view = new GpuTextureView(location.toString());
    }

    /** Scan threads ask for sprites too, so placing one is synchronized. */
    public synchronized TextureAtlasSprite getSprite(Identifier id) {
        return sprites.computeIfAbsent(id, name -> {
            int cell = sprites.size();
            float u = (cell % CELLS) / (float) CELLS, v = (cell / CELLS) / (float) CELLS;
            return new TextureAtlasSprite(name, u, u + 1f / CELLS, v, v + 1f / CELLS);
        });
    }

    public GpuTextureView getTextureView() { return view; }
    public GpuSampler getSampler() { return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST); }

    @Override public String toString() { return "TextureAtlas{" + location + "}"; }
}
