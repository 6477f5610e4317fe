// Stand-in for Minecraft's baked quad: four corners in block units, their packed texture coordinates, its sprite.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, long[] packedUVs, MaterialInfo materialInfo) {
    public Vector3fc position(int vertex) { return positions[vertex]; }
    public long packedUV(int vertex) { return packedUVs[vertex]; }

    public record MaterialInfo(TextureAtlasSprite sprite) {}
}
